/*
 * Main screen: a four-page ViewPager (feed, hot, notifications, information) with a bottom tab
 * bar, a custom action bar, and a slide-up menu to create a baul or a phrase. Page changes update
 * the static selectedTab, the title and the tab highlight, and onResume returns the pager to
 * selectedTab. The contextual menu moves between two Y positions measured after layout and closes
 * itself after two seconds. A one-time tooltip is shown until the user taps it, and the viewed
 * flag is then stored as a preference. With no logged-in Sepya user the app is restarted and this
 * activity finishes.
 */
package com.syderel.sepya;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.logic.Sepya;
import com.syderel.utils.AndroUI;
import com.syderel.views.SepyaPageAdapter;
import com.syderel.views.TextSepyaView;
import com.facebook.Profile;
import com.flurry.android.FlurryAgent;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends ActionBarActivity
        implements FeedFragment.OnFragmentInteractionListener,
        HotFragment.OnFragmentInteractionListener,NotificationsFragment.OnFragmentInteractionListener,
        InformationFragment.OnFragmentInteractionListener{

    // Main Pager
    private ViewPager vPager;
    /**
     * Supplies the four pages. Its getCurrentFragment is used to refresh the visible page or
     * scroll it back to the top.
     */
    private SepyaPageAdapter pAdapter;

    private LinearLayout linearSFeed, linearSHot, linearSNoti, linearSInfo, bubbleNoti;

    /**
     * Y positions of the contextual menu. The closed position equals its measured height, so it
     * sits pushed down by its own height. The open position is 20dp. All three stay 0 until the
     * posted runnable in onCreate runs.
     */
    private int heightContextMenu =0, posYOpenContextMenu =0, posYCloseContextMenu=0;
    /**
     * Static, so the last page chosen outlives this activity instance. onResume moves the pager
     * back to it.
     */
    public static int selectedTab=0;

    private TextView textTitleTab;
    private TextSepyaView textNoti;
    private RelativeLayout containerContextMenu;
    private Timer timerCloserContextMenu;

    private ToolTipRelativeLayout tootipContainer;
    private ToolTipView currentTooltip;
    private static final String PREFERENCE_TOOLTIP="main_tooltip";
    /**
     * 0 means the tooltip has not been seen yet. It is loaded from PREFERENCE_TOOLTIP and becomes
     * 1 once the tooltip is shown.
     */
    private int tooltipViewed=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, while vPager is still null, so this only records the tab.
        // The pager is moved to it in onResume. Returns 0 when there is no saved state.
        selectedTab=getTabSelected(savedInstanceState);

        setContentView(R.layout.activity_home);

        SplashActivity.initializeAppUtils(getApplication());

        inflateActionBar();

        vPager= (ViewPager) findViewById(R.id.vpPager);
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any swipe between pages closes the contextual menu.
                closeContextualMenu();
            }

            @Override
            public void onPageSelected(int position) {
                selectedTab=position;
                refreshTitleModule(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                closeContextualMenu();
            }
        });

        textTitleTab = (TextView) findViewById(R.id.titleSepyaModule);
        AndroUI.getInstance().setFont(getApplicationContext(), textTitleTab, "GrandHotel-Regular.otf");

        pAdapter = new SepyaPageAdapter(getSupportFragmentManager());
        vPager.setAdapter(pAdapter);
        // With four pages, a limit of 3 keeps every page alive while any one is shown.
        vPager.setOffscreenPageLimit(3);

        linearSFeed = (LinearLayout) findViewById(R.id.linearFeed);
        linearSHot = (LinearLayout) findViewById(R.id.linearHot);
        linearSNoti = (LinearLayout) findViewById(R.id.linearNoti);
        linearSInfo = (LinearLayout) findViewById(R.id.linearInfo);

        bubbleNoti = (LinearLayout) findViewById(R.id.bubbleNotifications);
        textNoti = (TextSepyaView) findViewById(R.id.textNotifications);

        containerContextMenu = (RelativeLayout) findViewById(R.id.containerContextMenu);
        tootipContainer=(ToolTipRelativeLayout) findViewById(R.id.tooltipContainer);
        tootipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                managerMainTooltip();
            }
        });

        // On first launch the stored value is expected to be 0, so managerMainTooltip shows the
        // tooltip. Once the stored value is 1, the same call removes the tooltip container
        // straight away.
        tooltipViewed =AndroUI.getPreference(this, PREFERENCE_TOOLTIP);
        managerMainTooltip();

        // Shows the unread count in the bubble and hides the bubble when the count is 0.
        if (Sepya.getInstance().user!=null){
            textNoti.setText(""+Sepya.getInstance().user.getNotifications());
            if (Sepya.getInstance().user.getNotifications()==0){
                bubbleNoti.setVisibility(View.GONE);
            }
        }
        else{
            // With no user, the app restarts from the splash screen and this activity finishes.
            SplashActivity.restartApp(this);
            finish();
        }

        if (((SepyaApp)getApplication()).isToNotifications()){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Page 2 is the notifications tab. The 800 ms delay lets the pager settle
                    // first. The app flag is cleared below, so the jump happens only once.
                    vPager.setCurrentItem(2);
                }
            }, 800);
            ((SepyaApp)getApplication()).setToNotifications(false);
        }

        // Place the contextual menu hidden below its own height once it is laid out
        containerContextMenu.post(new Runnable() {
            @Override
            public void run() {
                heightContextMenu = containerContextMenu.getHeight();
                posYCloseContextMenu=heightContextMenu;
                containerContextMenu.setY(heightContextMenu);
            }
        });
        // Open position: 20dp converted to pixels for this screen.
        posYOpenContextMenu = AndroUI.dp2Px(this,20);
    }

    private void openContextualMenu(){
        // Opens only from exactly the closed Y. It then starts a fresh two-second timer that
        // closes the menu, after cancelling any earlier timer.
        if (containerContextMenu.getY() == posYCloseContextMenu) {
            containerContextMenu.animate().y(posYOpenContextMenu);

            if (timerCloserContextMenu!=null){
                timerCloserContextMenu.cancel();
            }
            timerCloserContextMenu = new Timer();
            timerCloserContextMenu.schedule(new TimerTask() {
                @Override
                public void run() {
                    // the timer runs on its own thread; the menu's views move on the main thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeContextualMenu();
                        }
                    });
                }
            }, 2000);
        }
    }

    private void closeContextualMenu(){
        // Acts only at exactly the open Y. The pending auto-close timer is cancelled and dropped,
        // so it cannot fire again.
        if (containerContextMenu.getY() == posYOpenContextMenu) {
            containerContextMenu.animate().y(posYCloseContextMenu);
            if (timerCloserContextMenu!=null){
                timerCloserContextMenu.cancel();
                timerCloserContextMenu=null;
            }
        }

    }

    /**
     * Both ends are compared by exact equality. While an animation is partway through, Y matches
     * neither end, and a tap does nothing.
     */
    private void toggleContextualMenu(){

        if (containerContextMenu.getY() == posYCloseContextMenu){
            openContextualMenu();
        }
        else if (containerContextMenu.getY() == posYOpenContextMenu){
            closeContextualMenu();
        }
    }

    public void showNumberNotifications(int number){
        // A zero or negative count hides the bubble instead of showing its number.
        if (number<=0){
            bubbleNoti.setVisibility(View.GONE);
        }else{
            textNoti.setText(""+number);
            bubbleNoti.setVisibility(View.VISIBLE);
        }
    }

    private void inflateActionBar() {

        LayoutInflater mInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mInflater.inflate(R.layout.home_action_bar_layout, null);
        // The custom view fills the whole action bar.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Leaves custom view as the only display option, so no home icon or title is drawn beside
        // the custom layout.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setCustomView(view);

        Drawable drawBackground = getResources().getDrawable(R.drawable.top_bar);
        actionBar.setBackgroundDrawable(drawBackground);

        Toolbar parent = (Toolbar)view.getParent();
        // The support action bar hosts the custom view inside a Toolbar. Zeroing its content
        // insets removes the default start gap.
        parent.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Called at startup and on each tap on the container or the tooltip. With tooltipViewed at 0
     * it shows the tooltip and sets the flag to 1. The next call takes the else branch: it saves 1
     * and takes the container out of the layout for good.
     */
    private void managerMainTooltip() {

        if (currentTooltip != null) {
            // Drops the tooltip already on screen before one is shown again or the container is
            // removed.
            currentTooltip.remove();
        }
        if (tooltipViewed ==0) {
            currentTooltip = tooltipMain();
            tooltipViewed =1;
        } else {
            AndroUI.setPreference(this, PREFERENCE_TOOLTIP, tooltipViewed);
            tootipContainer.setOnClickListener(null);
            tootipContainer.setEnabled(false);
            RelativeLayout containerMain = (RelativeLayout) findViewById(R.id.containerMain);
            containerMain.removeView(tootipContainer);
        }
    }

    private ToolTipView tooltipMain(){
        ToolTip toolTip = new ToolTip()
                .withText(getResources().getString(R.string.tutorial_create_baul_phrase))
                .withColor(Color.rgb(201, 200, 0))
                .withTextColor(Color.rgb(107, 113, 39))
                .withShadow()
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);

        // Points the tooltip at the main baul/phrase button, and it slides in from the top.
        ToolTipView tulView = tootipContainer.showToolTipForView(toolTip, findViewById(R.id.buttonMainBaulPhrase));
        tulView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
            @Override
            public void onToolTipViewClicked(ToolTipView toolTipView) {
                managerMainTooltip();
            }
        });
        return tulView;
    }

    /**
     * Reads "tab_main" from the saved bundle. Bundle.getInt returns 0 when the key is missing, and
     * any exception also leaves the result at 0.
     */
    private int getTabSelected(Bundle saveInstanceState){
        int tabSelected=0;

        if (saveInstanceState != null) {
            // Restore value of members from saved state
            try {
                tabSelected=saveInstanceState.getInt("tab_main");
                if (vPager!=null) {
                    vPager.setCurrentItem(tabSelected);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return tabSelected;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab_main", selectedTab);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Brings back the page recorded in selectedTab, including a page set by onPageSelected in
        // an earlier instance.
        vPager.setCurrentItem(selectedTab);

        SepyaApp app=(SepyaApp)getApplication();

        if (pAdapter!=null && pAdapter.getCurrentFragment()!=null ){
            // Lets the visible page refresh itself each time the activity comes back to the front.
            pAdapter.getCurrentFragment().refreshOnResume();
        }

        // A full refresh runs only when the application flags it. The flag is cleared afterwards,
        // so it runs once per request.
        if (app.isRefreshFeeds() && pAdapter.getCurrentFragment()!=null){
            pAdapter.getCurrentFragment().refreshFragment();
            app.setRefreshFeeds(false);

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean boolResult;
        switch (id){
            // The search item opens SearchActivity and reports the event as handled. Every other
            // item goes to the superclass.
            case R.id.action_search:
                goToSearch();
                boolResult=true;
                break;
            default:
                boolResult= super.onOptionsItemSelected(item);
        }

        return boolResult;
    }

    private void goToSearch(){
        Intent intentSearch = new Intent(this, SearchActivity.class);
        startActivity(intentSearch);
    }

    public void goToFeedTab(View button){
        // Tapping the tab that is already selected scrolls that page to the top instead of
        // switching. The same pattern is used for pages 1 to 3 below.
        if (vPager.getCurrentItem()==0){
            pAdapter.getCurrentFragment().resetScrollToUp();
        }
        else {
            vPager.setCurrentItem(0);
        }
    }
    public void goToHotTab(View button){
        if (vPager.getCurrentItem()==1){
            pAdapter.getCurrentFragment().resetScrollToUp();
        }
        else {
            vPager.setCurrentItem(1);
        }
    }
    public void goToNotiTab(View button){
        if (vPager.getCurrentItem()==2){
            pAdapter.getCurrentFragment().resetScrollToUp();
        }
        else {
            vPager.setCurrentItem(2);
        }
    }
    public void goToInfoTab(View button){
        if (vPager.getCurrentItem()==3){
            pAdapter.getCurrentFragment().resetScrollToUp();
        }
        else {
            vPager.setCurrentItem(3);
        }
    }

    public void goToBaulTab(View button) {
        // The baul tab button opens or closes the contextual menu instead of switching pages.
        toggleContextualMenu();
    }

    public void createNewBaul(View button){
        // Closes the menu before leaving. The extra "type_action" 0 is passed to the create
        // screen, and createNewPhrase does the same.
        closeContextualMenu();
        Intent intentBaul = new Intent(this, CreateBaulActivity.class);
        intentBaul.putExtra("type_action", CreateBaulActivity.TYPE_CREATE_BAUL);
        startActivity(intentBaul);
    }

    public void createNewPhrase(View button){
        closeContextualMenu();
        Intent intentPhrase = new Intent(this, CreatePhraseActivity.class);
        intentPhrase.putExtra("type_action", CreatePhraseActivity.TYPE_CREATE_PHRASE);
        startActivity(intentPhrase);
    }

    public void goToUserProfile(View button){
        // Uses the id of the current Facebook profile as the id of the logged-in user.
        String idUser= Profile.getCurrentProfile().getId();
        Intent profileIntent = new Intent(this, ProfileActivity.class);
        profileIntent.putExtra("id_user", idUser);
        startActivity(profileIntent);
    }

    public void setTitleTab(String tab){
        textTitleTab.setText(tab);
    }

    public void refreshTitleModule(int position){
        // Shows the action bar for every page. Only page 3 hides it again, below.
        getSupportActionBar().show();
        // Resets all four tabs first, so only the selected tab ends up highlighted.
        clearAllSelectMenu();

        switch (position) {
            case 0:
                setTitleTab("Sepya");
                linearSFeed.setBackgroundResource(R.drawable.select_round_bottom);
                (linearSFeed.findViewById(R.id.viewActiveFeed)).setBackgroundResource(R.drawable.bottom_bar_feed_push);
                break;
            case 1:
                setTitleTab("Lo más visto");
                linearSHot.setBackgroundResource(R.drawable.select_round_bottom);
                (linearSHot.findViewById(R.id.viewActiveHot)).setBackgroundResource(R.drawable.bottom_bar_hot_push);
                break;
            case 2:
                setTitleTab("Notificaciones");
                linearSNoti.setBackgroundResource(R.drawable.select_round_bottom);
                (linearSNoti.findViewById(R.id.viewActiveNoti)).setBackgroundResource(R.drawable.bottom_bar_noti_push);
                break;
            case 3:
                setTitleTab("Información");
                linearSInfo.setBackgroundResource(R.drawable.select_round_bottom);
                (linearSInfo.findViewById(R.id.viewActiveInfo)).setBackgroundResource(R.drawable.bottom_bar_info_push);
                getSupportActionBar().hide();
                break;
        }
    }

    private void clearAllSelectMenu(){
        // A color of 0 is fully transparent, so this removes the highlight background. The icon
        // goes back to its plain drawable.
        linearSFeed.setBackgroundColor(0);
        (linearSFeed.findViewById(R.id.viewActiveFeed)).setBackgroundResource(R.drawable.btn_bottom_feed);
        linearSHot.setBackgroundColor(0);
        (linearSHot.findViewById(R.id.viewActiveHot)).setBackgroundResource(R.drawable.btn_bottom_hot);
        linearSNoti.setBackgroundColor(0);
        (linearSNoti.findViewById(R.id.viewActiveNoti)).setBackgroundResource(R.drawable.btn_bottom_noti);
        linearSInfo.setBackgroundColor(0);
        (linearSInfo.findViewById(R.id.viewActiveInfo)).setBackgroundResource(R.drawable.btn_bottom_info);
    }

    public static void openDetailBaul(Context context,String id){
        Intent openBaul= new Intent(context, BaulActivity.class);
        openBaul.putExtra("id_baul", id);
        // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED lets this start from any Context, such as a page
        // fragment or an adapter, with the task reset when needed.
        openBaul.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(openBaul);

    }

    public static void openProfileUser(Context context,String idUser){
        Intent intentProfile = new Intent(context, ProfileActivity.class);
        intentProfile.putExtra("id_user", idUser);
        context.startActivity(intentProfile);

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the analytics session for this activity. onStop closes it, so the two calls stay
        // paired.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
