/*
 * Runs the Home screen and its four pages under Robolectric against a stub server kept for the
 * whole class. setUp seeds one publisher's public items once, and each test signs in a fresh
 * person through home(), which waits for the feed to fill before returning. The tests click views,
 * then read each launched screen with started(), which pops the next intent recorded on the
 * application. Because it pops, every click needs its own started() call, in click order. idle()
 * advances the main looper clock so posted animations and callbacks run, and answer() clicks a
 * button on the newest alert.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.syderel.logic.Feed;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.utils.AndroUI;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import static com.syderel.sepya.TestApp.assertStarted;
import static com.syderel.sepya.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home and its four pages (issue 5): J4-J14 through the app against the stub server, plus the badge and tooltip
 * checks. A second person publishes the bauls the pages list; each test signs in as its own person.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Being a class rule, the server keeps its people, items and views from one test to the next,
     * so each test signs in under its own id to avoid seeing another test's state.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    /**
     * Publisher of every seeded item, and the viewer that profileStatus asks as.
     */
    private static final String BRUNO = "200";
    /** Bruno's public bauls, oldest first (the last a phrase); the fourth is the most viewed. */
    private static final ArrayList<String> bauls = new ArrayList<>();

    @Before
    public void setUp() {
        // The static list also marks the seed as done: the first test fills it, and later tests in
        // the same JVM skip this block because it is no longer empty.
        if (bauls.isEmpty()) {
            TestApp.register(BRUNO, "Bruno Díaz");
            TestApp.register("201", "Carla Ruiz");
            // Eleven items and then one phrase give twelve ids, index 0 to 11, oldest first.
            for (int i = 1; i <= 11; i++) {
                bauls.add(TestApp.makeBaul(BRUNO, "Baúl " + i, "publico", ""));
            }
            bauls.add(TestApp.makePhrase(BRUNO, "Una frase", "publico", ""));
            // Two views by the second person give index 3 a view count of 2, which j10 expects on
            // the first row of the hot list.
            for (int i = 0; i < 2; i++) {
                TestApp.call(r -> WSSepya.getInstance().viewedsBaul(bauls.get(3), "201", r));
            }
        }
    }

    /**
     * Unlike the server, this rule is created again for every test.
     */
    @Rule
    public TestApp app = new TestApp();

    /** Signs the person in and opens Home as the login does, once its pages have loaded. */
    private HomeActivity home(String id, String name) {
        // The sign-in must come before the activity is built so that Home starts with a user in
        // place.
        TestApp.signIn(id, name);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView feed = (ListView) home.findViewById(R.id.listMainFeed);
        // Waiting for a non-empty feed means each test starts with the first page of data already
        // shown.
        StubServer.waitFor(() -> feed.getCount() > 0);
        return home;
    }

    private static Intent started() {
        // Each call removes the intent it returns, and Robolectric returns null when nothing more
        // was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the view of this screen that shows the text (or has it as its description). */
    private static void tap(Activity activity, String text) {
        // Both the visible text and the content description are matched, and the first match is
        // clicked; with no match, get(0) throws.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    private static <T extends Fragment> T page(HomeActivity home, Class<T> type) {
        // Returns the first attached fragment of the given type and throws AssertionError
        // otherwise, so a missing page fails the test instead of yielding null.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static void idle(long millis) {
        // Moves the paused main looper forward by the given time and runs every task that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void answer(String title, int button) {
        // Only the newest alert is checked, so each dialog must be answered before the next one
        // opens.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // After the click, 100 ms of looper time lets the follow-up dialog or request be posted
        // before the next answer() looks for it.
        idle(100);
    }

    private static int profileStatus(String id) {
        // Returns the HTTP status of the profile request, which j14 reads as 200 while the account
        // exists and 404 after it is deleted.
        return TestApp.call(r -> WSSepya.getInstance().profile(BRUNO, id, r)).getStatus();
    }

    @Test
    public void j5TabsMoveThePagerAndTitleAndRetapScrollsUp() {
        HomeActivity home = home("301", "Diego");
        ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
        TextView title = (TextView) home.findViewById(R.id.titleSepyaModule);
        ListView feed = (ListView) home.findViewById(R.id.listMainFeed);

        // Scrolling to row 4 first shows that tapping the already selected feed tab returns the
        // list to the top, rather than only keeping pager item 0.
        feed.setSelection(4);
        idle(100);
        assertEquals(4, feed.getFirstVisiblePosition());
        home.findViewById(R.id.linearFeed).performClick();
        idle(100);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, feed.getFirstVisiblePosition());

        // The tabs map to pager items 0 to 3, and each one also changes the module title.
        home.findViewById(R.id.linearHot).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Lo más visto", title.getText().toString());
        home.findViewById(R.id.linearNoti).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Notificaciones", title.getText().toString());
        home.findViewById(R.id.linearInfo).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Información", title.getText().toString());
        assertFalse(home.getSupportActionBar().isShowing());
        // selectedTab is static, so it still holds the last tab after this activity is gone.
        assertEquals(3, HomeActivity.selectedTab);
    }

    @Test
    public void j6CreateMenuOpensEachEditor() {
        HomeActivity home = home("302", "Elena");
        View menu = home.findViewById(R.id.containerContextMenu);
        // The closed position is recorded so the test can check that the menu moved up after 1000
        // ms of animation time.
        float closed = menu.getY();
        home.findViewById(R.id.buttonMainBaulPhrase).performClick();
        idle(1000);
        assertTrue(menu.getY() < closed);

        tap(home, "Nuevo baúl");
        Intent baul = started();
        assertStarted(CreateBaulActivity.class, baul);
        // type_action 0 opens both editors in create mode; PhraseJobs uses 1 for edit.
        assertEquals(0, baul.getIntExtra("type_action", -1));
        tap(home, "Nueva frase");
        Intent phrase = started();
        assertStarted(CreatePhraseActivity.class, phrase);
        assertEquals(0, phrase.getIntExtra("type_action", -1));
    }

    @Test
    public void j7j8ProfileAndSearchOpen() {
        HomeActivity home = home("303", "Fabio");
        tap(home, "Mi perfil");
        Intent profile = started();
        assertStarted(ProfileActivity.class, profile);
        // The profile opened from the menu belongs to the person who is signed in.
        assertEquals("303", profile.getStringExtra("id_user"));

        shadowOf(home).clickMenuItem(R.id.action_search);
        assertStarted(SearchActivity.class, started());
    }

    @Test
    public void j9FeedLoadsRefreshesPagesAndOpensABaulAndItsAuthor() {
        HomeActivity home = home("304", "Gema");
        ListView feed = (ListView) home.findViewById(R.id.listMainFeed);
        // The first load shows exactly ten rows even though more public items exist, so scrolling
        // to the end at the bottom of this test has more to fetch.
        assertEquals(10, feed.getCount());

        // This item is made after the first load, so it can only appear through the refresh.
        String fresh = TestApp.makeBaul(BRUNO, "Recién hecho", "publico", "");
        page(home, FeedFragment.class).onRefresh();
        // The wait ends when adapter item 0 holds the new id, which shows the refreshed feed lists
        // the newest item first.
        StubServer.waitFor(() -> fresh.equals(((Feed) feed.getAdapter().getItem(0)).getId()));
        idle(100);
        // Child 0 is the first visible row, and it is also adapter item 0 because the list has not
        // been scrolled.
        View row = feed.getChildAt(0);
        assertEquals("Recién hecho", text(row, R.id.titleFeedItem));

        feed.performItemClick(row, 0, 0);
        Intent baul = started();
        assertStarted(BaulActivity.class, baul);
        assertEquals(fresh, baul.getStringExtra("id_baul"));
        row.findViewById(R.id.imageViewUser).performClick();
        Intent author = started();
        assertStarted(ProfileActivity.class, author);
        assertEquals(BRUNO, author.getStringExtra("id_user"));

        // Selecting the last row triggers the next page. Equal set and row counts show that no id
        // appears twice after the pages are joined, and the oldest seeded item must be among them.
        feed.setSelection(feed.getCount() - 1);
        StubServer.waitFor(() -> feed.getCount() > 10);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < feed.getCount(); i++) {
            ids.add(((Feed) feed.getAdapter().getItem(i)).getId());
        }
        assertEquals(feed.getCount(), ids.size());
        assertTrue(ids.contains(bauls.get(0)));
    }

    @Test
    public void j10WhatsHotListsTheMostViewedFirst() {
        HomeActivity home = home("305", "Hugo");
        home.findViewById(R.id.linearHot).performClick();
        ListView hot = (ListView) home.findViewById(R.id.listHot);
        // The hot list loads only after its tab is shown, so the test waits for rows instead of
        // reading them at once.
        StubServer.waitFor(() -> hot.getChildCount() > 0);
        // The item at index 3 is the only seeded item with views (two), so it heads the list, and
        // its row shows that count.
        assertEquals(bauls.get(3), ((Feed) hot.getAdapter().getItem(0)).getId());
        View first = hot.getChildAt(0);
        assertEquals("Baúl 4", text(first, R.id.titleFeedItem));
        assertEquals("2", text(first, R.id.textNumViews));
    }

    @Test
    public void j11NotificationsLoadOpenAndAreCleanedWhenSeen() {
        // This person gets exactly two notifications: a view of the item made below and a follow,
        // both from the publisher.
        String dora = "306";
        TestApp.register(dora, "Dora");
        String mine = TestApp.makeBaul(dora, "Mi baúl", "publico", "");
        TestApp.call(r -> WSSepya.getInstance().viewedsBaul(mine, BRUNO, r));
        TestApp.call(r -> WSSepya.getInstance().toggleFollowUser(BRUNO, dora, r));

        HomeActivity home = home(dora, "Dora");
        View badge = home.findViewById(R.id.bubbleNotifications);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Loading the list does not mark notifications as seen: the badge shows 2 and the login
        // still reports 2.
        assertEquals("2", text(home, R.id.textNotifications));
        ListView list = (ListView) home.findViewById(R.id.listMainNoti);
        StubServer.waitFor(() -> list.getCount() == 2);
        assertEquals(2, TestApp.login(dora, "Dora").optInt("notificaciones"));

        // Only opening the notifications tab clears them; the server count drops to 0 and the
        // badge becomes GONE.
        home.findViewById(R.id.linearNoti).performClick();
        StubServer.waitFor(() -> TestApp.login(dora, "Dora").optInt("notificaciones") == 0);
        assertEquals(View.GONE, badge.getVisibility());

        idle(100);
        // The follow, made last, is row 0 and the view is row 1.
        View follow = list.getChildAt(0);
        View viewed = list.getChildAt(1);
        assertEquals("Bruno Díaz", text(viewed, R.id.textUserNoti));
        assertEquals("abrió tu baúl", text(viewed, R.id.textNoti));
        // A view notification opens the viewed item, while a follow notification opens the
        // follower's profile.
        list.performItemClick(viewed, 1, 1);
        Intent baul = started();
        assertStarted(BaulActivity.class, baul);
        assertEquals(mine, baul.getStringExtra("id_baul"));
        list.performItemClick(follow, 0, 0);
        Intent profile = started();
        assertStarted(ProfileActivity.class, profile);
        assertEquals(BRUNO, profile.getStringExtra("id_user"));
    }

    @Test
    public void j12InformationLinks() {
        HomeActivity home = home("307", "Irene");
        home.findViewById(R.id.linearInfo).performClick();
        assertEquals("versión: 1.0", text(home, R.id.textVersion));

        home.findViewById(R.id.info_about_button).performClick();
        Intent about = started();
        assertStarted(AboutSepyaActivity.class, about);
        // The about screen is built from the intent that was started, so its title and version
        // come from what Home sent.
        Activity aboutScreen = Robolectric.buildActivity(AboutSepyaActivity.class, about).setup().get();
        assertEquals("Acerca de Sepya", text(aboutScreen, R.id.titleActivityModule));
        assertEquals("versión: 1.0", text(aboutScreen, R.id.textAboutVersion));

        home.findViewById(R.id.info_terms_button).performClick();
        // Terms and privacy share one activity, and only the intent decides which title and body
        // it shows; the last check makes sure the two bodies differ.
        Activity terms = Robolectric.buildActivity(TermsAndPrivacyActivity.class, started()).setup().get();
        assertEquals("Términos y Condiciones", text(terms, R.id.titleActivityModule));
        home.findViewById(R.id.info_privacy_button).performClick();
        Activity privacy = Robolectric.buildActivity(TermsAndPrivacyActivity.class, started()).setup().get();
        assertEquals("Políticas de Privacidad", text(privacy, R.id.titleActivityModule));
        assertFalse(text(privacy, R.id.termsOrPrivacy).equals(text(terms, R.id.termsOrPrivacy)));

        home.findViewById(R.id.info_report_button).performClick();
        // The report and share buttons start a wrapper intent, and the real mail or share intent
        // is carried in its EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("soporte@app.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Problema con app", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        home.findViewById(R.id.info_say_button).performClick();
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://app.example"));

        home.findViewById(R.id.buttonFacebook).performClick();
        assertEquals("https://www.facebook.com/exampleapp", started().getData().toString());
    }

    @Test
    public void j13LogOutBackToTheLoginScreen() {
        HomeActivity home = home("308", "Julia");
        home.findViewById(R.id.info_logout_button).performClick();
        // Logout may end after a callback, so the test waits for Home to finish and then checks
        // that the user and the Facebook SDK token are cleared.
        StubServer.waitFor(home::isFinishing);
        assertStarted(LoginFacebookActivity.class, started());
        assertNull(Sepya.getInstance().user);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void j14DeleteTheAccountOnlyAfterBothConfirmations() {
        HomeActivity home = home("309", "Karen");
        View delete = home.findViewById(R.id.info_delete_button);
        // First round: the first dialog is cancelled.
        delete.performClick();
        answer("Eliminar", DialogInterface.BUTTON_NEGATIVE);
        // Second round: the first dialog is accepted and the second cancelled; the account must
        // still return 200 and Home must keep running.
        delete.performClick();
        answer("Eliminar", DialogInterface.BUTTON_POSITIVE);
        answer("Confirmar", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(200, profileStatus("309"));
        assertFalse(home.isFinishing());

        // Only accepting both dialogs deletes the account: Home finishes, the login screen opens
        // and the profile returns 404.
        delete.performClick();
        answer("Eliminar", DialogInterface.BUTTON_POSITIVE);
        answer("Confirmar", DialogInterface.BUTTON_POSITIVE);
        StubServer.waitFor(home::isFinishing);
        assertStarted(LoginFacebookActivity.class, started());
        assertEquals(404, profileStatus("309"));
    }

    @Test
    public void j4PushOpenedLandsOnTheNotificationsTab() {
        // Signing in through home() leaves a user in place; the push is then sent from a different
        // screen.
        home("310", "Luis");
        Activity about = Robolectric.buildActivity(AboutSepyaActivity.class).setup().get();
        Intent push = new Intent("com.parse.push.intent.OPEN")
                .putExtra("com.parse.Data", "{\"alert\":\"Bruno te comenzó a seguir\"}");
        // Setting the package limits delivery of the broadcast to this app's own receivers.
        push.setPackage(about.getPackageName());
        about.sendBroadcast(push);
        idle(100);

        Intent toHome = started();
        assertStarted(HomeActivity.class, toHome);
        int newStack = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        // The mask ignores any other flags but requires all three, so the new Home replaces the
        // whole task.
        assertEquals(newStack, toHome.getFlags() & newStack);
        assertTrue(about.isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // 1000 ms of looper time lets Home move to page 2 after its pages are set up.
        idle(1000);
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vpPager)).getCurrentItem());
        assertEquals("Notificaciones", text(home, R.id.titleSepyaModule));
    }

    @Test
    public void badgeHiddenAtZero() {
        HomeActivity home = home("311", "Marta");
        // A fresh person has no notifications, so the badge is GONE rather than showing 0.
        assertEquals(View.GONE, home.findViewById(R.id.bubbleNotifications).getVisibility());
    }

    @Test
    public void tooltipShownOnlyOnce() {
        HomeActivity home = home("312", "Nora");
        View tooltips = home.findViewById(R.id.tooltipContainer);
        // On first launch the container holds at least one tip; one click removes the container
        // from the view tree.
        assertTrue(((android.view.ViewGroup) tooltips).getChildCount() > 0);
        tooltips.performClick();
        assertNull(home.findViewById(R.id.tooltipContainer));

        // A second Home in the same test does not add the container again, so the shown state
        // outlives the first activity.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(again.findViewById(R.id.tooltipContainer));
    }

    /** Two requests that overlap keep the shared progress dialog up until the last of them ends. */
    @Test
    public void progressDialogStaysUntilTheLastRequestEnds() {
        // A plain Activity is enough to host the dialog.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AndroUI.getInstance().startProgressDialog(screen);
        Dialog progress = ShadowDialog.getLatestDialog();
        AndroUI.getInstance().startProgressDialog(screen);
        AndroUI.getInstance().stopProgressDialog();
        // The first stop ends only one of the two starts, so the dialog captured after the first
        // start must still be showing; the second stop ends the last one.
        assertTrue(progress.isShowing());
        AndroUI.getInstance().stopProgressDialog();
        assertFalse(progress.isShowing());
    }
}
