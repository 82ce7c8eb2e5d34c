/*
 * Shows a user's profile and their boxes of feeds in a four-page pager. The user id comes either
 * from an "id_user" extra or from the "id_usuario" query parameter of the launching URI. The URI
 * path first asks Facebook for the viewer's data, logs into the service with it, stores the user,
 * and only then loads the profile. callProfileService fetches the Profile, and paintProfile fills
 * the header and builds a ProfilePageAdapter: four pages for the viewer's own profile, only the
 * public page for anyone else. profileUser is saved in instance state so that a recreated activity
 * repaints without a network call, and the fragments read it through getProfileUser.
 */
package com.syderel.sepya;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syderel.logic.Profile;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.utils.YesNoDecisive;
import com.syderel.views.ProfilePageAdapter;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import org.json.JSONObject;

public class ProfileActivity extends SepyaActivity implements PublicBaulFragment.OnFragmentInteractionListener, PrivateBaulFragment.OnFragmentInteractionListener, ReceivedBaulFragment.OnFragmentInteractionListener, FavoritesBaulFragment.OnFragmentInteractionListener {

    /**
     * Compared case-insensitively with the current Facebook profile id to tell the viewer's own
     * profile from someone else's; it stays empty until onCreate reads an extra or the URI.
     */
    private String idUser = "";
    /**
     * Null until restoreProfile, callProfileService or toggleFollowUser sets it; paintProfile, the
     * follow handlers and the fragments through getProfileUser all read it.
     */
    private Profile profileUser = null;
    private CircularImageView imageUser;
    private ImageView imageSharedProfile;
    private ViewPager viewPager;
    private ImageView imageFollowChecked;
    private TextView textFollowers;
    private TextView textFollows;
    private ProfilePageAdapter pageAdapter;
    private LinearLayout linearTypes;
    private TextView tabPublic;
    private TextView tabPrivate;
    private TextView tabReceived;
    private TextView tabFavorites;
    /**
     * Pager page index, in the same order as the onSelect methods (0 public, 1 private, 2
     * received, 3 favorites); paintProfile applies it after the adapter is set.
     */
    private int tabSelected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the views are looked up so that the check below can skip the network call
        // when a saved profile exists.
        restoreProfile(savedInstanceState);
        setContentView(R.layout.activity_profile_activity);

        imageSharedProfile = (ImageView) findViewById(R.id.imageSharedProfile);
        imageFollowChecked = (ImageView) findViewById(R.id.imageFollowChecked);
        imageUser = (CircularImageView) findViewById(R.id.imageUserProfile);
        imageUser.setBorderWidth(200);
        imageUser.setBorderColor(Color.RED);
        textFollowers = (TextView) findViewById(R.id.textNumFollowers);
        textFollows = (TextView) findViewById(R.id.textNumFollows);
        linearTypes = (LinearLayout) findViewById(R.id.tabsTypeBaul);
        tabPublic = (TextView) findViewById(R.id.textPublic);
        tabPrivate = (TextView) findViewById(R.id.textPrivate);
        tabReceived = (TextView) findViewById(R.id.textReceived);
        tabFavorites = (TextView) findViewById(R.id.textFavorites);
        viewPager = (ViewPager) findViewById(R.id.vpPagerProfile);

        // Defaults to page 0 when there are no extras or no "tab_selected" key.
        tabSelected = (getIntent().getExtras() != null) ? getIntent().getExtras().getInt("tab_selected", 0) : 0;

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("id_user")) {
            // the profile was opened from inside the app
            idUser = getIntent().getExtras().getString("id_user");
            // A profile restored from saved state is painted directly; otherwise it is fetched and
            // painted when the response arrives.
            if (profileUser == null) {
                callProfileService();
            } else {
                paintProfile();
            }
            setTitle(com.facebook.Profile.getCurrentProfile().getName());
        } else {
            // the profile was opened from a deeplink
            Intent auxIntent = getIntent();
            // No "id_user" extra means the activity was started from a link, so the id is read
            // from the data URI's query string.
            Uri uri = auxIntent.getData();
            idUser = uri.getQueryParameter("id_usuario");
            if (com.facebook.Profile.getCurrentProfile() != null) {
                // the user is logged in facebook
                getInfoFacebook();
            } else {
                // the user is not logged in facebook
                goToLoginPage();
                // The activity is already finishing toward the login screen, so the pager and
                // visibility setup below are skipped.
                return;
            }
        }

        // Swiping the pager moves the tab highlight and records the page in tabSelected through
        // selectTab.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Another user's profile shows only the follow button; the tab strip and the share button
        // are hidden.
        if (!isMyProfile()) {
            linearTypes.setVisibility(View.GONE);
            imageFollowChecked.setVisibility(View.VISIBLE);
            imageSharedProfile.setVisibility(View.GONE);
        }

        setTitle(com.facebook.Profile.getCurrentProfile().getName());
    }

    /**
     * Depends on a current Facebook profile being present, because its id is read without a check.
     */
    public boolean isMyProfile() {
        return (idUser.equalsIgnoreCase(com.facebook.Profile.getCurrentProfile().getId()));
    }

    /**
     * Asks the Graph API for the viewer's id, name, link, picture and email. A non-null result
     * goes on to loginSepya; a null one shows an alert whose only button closes the activity.
     */
    public void getInfoFacebook() {
        AndroUI.getInstance().startProgressDialog(this);
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        AndroUI.getInstance().stopProgressDialog();
                        if (object != null) {
                            // the data of the person is ready
                            loginSepya(object);
                        } else {
                            AndroUI.getInstance().showAlertMessage(ProfileActivity.this, "Error de conexión", "Error al conectar con facebook", "Salir", new YesNoDecisive() {
                                @Override
                                public void actionYes() {
                                    finish();
                                }

                                @Override
                                public void actionNo() {

                                }
                            });
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,picture,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Builds a 400x400 Facebook picture URL from the Graph id and registers the user with the
     * service. On success the user is stored in Sepya before callProfileService runs, because that
     * call reads the viewer id from Sepya's stored user.
     */
    public void loginSepya(JSONObject responseFB) {
        String photo = "http://graph.facebook.com/" + responseFB.optString("id") + "/picture?width=400&height=400";
        WSSepya.getInstance().loginSepya(responseFB.optString("id"), responseFB.optString("name"), responseFB.optString("email"), photo, new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(ProfileActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                // store the logged in user
                Sepya.getInstance().createUser(response.getJSONObject());

                // now load the profile
                callProfileService();
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertStatusError(ProfileActivity.this, response.getStatus(), false, "Usuario no encontrado");
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    private void goToLoginPage() {
        Intent loginIntent = new Intent(this, LoginFacebookActivity.class);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Both handlers take a View so they can be attached as click handlers; each only delegates.
     */
    public void followToUser(View view) {
        toggleFollowUser();
    }

    public void shareProfiler(View view) {
        shareFacebookProfile();
    }

    /**
     * The profile id is appended as given, with no encoding; shareFacebookProfile uses both URL
     * builders.
     */
    public static String getUrlImageProfileShare(String idProfile) {
        return "http://services.memories.example/perfiles/" + idProfile + ".png";
    }

    public static String getDeeplinkProfile(String idProfile) {
        return "http://www.memories.example/deeplinkPerfil.php?id_usuario=" + idProfile;
    }

    /**
     * The follower is the current Facebook user and the followed user is the loaded profile. The
     * response replaces profileUser entirely, and the counts are then set from "seguidos" and
     * "seguidores", where optInt yields 0 for a missing key. Following from another user's profile
     * sets the app's refresh flag so that the viewer's own profile reloads.
     */
    private void toggleFollowUser() {
        String seguidor = com.facebook.Profile.getCurrentProfile().getId();
        String seguido = profileUser.getId();

        WSSepya.getInstance().toggleFollowUser(seguidor, seguido, new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(ProfileActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                profileUser = new Profile(response.getJSONObject());
                profileUser.setFollow(response.getJSONObject().optInt("seguidos"));
                profileUser.setFollowers(response.getJSONObject().optInt("seguidores"));
                textFollowers.setText("" + profileUser.getFollowers());
                textFollows.setText("" + profileUser.getFollow());
                setStyleFollow(profileUser.isFollowing());
                if (!isMyProfile()) {
                    getSepyaApp().setRefreshMyProfile(true);
                }
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(ProfileActivity.this, "Seguir", "Error en la operación");
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    /**
     * Shares a link whose image and target URL are both built from idUser, so it needs idUser set
     * first.
     */
    private void shareFacebookProfile() {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.my_sepya_profile_title))
                .setImageUrl(Uri.parse(getUrlImageProfileShare(idUser)))
                .setContentUrl(Uri.parse(getDeeplinkProfile(idUser)))
                .setContentDescription("Yo atesoro y revivo mis mejores momentos en Sepya  #BaúlDeRecuerdos.")
                .build();
        ShareDialog.show(this, content);

    }

    private void createInstagramIntent(String urlImage) {
        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);

        // Set the MIME type
        share.setType("image/*");

        // Create the URI from the media
        Uri uri = Uri.parse(urlImage);

        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM,uri);

        // Broadcast the Intent.
        startActivity(Intent.createChooser(share, "Share to"));
    }

    /**
     * Picks the followed or not-followed drawable for the follow button.
     */
    public void setStyleFollow(boolean follow) {
        if (follow) {
            imageFollowChecked.setImageResource(R.drawable.siguiendo_btn);
        } else {
            imageFollowChecked.setImageResource(R.drawable.no_siguiendo_btn);
        }
    }

    /**
     * Stores the profile only when one is loaded; a later restore then finds null and fetches it
     * again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (profileUser != null) {
            outState.putSerializable("profile", profileUser);
        }
    }

    /**
     * A missing or unreadable "profile" entry leaves profileUser null, which makes onCreate call
     * the profile service.
     */
    private void restoreProfile(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                profileUser = (Profile) savedInstanceState.getSerializable("profile");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resource id 0 clears each tab's background before one tab is highlighted.
     */
    private void unSelectAllTabs(){
        tabPublic.setBackgroundResource(0);
        tabPrivate.setBackgroundResource(0);
        tabReceived.setBackgroundResource(0);
        tabFavorites.setBackgroundResource(0);
    }

    /**
     * Every onSelect method moves the pager, clears all tabs and highlights one. The first and
     * last tabs use left and right edge drawables, and the middle tabs share one drawable.
     */
    public void onSelectPublic(View v) {
        viewPager.setCurrentItem(0);
        unSelectAllTabs();
        tabPublic.setBackgroundResource(R.drawable.type_select_baul_profile_left_2);
    }

    /**
     * Maps a page index to its tab handler. For example, swiping to page 2 calls onSelectReceived
     * and stores 2. An index outside 0 to 3 highlights nothing but is still stored.
     */
    private void selectTab(int i) {
        if (i == 0) {
            onSelectPublic(null);
        } else if (i == 1) {
            onSelectPrivate(null);
        } else if (i == 2) {
            onSelectReceived(null);
        } else if (i == 3) {
            onSelectFavorites(null);
        }
        tabSelected = i;
    }

    public void onSelectPrivate(View v) {
        viewPager.setCurrentItem(1);
        unSelectAllTabs();
        tabPrivate.setBackgroundResource(R.drawable.type_select_baul_profile_2);
    }

    public void onSelectReceived(View v) {
        viewPager.setCurrentItem(2);
        unSelectAllTabs();
        tabReceived.setBackgroundResource(R.drawable.type_select_baul_profile_2);
    }

    public void onSelectFavorites(View v) {
        viewPager.setCurrentItem(3);
        unSelectAllTabs();
        tabFavorites.setBackgroundResource(R.drawable.type_select_baul_profile_right_2);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Sends the viewer's id from Sepya's stored user together with idUser. Success paints the
     * profile and starts a timed Flurry event (own or other profile) that onPause ends. Failure
     * shows an alert whose button closes the activity.
     */
    private void callProfileService() {
        WSSepya.getInstance().profile(Sepya.getInstance().user.getId(), idUser, new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(ProfileActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                profileUser = new Profile(response.getJSONObject());
                paintProfile();
                if(isMyProfile()){
                    FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_PROFILE_MINE, true);
                }else{
                    FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_PROFILE_ANOTHER, true);
                }
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(ProfileActivity.this, "Error", "Error al obtener la información de perfil", new YesNoDecisive() {
                    @Override
                    public void actionYes() {
                        finish();
                    }

                    @Override
                    public void actionNo() {

                    }
                });
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();

            }
        });
    }

    /**
     * Must run after setContentView, since it writes into the header views, and needs a loaded
     * profileUser.
     */
    private void paintProfile() {
        setTitle(profileUser.getName());
        ImageLoader.getInstance().displayImage(profileUser.getPhoto(), imageUser);
        textFollowers.setText("" + profileUser.getFollowers());
        textFollows.setText("" + profileUser.getFollow());
        setStyleFollow(profileUser.isFollowing());

        if (isMyProfile()) {
            pageAdapter = new ProfilePageAdapter(getSupportFragmentManager(), profileUser.getPublicBauls(), profileUser.getPrivateBauls(), profileUser.getReceivedBauls(), profileUser.getFavoritesBauls());
        } else {
            pageAdapter = new ProfilePageAdapter(getSupportFragmentManager(), profileUser.getPublicBauls());
        }
        if (viewPager != null) {
            viewPager.setAdapter(pageAdapter);
            // With at most four pages, a limit of 3 keeps every page's fragment alive whichever
            // page is current.
            viewPager.setOffscreenPageLimit(3);
            // On another user's profile there is only one page, and ViewPager clamps a larger
            // tabSelected to the last page.
            viewPager.setCurrentItem(tabSelected);
        }
    }

    /**
     * The home button closes the activity; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * The people list opens only when the count is above zero; type 0 lists followers and type 1
     * lists follows.
     */
    public void goToFollowers(View view) {
        if (profileUser.getFollowers() > 0) {
            openDialogPeople(SepyaDialogPeopleActivity.TYPE_FOLLOWERS, idUser);
        }
    }

    public void goToFollows(View view) {
        if (profileUser.getFollow() > 0) {
            openDialogPeople(SepyaDialogPeopleActivity.TYPE_FOLLOWS, idUser);
        }
    }

    /**
     * The dialog activity receives the list type, the user id and whether this is the viewer's own
     * profile.
     */
    public void openDialogPeople(int type, String idUser) {
        Intent dialogPeole = new Intent(this, SepyaDialogPeopleActivity.class);
        dialogPeole.putExtra("type", type);
        dialogPeole.putExtra("id_user", idUser);
        dialogPeole.putExtra("is_my_profile", isMyProfile());
        startActivity(dialogPeole);
    }

    /**
     * Logs each visibility change and otherwise behaves like the default.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        Log.d("Visibility activity", "" + visible);
    }

    /**
     * Once a profile is loaded, a resume with the refresh flag set clears it, stores the current page
     * as "tab_selected" in the launching intent, starts that intent again and finishes this instance.
     * The new instance has no saved profile, so it fetches a fresh one and reopens the same page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (profileUser != null && getSepyaApp().isRefreshMyProfile()) {
            getSepyaApp().setRefreshMyProfile(false);
            Intent intent = getIntent();
            intent.putExtra("tab_selected", viewPager.getCurrentItem());
            startActivity(getIntent());
            finish();
        }
    }

    /**
     * Ends whichever timed event callProfileService started, chosen by the same own-or-other test.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(isMyProfile()){
            FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_PROFILE_MINE);
        }else{
            FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_PROFILE_ANOTHER);
        }
    }

    /**
     * Read by the pager fragments, for example for the owner's name in their empty-list message.
     */
    public Profile getProfileUser() {
        return this.profileUser;
    }

}
