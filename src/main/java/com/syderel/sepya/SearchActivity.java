/*
 * Hosts three search pages in a ViewPager, with a row of tab buttons above it and a SearchView in
 * the action bar. Submitting a query stores it in the static searchQuery, then tells every page
 * fragment the adapter already holds to search. The fragments read that field themselves. They
 * also call addQuickReturnToAbsListView so the tab row can hide and reappear as their lists
 * scroll. Tab buttons and page swipes stay in step through onPageSelected. finish() clears the
 * query so a new search screen starts empty.
 */
package com.syderel.sepya;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.syderel.views.SearchPageAdapter;
import com.felipecsl.quickreturn.library.QuickReturnAttacher;
import com.felipecsl.quickreturn.library.widget.QuickReturnAdapter;
import com.felipecsl.quickreturn.library.widget.QuickReturnTargetView;
import com.flurry.android.FlurryAgent;

public class SearchActivity extends SepyaActivity implements SearchBaulFragment.OnFragmentInteractionListener,
                                                             SearchPhraseFragment.OnFragmentInteractionListener,
                                                             SearchPeopleFragment.OnFragmentInteractionListener{

    private RelativeLayout topTabsView;
    private ViewPager vPager;
    private SearchPageAdapter sAdapter;
    private Button buttonBaules, buttonPhrases, buttonPeople;
    private SearchView mSearchView;
    /**
     * Shared with the page fragments, which read it when searching. An empty string means nothing
     * has been submitted, and their search methods then send no request.
     */
    public static String searchQuery = "";
    private QuickReturnTargetView topTargetView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        buttonBaules = (Button)findViewById(R.id.buttonSearchBaules);
        buttonPhrases = (Button)findViewById(R.id.buttonSearchPhrases);
        buttonPeople = (Button)findViewById(R.id.buttonSearchPeople);

        setTitle(getResources().getString(R.string.search_people_baul));

        topTabsView = (RelativeLayout)findViewById(R.id.topSearchLayout);

        vPager = (ViewPager)findViewById(R.id.viewPagerSearch);
        // With three pages, a limit of 2 keeps all of them alive at once, so every fragment can
        // react to a submitted query.
        vPager.setOffscreenPageLimit(2);
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All highlights are cleared first so only one button keeps a background.
                // Positions 0, 1 and 2 map to baules, phrases and people, the same order
                // onSelectBaules, onSelectPhrases and onSelectPeople use.
                unSelectAllButtons();
                if(position == 0)
                    buttonBaules.setBackgroundResource(R.drawable.type_select_baul_profile_left_2);
                else if(position == 1)
                    buttonPhrases.setBackgroundResource(R.drawable.type_select_baul_profile_2);
                else if(position == 2)
                    buttonPeople.setBackgroundResource(R.drawable.type_select_baul_profile_right_2);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        sAdapter = new SearchPageAdapter(getSupportFragmentManager());
        vPager.setAdapter(sAdapter);
    }

    public void addQuickReturnToAbsListView(ViewGroup viewGroupList, BaseAdapter adapter){
        // Only an AbsListView gets its adapter wrapped in a QuickReturnAdapter. Other view groups
        // get the attacher with their adapter unchanged.
        if(viewGroupList instanceof AbsListView) {
            AbsListView absList = (AbsListView)viewGroupList;
            QuickReturnAdapter quick = new QuickReturnAdapter(adapter);
            absList.setAdapter(quick);

        }

        QuickReturnAttacher quickAttacher  = QuickReturnAttacher.forView(viewGroupList);

        // Each call attaches the same tab row again with offset 0. topTargetView keeps only the
        // target from the latest call.
        topTargetView = quickAttacher.addTargetView(topTabsView, 0);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search_pp);

        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Baúles o personas...");
        mSearchView.setFocusableInTouchMode(true);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query must be stored before the searches run, because each fragment reads
                // searchQuery instead of receiving it. Any page the adapter returns as null is
                // skipped.
                searchQuery = query;
                mSearchView.clearFocus();
                if(sAdapter.getBaulSearch() != null)
                    sAdapter.getBaulSearch().searchBaules();
                if(sAdapter.getPeopleSearch() != null)
                    sAdapter.getPeopleSearch().searchPersons();
                if(sAdapter.getPhraseSearch() != null)
                    sAdapter.getPhraseSearch().searchPhrases();

                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Shows the field expanded rather than as an icon.
        mSearchView.setIconifiedByDefault(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // Up closes the screen, then falls into default, which only breaks.
                finish();
                default:break;
        }
        return true;
    }

    private void unSelectAllButtons(){
        // Resource id 0 removes the background, leaving the buttons unhighlighted.
        buttonBaules.setBackgroundResource(0);
        buttonPeople.setBackgroundResource(0);
        buttonPhrases.setBackgroundResource(0);
    }

    public void onSelectBaules(View button){
        vPager.setCurrentItem(0);
    }
    public void onSelectPhrases(View button){
        vPager.setCurrentItem(1);
    }
    public void onSelectPeople(View button){
        vPager.setCurrentItem(2);
    }

    @Override
    public void finish() {
        // Because searchQuery is static, clearing it here stops a later SearchActivity's fragments
        // from running the old query when they first appear.
        searchQuery = "";
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a timed event that onPause ends.
        FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_SEARCH, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_SEARCH);
    }
}
