/*
 * Drives the profile, people-list and search screens through Robolectric against the stub server.
 * Each test first creates its people, bauls, follows and favourites with blocking WSSepya calls,
 * then opens activities and taps their views. The class rule starts one server process for all
 * tests. The per-test rule resets the app's static state and lets pending requests finish
 * afterwards. Screens fetch their data asynchronously, so every read goes through
 * StubServer.waitFor, which idles the main looper until a condition holds or 20 seconds pass. The
 * private helpers find pager pages by fragment tag and walk the window's view tree for the
 * SearchView.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.syderel.logic.Feed;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.views.PersonFollowView;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.syderel.sepya.TestApp.assertStarted;
import static com.syderel.sepya.TestApp.call;
import static com.syderel.sepya.TestApp.makeBaul;
import static com.syderel.sepya.TestApp.makePhrase;
import static com.syderel.sepya.TestApp.next;
import static com.syderel.sepya.TestApp.open;
import static com.syderel.sepya.TestApp.register;
import static com.syderel.sepya.TestApp.row;
import static com.syderel.sepya.TestApp.signIn;
import static com.syderel.sepya.TestApp.tapRow;
import static com.syderel.sepya.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: profiles, followers and following, following people, sharing a profile, search, profile links. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobs {

    /**
     * One server and one store serve every test in the class, so each test uses its own block of
     * ids and earlier tests' follows and bauls stay out of its counts.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    /**
     * Before each test this clears login, Sepya and the static tab and query fields; after it,
     * pending AsyncTasks finish so their answers do not land in the next test.
     */
    @Rule
    public TestApp app = new TestApp();

    /** J22: my profile has four tabs with my lists; another person's has the public tab and a follow button. */
    @Test
    public void myProfileHasFourTabsAndAnothersHasPublicTabAndFollowButton() {
        // Only this person becomes the app's user, and the profile screen judges "mine" against
        // this id; register just makes the second person known to the server.
        String ana = signIn("7201", "Ana Perfil");
        String bruno = register("7202", "Bruno Perfil");
        // One baul for each tab of the own profile: her public one, her private one shared with
        // him, his private one shared with her, and his public one, which she marks as a favourite
        // next.
        String mine = makeBaul(ana, "Mi baúl público", "publico", "");
        makeBaul(ana, "Mi baúl privado", "privado", bruno);
        makeBaul(bruno, "Baúl para Ana", "privado", ana);
        String his = makeBaul(bruno, "Viaje de Bruno", "publico", "");
        // toggleFavorite flips the state, so one call leaves the baul favourited; call blocks
        // until the server answers.
        call(r -> WSSepya.getInstance().toggleFavorite(his, ana, r));

        ProfileActivity profile = openProfile(ana);
        // The own profile gets four pages, public, private, received and favourites, while another
        // person's profile further down gets one.
        assertEquals(4, pager(profile).getAdapter().getCount());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tabsTypeBaul).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imageSharedProfile).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.imageFollowChecked).getVisibility());
        assertEquals("Mi baúl público", title(page(profile, 0), 0));
        int[] tabs = {R.id.textPrivate, R.id.textReceived, R.id.textFavorites};
        String[] lists = {"Mi baúl privado", "Baúl para Ana", "Viaje de Bruno"};
        for (int i = 0; i < 3; i++) {
            // Each tab label moves the pager. A waitFor whose condition is already true idles the
            // main looper once, so the page's list is filled before it is read.
            profile.findViewById(tabs[i]).performClick();
            StubServer.waitFor(() -> true);
            // Tab i in the array maps to pager item i + 1 because the public tab is item 0.
            assertEquals(i + 1, pager(profile).getCurrentItem());
            assertEquals(lists[i], title(page(profile, i + 1), 0));
        }
        profile.findViewById(R.id.textPublic).performClick();
        // Back on the public page, tapping the first row must start the baul screen with that
        // baul's id.
        tapRow(page(profile, 0), 0);
        assertEquals(mine, next(profile).getStringExtra("id_baul"));

        // The same activity for someone else shows only his public list and a follow button
        // instead of tabs and the share icon. His private baul shared with her is left out, so the
        // list holds one row.
        ProfileActivity his2 = openProfile(bruno);
        assertEquals("Bruno Perfil", title(his2));
        assertEquals(1, pager(his2).getAdapter().getCount());
        assertEquals(View.GONE, his2.findViewById(R.id.tabsTypeBaul).getVisibility());
        assertEquals(View.GONE, his2.findViewById(R.id.imageSharedProfile).getVisibility());
        assertEquals(View.VISIBLE, his2.findViewById(R.id.imageFollowChecked).getVisibility());
        assertEquals(1, page(his2, 0).getAdapter().getCount());
        assertEquals("Viaje de Bruno", title(page(his2, 0), 0));
    }

    /** J23: followers and following lists; a count of 0 opens nothing; unfollowing on my own list drops the row. */
    @Test
    public void followersAndFollowingLists() throws Exception {
        String ana = signIn("7301", "Ana Listas");
        String bruno = register("7302", "Bruno Listas");
        String carla = register("7303", "Carla Listas");
        // follow toggles, so each pair is toggled once: the signed-in person ends with one
        // follower and follows two people.
        follow(bruno, ana);
        follow(ana, bruno);
        follow(ana, carla);

        ProfileActivity profile = openProfile(ana);
        assertEquals("1", text(profile, R.id.textNumFollowers));
        assertEquals("2", text(profile, R.id.textNumFollows));
        ((View) profile.findViewById(R.id.textNumFollowers).getParent()).performClick();
        // The click goes to the view holding the count, not to the number itself. The people
        // dialog is built from the intent the profile started, since Robolectric does not launch
        // it.
        Activity followers = open(SepyaDialogPeopleActivity.class, next(profile));
        ListView list = people(followers);
        // The list fills in asynchronously, so the wait is for its single row and not just for an
        // adapter.
        StubServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Seguidores", text(followers, R.id.textTitleDialogPeople));
        assertEquals("Bruno Listas", ((PersonFollowView) row(list, 0)).getPerson().getName());
        // Tapping a follower opens that person's profile with their id as id_user.
        tapRow(list, 0);
        Intent toBruno = next(followers);
        assertStarted(ProfileActivity.class, toBruno);
        assertEquals(bruno, toBruno.getStringExtra("id_user"));

        ((View) profile.findViewById(R.id.textNumFollows).getParent()).performClick();
        Activity following = open(SepyaDialogPeopleActivity.class, next(profile));
        ListView list2 = people(following);
        // The test does not fix the order of the two followed people, so the third person's row is
        // picked by id.
        StubServer.waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 2);
        PersonFollowView carlaRow = (PersonFollowView) row(list2, 0);
        if (!carlaRow.getPerson().getId().equals(carla)) {
            carlaRow = (PersonFollowView) row(list2, 1);
        }
        // On the signed-in person's own following list, the follow icon unfollows, and the row
        // leaves the list instead of only changing its icon.
        carlaRow.findViewById(R.id.imageFollowPerson).performClick();
        StubServer.waitFor(() -> list2.getAdapter().getCount() == 1);
        assertEquals("Bruno Listas", ((PersonFollowView) row(list2, 0)).getPerson().getName());
        // Checked on the server as well: her follows, asked as herself, now list only the second
        // person, under the key id_usuario.
        JSONArray left = call(r -> WSSepya.getInstance().getFollows(ana, ana, r)).getJSONArray();
        assertEquals(1, left.length());
        assertEquals(bruno, left.getJSONObject(0).getString("id_usuario"));

        // The third person follows nobody and has no followers, so both counts are 0 and tapping
        // either must start nothing.
        ProfileActivity hers = openProfile(carla);
        assertEquals("0", text(hers, R.id.textNumFollowers));
        ((View) hers.findViewById(R.id.textNumFollowers).getParent()).performClick();
        ((View) hers.findViewById(R.id.textNumFollows).getParent()).performClick();
        // One looper pass lets any work the clicks posted run before checking that no activity was
        // started.
        StubServer.waitFor(() -> true);
        assertNull(shadowOf(hers).getNextStartedActivity());
    }

    /** J24: follow and unfollow from a profile, a favourites dialog row and the people search; my row has no button. */
    @Test
    public void followAndUnfollowFromProfileFavouritesAndSearch() throws Exception {
        String ana = signIn("7401", "Ana Sigue");
        String bruno = register("7402", "Bruno Sigue");
        String carla = register("7403", "Carla Sigue");

        ProfileActivity his = openProfile(bruno);
        ImageView button = (ImageView) his.findViewById(R.id.imageFollowChecked);
        // no_siguiendo_btn marks not following and siguiendo_btn marks following; shown reads
        // which resource the icon was created from.
        assertEquals(R.drawable.no_siguiendo_btn, shown(button));
        button.performClick();
        // The test waits for the follower count on his profile to read 1 before checking the icon
        // and the server.
        StubServer.waitFor(() -> text(his, R.id.textNumFollowers).equals("1"));
        assertEquals(R.drawable.siguiendo_btn, shown(button));
        assertEquals(bruno, call(r -> WSSepya.getInstance().getFollows(ana, ana, r)).getJSONArray()
                .getJSONObject(0).getString("id_usuario"));
        // A second tap toggles back, and the count returns to 0.
        button.performClick();
        StubServer.waitFor(() -> text(his, R.id.textNumFollowers).equals("0"));
        assertEquals(R.drawable.no_siguiendo_btn, shown(button));

        SearchActivity search = openSearch();
        search.findViewById(R.id.buttonSearchPeople).performClick();
        submit(search, "Sigue");
        ListView people = searchList(search, 2);
        // The adapter counts four while three people match, and the loop reads rows 1 to 3, so
        // position 0 holds something other than a person.
        StubServer.waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 4);
        for (int i = 1; i <= 3; i++) {
            PersonFollowView person = (PersonFollowView) row(people, i);
            View icon = person.findViewById(R.id.imageFollowPerson);
            // The signed-in person's own row hides its follow icon.
            if (person.getPerson().getId().equals(ana)) {
                assertEquals(View.GONE, icon.getVisibility());
            } else if (person.getPerson().getId().equals(carla)) {
                icon.performClick();
                // The row's person model turning to following marks the answer; the icon is
                // checked after it.
                StubServer.waitFor(() -> person.getPerson().isFollowing());
                assertEquals(R.drawable.siguiendo_btn, shown((ImageView) icon));
            }
        }
        // The second person was unfollowed above, so the only follow left on the server is the
        // third person.
        assertEquals(carla, call(r -> WSSepya.getInstance().getFollows(ana, ana, r)).getJSONArray()
                .getJSONObject(0).getString("id_usuario"));

        // Carla favourites Bruno's baul; Ana opens its favourites and stops following Carla from her row
        String baul = makeBaul(bruno, "Baúl favorito", "publico", "");
        // The third person favourites the baul, so she is the one row in its favourites dialog,
        // and the signed-in person already follows her.
        call(r -> WSSepya.getInstance().toggleFavorite(baul, carla, r));
        // Robolectric's shadow MediaPlayer needs media info for each data source. This provider
        // answers every source with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BaulActivity detail = open(BaulActivity.class, new Intent().putExtra("id_baul", baul));
        StubServer.waitFor(() -> "Baúl favorito".equals(title(detail)));
        // The favourites dialog is asked for directly and then built from the intent the baul
        // screen started.
        detail.showDialogFavs();
        Activity favs = open(SepyaDialogBaulActivity.class, next(detail));
        ListView list = (ListView) favs.findViewById(R.id.listDialogActivity);
        StubServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ImageView icon = (ImageView) row(list, 0).findViewById(R.id.imageFollowPerson);
        assertEquals(R.drawable.siguiendo_btn, shown(icon));
        icon.performClick();
        // The icon switching to no_siguiendo_btn marks the unfollow's answer, and the server then
        // lists no follows.
        StubServer.waitFor(() -> shown(icon) == R.drawable.no_siguiendo_btn);
        assertEquals(0, call(r -> WSSepya.getInstance().getFollows(ana, ana, r)).getJSONArray().length());
    }

    /** J25: sharing my profile hands its link on to the share sheet. */
    @Test
    public void shareMyProfile() {
        String ana = signIn("7501", "Ana Comparte");
        // The controller is kept so the same activity can be paused and resumed after the share.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("id_user", ana)).setup();
        ProfileActivity profile = controller.get();
        StubServer.waitFor(() -> pager(profile).getAdapter() != null);
        profile.findViewById(R.id.imageSharedProfile).performClick();
        // The share icon starts a chooser wrapping an ACTION_SEND intent carried in EXTRA_INTENT.
        Intent chooser = next(profile);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Mi perfil en Sepya", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the text is checked: the profile link path with the person's id as
        // id_usuario.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("deeplinkPerfil.php?id_usuario=" + ana));
        // back from the share sheet, with nothing to refresh, the same screen stays
        controller.pause().resume();
        assertFalse(profile.isFinishing());
    }

    /** J26: search bauls, phrases and people and open each kind of result; an empty query sends nothing. */
    @Test
    public void searchBaulsPhrasesAndPeopleAndOpenResults() {
        signIn("7601", "Ana Busca");
        String bruno = register("7602", "Bruno Lima");
        // Of the three items, one baul and one phrase match "lima"; the baul titled Cusco is the
        // match for the second search further down.
        String baul = makeBaul(bruno, "Viaje a Lima", "publico", "");
        String phrase = makePhrase(bruno, "Lima de noche", "publico", "");
        makeBaul(bruno, "Cusco", "publico", "");

        SearchActivity search = openSearch();
        for (int page = 0; page < 3; page++) {
            // Before any query, none of the three result pages has an adapter, so opening the
            // search sends nothing.
            assertNull(searchList(search, page).getAdapter());
        }
        // One submitted query fills all three pages: bauls, phrases and people.
        submit(search, "lima");
        ListView bauls = searchList(search, 0);
        ListView phrases = searchList(search, 1);
        ListView people = searchList(search, 2);
        StubServer.waitFor(() -> bauls.getAdapter() != null && phrases.getAdapter() != null && people.getAdapter() != null);
        // Count 2 with the match at position 1, so position 0 is not a result; the phrases and
        // people pages show the same layout.
        assertEquals(2, bauls.getAdapter().getCount());
        assertEquals("Viaje a Lima", ((Feed) bauls.getAdapter().getItem(1)).getTitle());
        tapRow(bauls, 1);
        assertEquals(baul, next(search).getStringExtra("id_baul"));

        // The phrases tab moves the pager to item 1. A phrase opens through the same id_baul extra
        // as a baul.
        search.findViewById(R.id.buttonSearchPhrases).performClick();
        StubServer.waitFor(() -> true);
        assertEquals(1, ((ViewPager) search.findViewById(R.id.viewPagerSearch)).getCurrentItem());
        assertEquals(2, phrases.getAdapter().getCount());
        tapRow(phrases, 1);
        assertEquals(phrase, next(search).getStringExtra("id_baul"));

        search.findViewById(R.id.buttonSearchPeople).performClick();
        StubServer.waitFor(() -> true);
        assertEquals(2, people.getAdapter().getCount());
        tapRow(people, 1);
        Intent profile = next(search);
        assertStarted(ProfileActivity.class, profile);
        assertEquals(bruno, profile.getStringExtra("id_user"));

        // after a rotation the pager brings its pages back, and a new search reaches them
        ActivityController<SearchActivity> turned = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup();
        turned.recreate();
        SearchActivity again = turned.get();
        StubServer.waitFor(() -> searchView(again.getWindow().getDecorView()) != null);
        submit(again, "cusco");
        ListView found = searchList(again, 0);
        StubServer.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2
                && "Cusco".equals(((Feed) found.getAdapter().getItem(1)).getTitle()));

        // leaving the search before its answers come back
        ActivityController<SearchActivity> left = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup();
        StubServer.waitFor(() -> searchView(left.get().getWindow().getDecorView()) != null);
        submit(left.get(), "lima");
        Dialog searching = ShadowDialog.getLatestDialog();
        left.pause().stop().destroy();
        StubServer.waitFor(() -> !searching.isShowing());
    }

    /** J3: a profile link opened by a person signed in with Facebook logs them in and shows that profile. */
    @Test
    public void profileLinkOpenedBySignedInPerson() {
        String ana = signIn("7701", "Ana Enlace");
        String bruno = register("7702", "Bruno Enlace");
        // Clearing Sepya leaves only the Facebook login from signIn, as in a fresh process that a
        // link starts; the profile screen must rebuild the user from it.
        Sepya.setInstance(null);
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.memories.example/deeplinkPerfil.php?id_usuario=" + bruno));
        ProfileActivity profile = open(ProfileActivity.class, link);
        StubServer.waitFor(() -> pager(profile).getAdapter() != null);
        // After opening the link, the app user is again the signed-in person, and the profile
        // shown is the linked one, with a follow button.
        assertEquals(ana, Sepya.getInstance().user.getId());
        assertEquals("Bruno Enlace", title(profile));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imageFollowChecked).getVisibility());
    }

    /**
     * open runs the activity through setup (create, start, resume). The wait ends once the pager
     * has an adapter, which the tests take as the profile's data having arrived.
     */
    private static ProfileActivity openProfile(String id) {
        ProfileActivity profile = open(ProfileActivity.class,
                new Intent().putExtra("id_user", id));
        StubServer.waitFor(() -> pager(profile).getAdapter() != null);
        return profile;
    }

    /** The screen's title in its action bar. */
    private static String title(Activity screen) {
        return text(screen, R.id.titleActivityModule);
    }

    private static ViewPager pager(ProfileActivity profile) {
        return (ViewPager) profile.findViewById(R.id.vpPagerProfile);
    }

    /** The list of the profile page at a position. */
    private static ListView page(ProfileActivity profile, int position) {
        // The tag has the form "android:switcher:<pager id>:<position>", the one
        // FragmentPagerAdapter gives its fragments. The page must already have been created by the
        // pager, or findFragmentByTag returns null.
        Fragment page = profile.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpPagerProfile + ":" + position);
        return (ListView) page.getView().findViewById(R.id.listViewPublics);
    }

    private static String title(ListView list, int position) {
        // Items of these lists are Feed objects, and a row's title is the Feed title.
        return ((Feed) list.getAdapter().getItem(position)).getTitle();
    }

    private static ListView people(Activity dialog) {
        return (ListView) dialog.findViewById(R.id.listDialogActivityPeople);
    }

    private static SearchActivity openSearch() {
        SearchActivity search = open(SearchActivity.class, new Intent());
        // The SearchView is found by walking the window, and the screen counts as ready once it is
        // in the view tree.
        StubServer.waitFor(() -> searchView(search.getWindow().getDecorView()) != null);
        return search;
    }

    /**
     * Depth-first over children in order, it returns the first SearchView found, or null when the
     * tree has none.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void submit(SearchActivity search, String query) {
        // Passing true submits the query, as pressing search on the keyboard would.
        searchView(search.getWindow().getDecorView()).setQuery(query, true);
    }

    private static ListView searchList(SearchActivity search, int position) {
        Fragment page = search.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPagerSearch + ":" + position);
        // Same tag form as the profile pager, keyed on the search pager's id.
        return (ListView) page.getView().findViewById(R.id.listViewSearch);
    }

    private static void follow(String who, String whom) {
        // toggleFollowUser flips the follow of who on whom; a failed answer fails the test at
        // once.
        assertTrue(call(r -> WSSepya.getInstance().toggleFollowUser(who, whom, r)).isOK());
    }

    /** The drawable resource an image shows (siguiendo_btn / no_siguiendo_btn). */
    private static int shown(ImageView image) {
        // Compares equal to R.drawable ids because the shadow keeps the resource id the drawable
        // was loaded from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
