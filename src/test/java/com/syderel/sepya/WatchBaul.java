/*
 * Robolectric tests that drive the baul screen end to end against an in-process stub server: an
 * owner account creates content through WSSepya, a second account signs in, and the test opens
 * BaulActivity and checks its views, the shadowed media player and the activities it starts. The
 * static helpers chain together: ownerMakesBaul and ownerMakesPhrase sign in as the owner and
 * return the new id, watch switches to the viewer, opens the screen and blocks until the view is
 * recorded, and dialog and close replay by hand the start-for-result round trip of
 * SepyaDialogBaulActivity. The shared players list is filled by the ShadowMediaPlayer create
 * listener installed in setUp, so sound() reads the most recently created player. The order of
 * signIn calls decides which account an opened screen acts as, so the viewer is signed in again
 * after any owner helper runs.
 */
package com.syderel.sepya;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syderel.logic.Clip;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.player.SepyaPlayerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.syderel.sepya.TestApp.alert;
import static com.syderel.sepya.TestApp.assertStarted;
import static com.syderel.sepya.TestApp.call;
import static com.syderel.sepya.TestApp.makeBaul;
import static com.syderel.sepya.TestApp.makePhrase;
import static com.syderel.sepya.TestApp.next;
import static com.syderel.sepya.TestApp.signIn;
import static com.syderel.sepya.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Watching a baul (BaulActivity and the screens it opens): an owner makes a baul or phrase through WSSepya against
 * the stub server, another person signs in and opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchBaul {

    /**
     * Static class rule, so a single stub server serves every test in this class.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @Rule
    public TestApp app = new TestApp();

    /**
     * User ids passed both to signIn and to the server calls; OWNER creates content and VIEWER
     * watches it.
     */
    static final String OWNER = "300001";
    static final String VIEWER = "300002";
    /**
     * Static so the create listener lambda can reach it; it is cleared in setUp so its indexes
     * only cover players created by the current test.
     */
    static final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Each media source reports a 60000 ms duration with no preparation delay, which keeps
        // seeks to a few seconds inside the track and lets prepare finish at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        players.clear();
        // Records players in creation order, which sound() relies on to find the newest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Runs before each test, ahead of any activity being built.
        SplashActivity.initializeAppUtils(RuntimeEnvironment.getApplication());
    }

    /**
     * A 40 by 30 ARGB bitmap filled with one colour, uploaded as the image clip.
     */
    static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The owner makes a baul (an image clip and a text clip, or none) with library song 1, published; its id. */
    static String ownerMakesBaul(String title, boolean withClips, String privacy) {
        signIn(OWNER, "Beto Ruiz");
        return makeBaul(OWNER, title, privacy, "", id -> {
            if (withClips) {
                // Positions 0 and 1 set the clip order, image first and text second, which the
                // first test asserts.
                WSSepya.getInstance().uploadClipSync(picture(Color.BLUE), id, 0, "imagen");
                // The screen later shows only "Hola mundo" as this clip's text, so the part before
                // the separator is not displayed.
                WSSepya.getInstance().uploadClipSync(id, 1, "texto", "2|Hola mundo");
            }
            // The song title and artist given here come back as the credits clip text "Pulso corto
            // - Trio Ejemplo".
            call(r -> WSSepya.getInstance().updateSongBaul(id, "0", "1", null, "Pulso corto", "Trio Ejemplo", r));
        });
    }

    /**
     * Signs in as the owner and makes a public phrase; returns its id.
     */
    static String ownerMakesPhrase(String text) {
        signIn(OWNER, "Beto Ruiz");
        return makePhrase(OWNER, text, "publico", "");
    }

    /**
     * setup() runs the screen through create, start and resume with the id in the "id_baul" extra;
     * the controller is returned so tests can send configuration changes.
     */
    static ActivityController<BaulActivity> open(String idBaul) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaulActivity.class).putExtra("id_baul", idBaul);
        return Robolectric.buildActivity(BaulActivity.class, intent).setup();
    }

    /** Waits until the screen has registered the signed-in person's view (the newest in the views list). */
    static void viewed(BaulActivity baul) {
        // Index 0 is checked because the newest view comes first; the expected id is read from the
        // signed-in user at call time, so the right person must already be signed in.
        StubServer.waitFor(() -> baul.getBaul() != null && !baul.getBaul().getViews().isEmpty()
                && baul.getBaul().getViews().get(0).getIdUser().equals(Sepya.getInstance().user.getId()));
    }

    /** Opens the baul as the viewer and waits until the view is registered. */
    static BaulActivity watch(String idBaul) {
        signIn(VIEWER, "Ana Pérez");
        // The viewer is signed in before the screen is built, so the view it registers belongs to
        // the viewer.
        BaulActivity baul = open(idBaul).get();
        viewed(baul);
        return baul;
    }

    /** Picks an entry of the options or share dialog. */
    static void choose(String[] items, int which) {
        // The dialog is looked up with no title and the expected item labels; clickOnItem then
        // fires the choice at the given index.
        shadowOf(alert(null, items)).clickOnItem(which);
    }

    /** Opens the list dialog the baul screen started and waits for its list. */
    static ActivityController<SepyaDialogBaulActivity> dialog(BaulActivity baul) {
        // next(baul) takes the intent the screen started, so the caller must peek it first if it
        // is needed later for close.
        Intent intent = next(baul);
        assertStarted(SepyaDialogBaulActivity.class, intent);
        // Building the activity from the captured intent stands in for the system launching it.
        ActivityController<SepyaDialogBaulActivity> controller = Robolectric.buildActivity(SepyaDialogBaulActivity.class, intent).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listDialogActivity);
        // The list adapter is set only after the data arrives asynchronously, so tests wait for it
        // before reading rows.
        StubServer.waitFor(() -> list.getAdapter() != null);
        return controller;
    }

    /** Closes the dialog and hands its result to the baul screen, as the system does. */
    static void close(ActivityController<SepyaDialogBaulActivity> dialog, BaulActivity baul, Intent started) {
        dialog.get().finish();
        // receiveResult hands the dialog's result code and data to the baul screen's result
        // handling; started must be the request intent, peeked before dialog() took it from the
        // queue.
        shadowOf(baul).receiveResult(started, shadowOf(dialog.get()).getResultCode(), shadowOf(dialog.get()).getResultIntent());
    }

    /**
     * Inflates each adapter row with no recycled view and reads the text of the view with the
     * given id, in adapter order; an empty adapter gives an empty list.
     */
    static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    /** Other people favourite, view and (when a text is given) comment on the baul through WSSepya. */
    static void othersReact(String idBaul, String[][] people) {
        // Each row is {user id, name} with an optional third entry holding a comment text.
        for (String[] p : people) {
            // Signing in as each person in turn makes the reactions come from them, and leaves the
            // last person signed in, so callers must sign in again afterwards.
            signIn(p[0], p[1]);
            call(r -> WSSepya.getInstance().toggleFavorite(idBaul, p[0], r));
            // Views are registered in list order, so the views dialog later lists them in reverse:
            // the last person first.
            call(r -> WSSepya.getInstance().viewedsBaul(idBaul, p[0], r));
            if (p.length > 2) {
                call(r -> WSSepya.getInstance().addComment(p[0], idBaul, p[2], r));
            }
        }
    }

    /**
     * Reads the baul straight from the server as the given user, so tests can check stored state
     * apart from what the screen shows.
     */
    static JSONObject serverBaul(String idBaul, String user) {
        return call(r -> WSSepya.getInstance().baulDetails(user, idBaul, r)).getJSONObject();
    }

    /**
     * Opening the full-screen player creates a new player, so this always follows the one created
     * most recently.
     */
    static MediaPlayer sound() {
        return players.get(players.size() - 1);
    }

    @Test
    public void watchBaulPlayPauseSeekMuteAndFullScreen() throws Exception {
        String id = ownerMakesBaul("Vacaciones", true, "publico");
        signIn(VIEWER, "Ana Pérez");
        ActivityController<BaulActivity> controller = open(id);
        BaulActivity baul = controller.get();
        viewed(baul);

        assertEquals("Vacaciones", text(baul, R.id.titleActivityModule));
        assertEquals("Beto Ruiz", text(baul, R.id.nameUserBaul));
        // Only the viewer has opened the baul; the owner made it without opening the screen, so
        // the count is 1.
        assertEquals("1", text(baul, R.id.textNumberViews));
        assertEquals("Ana Pérez", baul.getBaul().getViews().get(0).getNameUser());
        // the sound was fetched into the files folder and given to the media player
        SepyaPlayerView player = baul.getPlayer();
        File local = new File(player.getPathFileLocal());
        assertTrue(local.length() > 0);
        // The data source equals the downloaded local file, showing the player plays the local
        // copy and not a remote address.
        assertEquals(DataSource.toDataSource(baul, Uri.parse(local.getPath())), shadowOf(sound()).getDataSource());
        // clips in order with the trailing credits clip
        assertEquals(3, player.getClipsShow().size());
        assertTrue(player.getClipsShow().get(0).isImageClip());
        assertEquals("Hola mundo", player.getClipsShow().get(1).getText());
        assertTrue(player.getClipsShow().get(2).isCredits());
        assertEquals("Pulso corto - Trio Ejemplo", player.getClipsShow().get(2).getText());

        // playing (started after the clips were fetched); a tap on the player pauses, another resumes
        StubServer.waitFor(() -> sound().isPlaying());
        View container = player.findViewById(R.id.containerPlayerView);
        container.performClick();
        assertFalse(sound().isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.imagePlayBaul).getVisibility());
        container.performClick();
        assertTrue(sound().isPlaying());

        // sliding to the second clip shows it and moves the sound to 6 s
        View slider = baul.findViewById(R.id.controlBarPlayer);
        // Half the bar's width lands on the second clip, step index 1.
        float x = slider.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point with no move act as a tap on the bar.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(1, player.getStep());
        // Advances the main looper clock one second so delayed work posted by the seek can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubServer.waitFor(() -> sound().isPlaying() && sound().getCurrentPosition() >= 6000);

        // mute and back
        baul.findViewById(R.id.buttonVolume).performClick();
        // Left volume 0 on the shadow shows the player was muted; the label turning red is the
        // visible sign.
        assertEquals(0f, shadowOf(sound()).getLeftVolume(), 0f);
        assertEquals(Color.RED, ((TextView) baul.findViewById(R.id.textLabelSepyaVolume)).getCurrentTextColor());
        baul.findViewById(R.id.buttonVolume).performClick();
        assertEquals(1f, shadowOf(sound()).getLeftVolume(), 0f);

        // rotating to landscape opens the full screen player at the same clip, and back
        RuntimeEnvironment.setQualifiers("+land");
        // Sends the landscape configuration to the live screen, which answers by starting the
        // full-screen player.
        controller.configurationChange();
        Intent full = shadowOf(baul).getNextStartedActivity();
        assertStarted(FullScreenActivity.class, full);
        // The extra holds only the 2 content clips; the credits clip is not passed along.
        assertEquals(2, ((ArrayList<?>) full.getSerializableExtra("clips_show")).size());
        assertEquals(player.getStep(), full.getIntExtra("step", -1));
        assertEquals(local.getPath(), full.getStringExtra("urlSong"));
        // The small player is paused while the full-screen one plays.
        assertFalse(sound().isPlaying());
        ActivityController<FullScreenActivity> fullController = Robolectric.buildActivity(FullScreenActivity.class, full).setup();
        StubServer.waitFor(() -> sound().isPlaying());
        assertEquals(DataSource.toDataSource(baul, Uri.parse(local.getPath())), shadowOf(sound()).getDataSource());
        // the full screen player shows the clips and one credits clip, as the small one does
        ArrayList<Clip> fullClips = ((SepyaPlayerView) fullController.get().findViewById(R.id.playerSepyaFullScreen)).getClipsShow();
        assertEquals(3, fullClips.size());
        assertTrue(fullClips.get(2).isCredits());
        // The small player still has 3 clips, so opening full screen did not add a second credits
        // clip to it.
        assertEquals(3, player.getClipsShow().size());
        RuntimeEnvironment.setQualifiers("+port");
        // Returning to portrait makes the full-screen screen finish and hand playback back to the
        // small player.
        fullController.configurationChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubServer.waitFor(() -> fullController.get().isFinishing());
        assertTrue(player.isRunning());
    }

    @Test
    public void watchPhrase() {
        BaulActivity baul = watch(ownerMakesPhrase("La vida es bella"));

        // A phrase has no clips or sound, so the player and volume button are hidden and an image
        // is shown instead.
        assertEquals(View.GONE, baul.getPlayer().getVisibility());
        assertEquals(View.GONE, baul.findViewById(R.id.buttonVolume).getVisibility());
        ImageView image = (ImageView) baul.findViewById(R.id.imagePhrase);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The phrase image is loaded asynchronously.
        StubServer.waitFor(() -> image.getDrawable() != null);
        assertEquals("1", text(baul, R.id.textNumberViews));
    }

    @Test
    public void favouriteAndUnfavourite() {
        String id = ownerMakesBaul("Cumpleaños", true, "publico");
        BaulActivity baul = watch(id);
        LinearLayout favs = (LinearLayout) baul.findViewById(R.id.linearSummaryFavs);
        ImageView icon = (ImageView) baul.findViewById(R.id.imageFAVBaul);

        // The first tap adds the viewer as a favourite; the summary row appears once the server
        // answers.
        baul.findViewById(R.id.buttonAddFav).performClick();
        StubServer.waitFor(() -> favs.getChildCount() == 1);
        assertEquals("Ana Pérez", text(favs.getChildAt(0), R.id.textUserNoti));
        assertEquals(R.drawable.icon_favs_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // is_favorito is read as the viewer, confirming the server stored the change.
        assertEquals(1, serverBaul(id, VIEWER).optInt("is_favorito"));
        // the one favourite is shown, so there are no more to offer; a tap on it opens its profile
        assertEquals(View.INVISIBLE, baul.findViewById(R.id.textViewMore).getVisibility());
        favs.getChildAt(0).performClick();
        Intent profile = next(baul);
        assertStarted(ProfileActivity.class, profile);
        assertEquals(VIEWER, profile.getStringExtra("id_user"));

        // A second tap on the same button removes the favourite again.
        baul.findViewById(R.id.buttonAddFav).performClick();
        StubServer.waitFor(() -> favs.getChildCount() == 0);
        assertEquals(R.drawable.icon_favs_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(baul.getString(R.string.no_favorites), text(baul, R.id.textViewMore));
        // The server's favourites array is empty once the favourite is removed.
        assertEquals(0, serverBaul(id, VIEWER).optJSONArray("favoritos").length());
    }

    @Test
    public void favouritesCommentsAndViewsLists() {
        String id = ownerMakesBaul("Graduación", true, "publico");
        // Three other people favourite and view the baul; the first two also comment, the third
        // does not.
        othersReact(id, new String[][] {{OWNER, "Beto Ruiz", "Qué lindo"}, {"300003", "Carla Díaz", "Me encanta"},
                {"300004", "Darío Gómez"}});
        BaulActivity baul = watch(id);
        View screen = baul.getWindow().getDecorView();

        // favourites: two in the summary, all three in the dialog; a row opens that person's profile
        assertEquals(2, ((LinearLayout) baul.findViewById(R.id.linearSummaryFavs)).getChildCount());
        assertEquals("Ver 1 favoritos más", text(screen, R.id.textViewMore));
        baul.findViewById(R.id.textViewMore).performClick();
        // Peeking leaves the intent queued, so dialog() can still take it while close() keeps it
        // as the request.
        Intent started = shadowOf(baul).peekNextStartedActivityForResult().intent;
        ActivityController<SepyaDialogBaulActivity> favs = dialog(baul);
        ListView list = (ListView) favs.get().findViewById(R.id.listDialogActivity);
        assertEquals("Favoritos", text(favs.get(), R.id.textTitleDialog));
        assertEquals(List.of("Beto Ruiz", "Carla Díaz", "Darío Gómez"), rowTexts(list, R.id.textUserNoti));
        assertEquals("Agregar a Favoritos", text(favs.get(), R.id.addToFavsButton));
        // Row index 1 is the second favourite, whose id the started profile intent must carry.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("300003", next(favs.get()).getStringExtra("id_user"));
        close(favs, baul, started);

        // comments: the newest two in the summary; somebody else's comment opens their profile
        baul.findViewById(R.id.buttonBaulComments).performClick();
        LinearLayout comments = (LinearLayout) baul.findViewById(R.id.linearSummaryComments);
        assertEquals(2, comments.getChildCount());
        // The newest comment comes first, so the second person's comment is child 0 and the
        // owner's is child 1.
        assertEquals("Me encanta", text(comments.getChildAt(0), R.id.textComment));
        assertEquals("Comentar", text(screen, R.id.textViewMore));
        comments.getChildAt(1).performClick();
        assertEquals(OWNER, next(baul).getStringExtra("id_user"));

        // views: everybody who opened it, the viewer first, in the dialog
        baul.findViewById(R.id.linearBaulViews).performClick();
        // The views summary holds two of the four viewers, so the link offers 4 - 2 = 2 more.
        assertEquals("Ver 2 vistos más", text(screen, R.id.textViewMore));
        baul.findViewById(R.id.textViewMore).performClick();
        ActivityController<SepyaDialogBaulActivity> views = dialog(baul);
        assertEquals("Vistos", text(views.get(), R.id.textTitleDialog));
        // Newest first: the viewer opened it last, the others appear in reverse of the order they
        // reacted.
        assertEquals(List.of("Ana Pérez", "Darío Gómez", "Carla Díaz", "Beto Ruiz"),
                rowTexts((ListView) views.get().findViewById(R.id.listDialogActivity), R.id.textUserNoti));
    }

    @Test
    public void addEditAndDeleteMyComment() {
        String id = ownerMakesBaul("Boda", true, "publico");
        BaulActivity baul = watch(id);
        baul.findViewById(R.id.buttonBaulComments).performClick();
        baul.findViewById(R.id.textViewMore).performClick();
        Intent started = shadowOf(baul).peekNextStartedActivityForResult().intent;
        ActivityController<SepyaDialogBaulActivity> controller = dialog(baul);
        SepyaDialogBaulActivity dialog = controller.get();
        ListView list = (ListView) dialog.findViewById(R.id.listDialogActivity);
        EditText newComment = (EditText) dialog.findViewById(R.id.editTextComment);

        newComment.setText("Muy bonito");
        // The click handler is called directly with no view.
        dialog.addComment(null);
        StubServer.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("Muy bonito"), rowTexts(list, R.id.textComment));
        // The input field is cleared once the comment is sent.
        assertEquals("", newComment.getText().toString());

        // my comment opens the editor; saving changes it on the server
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View editor = dialog.findViewById(R.id.commentToEdit);
        assertEquals(View.VISIBLE, ((View) editor.getParent()).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        ((EditText) editor.findViewById(R.id.editTextComment)).setText("Muy bonito, felicidades");
        // Saving sends the edited text to the server; the list comes back into view when it is
        // done.
        dialog.onUpdateEdit(null);
        StubServer.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(List.of("Muy bonito, felicidades"), rowTexts(list, R.id.textComment));
        assertEquals("Muy bonito, felicidades", serverBaul(id, VIEWER).optJSONArray("comentarios").optJSONObject(0)
                .optString("comentario"));
        // After the result is delivered, the baul screen's comment summary shows the single
        // comment.
        close(controller, baul, started);
        assertEquals(1, ((LinearLayout) baul.findViewById(R.id.linearSummaryComments)).getChildCount());

        // my comment in the summary opens the dialog on the editor; its delete button removes it
        ((LinearLayout) baul.findViewById(R.id.linearSummaryComments)).getChildAt(0).performClick();
        Intent again = shadowOf(baul).peekNextStartedActivityForResult().intent;
        controller = dialog(baul);
        SepyaDialogBaulActivity edit = controller.get();
        StubServer.waitFor(() -> ((View) edit.findViewById(R.id.commentToEdit).getParent()).getVisibility() == View.VISIBLE);
        // onCancelEdit is the handler that removes the comment here: afterwards both the list and
        // the server hold no comments.
        edit.onCancelEdit(null);
        ListView list2 = (ListView) edit.findViewById(R.id.listDialogActivity);
        StubServer.waitFor(() -> list2.getVisibility() == View.VISIBLE);
        assertEquals(0, list2.getAdapter().getCount());
        assertEquals(0, serverBaul(id, VIEWER).optJSONArray("comentarios").length());
        close(controller, baul, again);
        assertEquals(0, ((LinearLayout) baul.findViewById(R.id.linearSummaryComments)).getChildCount());
    }

    @Test
    public void shareOnFacebookInstagramAndAsText() {
        String id = ownerMakesBaul("Navidad", true, "publico");
        BaulActivity baul = watch(id);
        String[] options = {"Compartir en Facebook", "Compartir en Instagram", "Otros"};
        // The expected share link is built from the baul id.
        String link = "http://www.app-host.example/deeplink.php?idBaul=" + id;

        baul.findViewById(R.id.buttonShare).performClick();
        choose(options, 0);
        // The first option starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND intent
        // carrying the text and subject.
        Intent facebook = next(baul).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        assertEquals("Navidad", facebook.getStringExtra(Intent.EXTRA_SUBJECT));

        // Registers a share handler activity with an ACTION_SEND filter for images, so the package
        // manager resolves it when the second option looks it up.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.ShareHandler");
        shadowOf(baul.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType throws a checked exception for bad MIME types; it is turned into a test
            // failure.
            throw new AssertionError(e);
        }
        shadowOf(baul.getPackageManager()).addIntentFilterForActivity(instagram, filter);
        baul.findViewById(R.id.buttonShare).performClick();
        choose(options, 1);
        // The second option targets the registered component directly instead of opening a
        // chooser.
        Intent toInstagram = next(baul);
        assertEquals(instagram, toInstagram.getComponent());
        // The shared image is written to a file, which must have content.
        File image = new File(((Uri) toInstagram.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.length() > 0);

        baul.findViewById(R.id.buttonShare).performClick();
        choose(options, 2);
        // The third option's text is exactly the link, with nothing before it.
        Intent text = next(baul).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link, text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Navidad", text.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void ownerEditsAndDeletes() {
        String id = ownerMakesBaul("Mi viaje", true, "publico");
        // Both items belong to the owner, who stays signed in, so the options list holds the
        // owner's three entries.
        String phrase = ownerMakesPhrase("Carpe diem");
        String[] options = {"Editar...", "Eliminar", "Cancelar"};

        BaulActivity mine = open(id).get();
        viewed(mine);
        mine.onOptionsMenu(null);
        choose(options, 0);
        Intent edit = next(mine);
        assertStarted(CreateBaulActivity.class, edit);
        // type_action 1 and the baul id go to the create screen; the baul screen then finishes.
        assertEquals(1, edit.getIntExtra("type_action", 0));
        assertEquals(id, edit.getStringExtra("id_baul"));
        assertTrue(mine.isFinishing());

        BaulActivity myPhrase = open(phrase).get();
        viewed(myPhrase);
        myPhrase.onOptionsMenu(null);
        choose(options, 0);
        // For a phrase, the same edit choice opens the phrase editor instead.
        assertStarted(CreatePhraseActivity.class, next(myPhrase));

        // delete: "No" keeps it, "Si" deletes it on the server and closes the screen
        BaulActivity again = open(id).get();
        viewed(again);
        again.onOptionsMenu(null);
        choose(options, 1);
        // The negative button keeps the baul: the server still returns it with acceso 1.
        alert(again.getString(R.string.confirm_delete_baul)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, serverBaul(id, OWNER).optInt("acceso"));
        again.onOptionsMenu(null);
        choose(options, 1);
        alert(again.getString(R.string.confirm_delete_baul)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StubServer.waitFor(again::isFinishing);
        assertEquals("El Baúl fue eliminado exitosamente!", ShadowToast.getTextOfLatestToast());
        // After deleting, the server answers with an error for the same id.
        assertTrue(serverBaul(id, OWNER).has("error"));
    }

    /** The viewer opens the report screen from the options of a baul. */
    static ReportBaulActivity reportScreen(BaulActivity baul) {
        // As the viewer, the options list holds only a report entry and cancel.
        baul.onOptionsMenu(null);
        choose(new String[] {"Reportar...", "Cancelar"}, 0);
        Intent intent = next(baul);
        assertStarted(ReportBaulActivity.class, intent);
        return Robolectric.buildActivity(ReportBaulActivity.class, intent).setup().get();
    }

    @Test
    public void reportABaul() {
        String id = ownerMakesBaul("Fiesta", true, "publico");
        ReportBaulActivity report = reportScreen(watch(id));
        ((Spinner) report.findViewById(R.id.typeContentToReport)).setSelection(1);
        ((EditText) report.findViewById(R.id.editCommentReport)).setText("No es apropiado");

        report.onReport(null);
        StubServer.waitFor(report::isFinishing);
        assertEquals("Baúl reportado exitosamente", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportChecks_emptyCommentAndRepeatedReport() {
        String id = ownerMakesBaul("Paseo", true, "publico");
        ReportBaulActivity report = reportScreen(watch(id));
        EditText comment = (EditText) report.findViewById(R.id.editCommentReport);

        // A comment of spaces only is refused with an alert, which is then dismissed.
        comment.setText("   ");
        report.onReport(null);
        alert("Por favor ingrese el comentario del reporte").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A report sent directly through the service first makes the screen's attempt a repeat,
        // which is refused while the screen stays open.
        call(r -> WSSepya.getInstance().reportInapropiated(VIEWER, id, "Spam", "Primer reporte", r));
        comment.setText("Otra vez");
        report.onReport(null);
        alert("Ya se hizo un reporte a éste baúl");
        assertFalse(report.isFinishing());
    }

    @Test
    public void emptyCommentIsRefused() {
        String id = ownerMakesBaul("Playa", true, "publico");
        BaulActivity baul = watch(id);
        baul.findViewById(R.id.buttonBaulComments).performClick();
        baul.findViewById(R.id.textViewMore).performClick();
        SepyaDialogBaulActivity dialog = dialog(baul).get();

        ((EditText) dialog.findViewById(R.id.editTextComment)).setText("  ");
        dialog.addComment(null);
        alert("No has escrito nada para comentar");
        assertEquals(0, serverBaul(id, VIEWER).optJSONArray("comentarios").length());
    }

    @Test
    public void loadChecks_privateBaulAndBaulWithoutClips() throws Exception {
        String secret = ownerMakesBaul("Secreto", true, "privado");
        String empty = ownerMakesBaul("Vacío", false, "publico");
        // ownerMakesBaul left the owner signed in, so the viewer signs in again before opening.
        signIn(VIEWER, "Ana Pérez");

        BaulActivity denied = open(secret).get();
        // A private baul shows a no-access alert; accepting it closes the screen.
        alert(denied.getString(R.string.in_this_moment_you_have_not_access)).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        StubServer.waitFor(denied::isFinishing);

        BaulActivity noClips = open(empty).get();
        // A baul without clips shows an alert but keeps the screen open with its title and owner.
        alert("No se encontraron clips en este baúl");
        assertEquals("Vacío", text(noClips, R.id.titleActivityModule));
        assertEquals("Beto Ruiz", text(noClips, R.id.nameUserBaul));
        assertFalse(noClips.isFinishing());

        // a sound file the player cannot read (create gives no player) still paints the clips
        String mute = ownerMakesBaul("Sin sonido", true, "publico");
        // ownerMakesBaul signed in the owner again, so the viewer is signed back in.
        signIn(VIEWER, "Ana Pérez");
        // Builds the data source for the path the player downloads this baul's sound to, so the
        // provider below can tell it apart.
        DataSource unreadable = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(SepyaPlayerView
                .getPathAudioDownloded(RuntimeEnvironment.getApplication(), serverBaul(mute, VIEWER).getString("url_sonido"))));
        // Returning no media info makes only that source unplayable; every other source keeps the
        // 60 s info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(unreadable) ? null : new ShadowMediaPlayer.MediaInfo(60000, 0));
        BaulActivity noSound = open(mute).get();
        viewed(noSound);
        // The two clips and the credits clip are still shown without a working sound.
        assertEquals(3, noSound.getPlayer().getClipsShow().size());
    }

    @Test
    public void baulLinkOpenedBySignedInPerson() {
        String id = ownerMakesBaul("Enlace", true, "publico");
        signIn(VIEWER, "Ana Pérez");
        // Clearing the app singleton makes the screen rebuild the signed-in user itself, which the
        // assertion on the user id checks.
        Sepya.setInstance(null);

        // The screen is opened by an ACTION_VIEW link carrying the id, not by the id extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(BaulActivity.getDeeplinkBaul(id)));
        ActivityController<BaulActivity> controller = Robolectric.buildActivity(BaulActivity.class, link).setup();
        BaulActivity baul = controller.get();
        viewed(baul);
        assertEquals(VIEWER, Sepya.getInstance().user.getId());
        assertEquals("Enlace", text(baul, R.id.titleActivityModule));
        assertEquals(VIEWER, baul.getBaul().getViews().get(0).getIdUser());

        // The up button on a screen opened from a link starts HomeActivity.
        baul.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertStarted(HomeActivity.class, next(baul));
    }
}

