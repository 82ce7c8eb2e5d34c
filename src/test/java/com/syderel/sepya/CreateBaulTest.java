/*
 * Drives the baul editor, the clip picker, the sound screen and the privacy step under Robolectric
 * against one stub server shared by the class, then reads back what the server stored. Before each
 * test one user signs in and every media source reports 20 seconds. Screens are chained by their
 * intents: the next started intent of one activity is built into the next activity, through
 * openPicker or TestApp.next. clickCell waits for a picker grid to load before tapping, and
 * baulOnServer with clipUrls fetch the saved baul and check that its clip positions run 0, 1, 2 in
 * order.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syderel.network.WSSepya;
import com.syderel.logic.CellMedia;
import com.syderel.player.SepyaPlayerView;
import com.syderel.views.AlbumSongView;
import com.syderel.views.CellMediaView;
import com.syderel.views.FrameClipView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating and editing a baul: the editor (J28), the clip picker (J30), the sound step and the recording (J31),
 * through the app against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateBaulTest {

    /**
     * As a class rule the stub server is started once for all tests here, while the TestApp rule
     * is applied around each test.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @Rule
    public TestApp app = new TestApp();

    private static final String ME = "100001";
    private static final String PHOTO = "http://services.example/fotos/Familia/casa.jpg";

    @Before
    public void signIn() {
        // MediaInfo(20000, 0) makes every media source read as 20000 ms long with no preparation
        // delay, so players and durations work without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        TestApp.signIn(ME, "Ana Pérez");
    }

    /** J28: a title and three text clips, the middle one removed; create uploads the rest in timeline order. */
    @Test
    public void createBaulUploadsClipsInTimelineOrder() throws Exception {
        // type_action 0 opens the editor for a new baul; the edit test uses 1 together with an
        // id_baul.
        CreateBaulActivity create = Robolectric.buildActivity(CreateBaulActivity.class,
                new Intent().putExtra("type_action", 0)).setup().get();
        ((EditText) create.findViewById(R.id.editTitleBaul)).setText("Mi viaje");
        addText(create, "Uno", R.id.buttonBigText);
        addText(create, "Dos", R.id.buttonBigText);
        addText(create, "Tres", R.id.buttonBigText);
        LinearLayout timeLine = (LinearLayout) create.findViewById(R.id.timeLineBaul);
        assertEquals(3, timeLine.getChildCount());
        // Closing the middle frame drops "Dos"; "Uno" and "Tres" keep their order.
        timeLine.getChildAt(1).findViewById(R.id.buttonCloseFrame).performClick();
        assertEquals(2, create.countFrames());

        // By the time TestApp.next returns the sound screen's intent, the baul has been created
        // and its clips stored, so the server can be read at once.
        create.onNextStep(null);
        Intent audio = TestApp.next(create);
        TestApp.assertStarted(AudioActivity.class, audio);
        assertEquals(0, audio.getIntExtra("type_baul_edit", -1));
        JSONObject baul = baulOnServer(audio.getStringExtra("id_baul"));
        assertEquals("Mi viaje", baul.getString("titulo"));
        // Each text clip is stored as its size, a pipe and the text; the big text button gives
        // size 3.
        assertEquals(List.of("3|Uno", "3|Tres"), clipUrls(baul));
    }

    /** J28: editing loads the baul's clips from the server; a removed and an added clip are uploaded in order. */
    @Test
    public void editBaulLoadsClipsAndUploadsChangesInOrder() throws Exception {
        // The seeded clips sit at positions 0, 1 and 2: a size 2 text, a photo URL and a size 1
        // text.
        String idBaul = seedBaul("Cumpleaños", "2|Hola", PHOTO, "1|Adiós");
        CreateBaulActivity edit = Robolectric.buildActivity(CreateBaulActivity.class,
                new Intent().putExtra("type_action", 1).putExtra("id_baul", idBaul)).setup().get();
        // The clips load from the server after setup, so the test waits until all three frames
        // exist.
        StubServer.waitFor(() -> edit.countFrames() == 3);
        EditText title = (EditText) edit.findViewById(R.id.editTitleBaul);
        assertEquals("Cumpleaños", title.getText().toString());
        title.setText("Mi cumpleaños");
        LinearLayout timeLine = (LinearLayout) edit.findViewById(R.id.timeLineBaul);
        assertEquals("Hola", ((FrameClipView) timeLine.getChildAt(0)).getCellMedia().getTxtClip().getText());
        assertEquals(PHOTO, ((FrameClipView) timeLine.getChildAt(1)).getCellMedia().getUrlLocalServer());
        // Removing "Hola" and appending "Nuevo" must leave the photo, "Adiós" and "Nuevo" at
        // positions 0 to 2.
        timeLine.getChildAt(0).findViewById(R.id.buttonCloseFrame).performClick();
        addText(edit, "Nuevo", R.id.buttonBigText);

        edit.onNextStep(null);
        Intent audio = TestApp.next(edit);
        TestApp.assertStarted(AudioActivity.class, audio);
        assertEquals(1, audio.getIntExtra("type_baul_edit", -1));
        // The edit flow passes on the current sound's title, here that of the library sound
        // seedBaul set.
        assertEquals("Pulso corto", audio.getStringExtra("title"));
        JSONObject baul = baulOnServer(idBaul);
        assertEquals("Mi cumpleaños", baul.getString("titulo"));
        assertEquals(List.of(PHOTO, "1|Adiós", "3|Nuevo"), clipUrls(baul));
    }

    /**
     * J30: two photos of the gallery, a photo of my Facebook album and one of a friend's album, an Instagram photo and
     * texts in the three sizes go to the timeline in pick order and are uploaded so.
     */
    @Test
    public void pickClipsFromGalleryFacebookInstagramAndText() throws Exception {
        // A second user is registered so the friends' album page has someone to open.
        TestApp.register("100002", "Luis Gómez");
        TestApp.putInGallery("playa.jpg", "sol.jpg");
        CreateBaulActivity create = Robolectric.buildActivity(CreateBaulActivity.class,
                new Intent().putExtra("type_action", 0)).setup().get();
        ((EditText) create.findViewById(R.id.editTitleBaul)).setText("Todo");

        create.onSelectGallery(null);
        SepyaDialogMediaActivity picker = openPicker(create);
        // The add button stays off until a cell is selected.
        assertFalse(picker.findViewById(R.id.buttonAddViewPager).isEnabled());
        assertTrue(clickCell(picker, R.id.gridviewGalleryLocal, c -> c.getPathLocal() != null && c.getPathLocal().endsWith("sol.jpg"))
                .getCellMedia().isSelected());
        // The gallery photos are tapped sol first, then playa; both become the first two clips.
        clickCell(picker, R.id.gridviewGalleryLocal, c -> c.getPathLocal() != null && c.getPathLocal().endsWith("playa.jpg"));
        picker.findViewById(R.id.buttonAddViewPager).performClick();

        create.onSelectFacebook(null);
        picker = openPicker(create);
        // The social grid works like folders: an album opens its photos, TYPE_BACK goes up a
        // level, TYPE_FRIENDS lists friends and a friend opens their albums; each tap reloads the
        // grid, which clickCell waits for.
        clickCell(picker, R.id.gridviewGalleryFace, c -> "Vacaciones".equals(c.getNameAlbum()));
        clickCell(picker, R.id.gridviewGalleryFace, c -> c.isFacebook() && c.getUrlToUpload().endsWith("/playa.jpg"));
        clickCell(picker, R.id.gridviewGalleryFace, c -> c.getType() == CellMedia.TYPE_BACK);
        clickCell(picker, R.id.gridviewGalleryFace, c -> c.getType() == CellMedia.TYPE_FRIENDS);
        clickCell(picker, R.id.gridviewGalleryFace, c -> "Luis Gómez".equals(c.getNameFriend()));
        clickCell(picker, R.id.gridviewGalleryFace, c -> "Familia".equals(c.getNameAlbum()));
        clickCell(picker, R.id.gridviewGalleryFace, c -> c.isFacebook() && c.getUrlToUpload().endsWith("/jardin.jpg"));
        clickCell(picker, R.id.gridviewGalleryFace, c -> c.getType() == CellMedia.TYPE_BACK);
        GridView face = (GridView) picker.findViewById(R.id.gridviewGalleryFace);
        // The last item turning back into an album shows the back tap has reloaded the album list,
        // which then has 3 cells.
        StubServer.waitFor(() -> ((CellMedia) face.getAdapter().getItem(face.getAdapter().getCount() - 1)).getType()
                == CellMedia.TYPE_FACEBOOK_ALBUM);
        assertEquals(3, face.getAdapter().getCount());
        picker.findViewById(R.id.buttonAddViewPager).performClick();

        create.onSelectInstagram(null);
        picker = openPicker(create);
        // The user cell of the photo page carries the signed-in user's name.
        CellMediaView user = clickCell(picker, R.id.gridviewGalleryInst, c -> c.getType() == CellMedia.TYPE_INSTAGRAM_USER);
        assertEquals("Ana Pérez", ((TextView) user.findViewById(R.id.textCellMedia)).getText().toString());
        clickCell(picker, R.id.gridviewGalleryInst, c -> c.isInstgram() && c.getUrlToUpload().endsWith("/casa.jpg"));
        picker.findViewById(R.id.buttonAddViewPager).performClick();

        addText(create, "Hola", R.id.buttonSmallText);
        addText(create, "Qué tal", R.id.buttonMediumText);
        addText(create, "Adiós", R.id.buttonBigText);
        // 2 gallery photos, 2 album photos, 1 more photo and 3 texts make 8 frames.
        assertEquals(8, create.countFrames());

        create.onNextStep(null);
        List<String> urls = clipUrls(baulOnServer(TestApp.next(create).getStringExtra("id_baul")));
        // Local photos end up under the server's clip path, while remote photos keep the URL they
        // were picked with and texts keep their size payload.
        assertTrue(urls.get(0), urls.get(0).startsWith("http://services.example/clips/"));
        assertTrue(urls.get(1), urls.get(1).startsWith("http://services.example/clips/"));
        assertEquals(List.of("http://services.example/fotos/Vacaciones/playa.jpg",
                "http://services.example/fotos/Familia/jardin.jpg", "http://services.example/fotos/Familia/casa.jpg",
                "1|Hola", "2|Qué tal", "3|Adiós"), urls.subList(2, 8));
    }

    /** Checks of the picker: text of blanks leaves the add button off; with 15 clips chosen the 16th is refused. */
    @Test
    public void pickerRefusesEmptyTextAndSixteenthClip() throws Exception {
        // 16 photos, so one more than the limit of 15 can be tried.
        String[] photos = new String[16];
        for (int i = 0; i < photos.length; i++) {
            photos[i] = "foto" + i + ".jpg";
        }
        TestApp.putInGallery(photos);
        CreateBaulActivity create = Robolectric.buildActivity(CreateBaulActivity.class,
                new Intent().putExtra("type_action", 0)).setup().get();

        create.onSelectText(null);
        SepyaDialogMediaActivity picker = openPicker(create);
        EditText text = (EditText) picker.findViewById(R.id.editMessageClip);
        text.setText("Hola");
        assertTrue(picker.findViewById(R.id.buttonAddViewPager).isEnabled());
        // Text of blanks only counts as empty, so the button turns off again.
        text.setText("   ");
        assertFalse(picker.findViewById(R.id.buttonAddViewPager).isEnabled());
        // Backing out of the picker adds no frame.
        picker.onBackPressed();
        assertEquals(0, create.countFrames());

        create.onSelectGallery(null);
        picker = openPicker(create);
        for (int i = 0; i < 15; i++) {
            // Copied into a local so the lambda below can capture it.
            String name = photos[i];
            assertTrue(clickCell(picker, R.id.gridviewGalleryLocal, c -> c.isLocal() && c.getPathLocal().endsWith("/" + name))
                    .getCellMedia().isSelected());
        }
        // The 16th tap is refused with an alert and its cell stays unselected.
        CellMediaView sixteenth = clickCell(picker, R.id.gridviewGalleryLocal, c -> c.isLocal() && c.getPathLocal().endsWith("/foto15.jpg"));
        assertFalse(sixteenth.getCellMedia().isSelected());
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Solo se pueden agregar hasta 15 clips.", shadowOf(refused).getMessage().toString());
        picker.findViewById(R.id.buttonAddViewPager).performClick();
        assertEquals(15, create.countFrames());
        // With 15 frames already in the timeline, the editor opens no picker and shows a new alert
        // with the same message.
        create.onSelectText(null);
        assertNull(shadowOf(create).getNextStartedActivity());
        assertNotSame(refused, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Solo se pueden agregar hasta 15 clips.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // a picker brought back without its creator (the process was recreated) still selects and closes
        SepyaDialogMediaActivity.createActivity = null;
        // media_to_show 0 opens the local gallery page, the grid used just below.
        picker = Robolectric.buildActivity(SepyaDialogMediaActivity.class,
                new Intent(create, SepyaDialogMediaActivity.class).putExtra("media_to_show", 0)).setup().get();
        assertTrue(clickCell(picker, R.id.gridviewGalleryLocal, c -> c.isLocal() && c.getPathLocal().endsWith("/foto15.jpg"))
                .getCellMedia().isSelected());
        picker.findViewById(R.id.buttonAddViewPager).performClick();
        assertTrue(picker.isFinishing());
    }

    /** J31: a song of the app's library is previewed (then paused), chosen and stored as the baul's sound. */
    @Test
    public void chooseLibrarySoundAndGoOnToPrivacy() throws Exception {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every MediaPlayer created is recorded so the test can check that the latest one plays;
        // this list can be read while another thread appends to it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The baul is created straight through WSSepya, so the sound screen is tested without the
        // editor.
        String idBaul = TestApp.call(r -> WSSepya.getInstance().createBaul(ME, "Con música", r)).getJSONObject().getString("id_baul");
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class,
                new Intent().putExtra("id_baul", idBaul).putExtra("type_baul_edit", 0)).setup().get();
        // before a song is chosen the create button does nothing
        audio.onCreateBaul(null);
        assertNull(shadowOf(audio).getNextStartedActivity());
        ListView albums = (ListView) audio.findViewById(R.id.listViewAudioApp);
        // The app library shows two albums; the second, "Tonos", is built as a row view directly
        // from the adapter.
        StubServer.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);
        AlbumSongView tonos = (AlbumSongView) albums.getAdapter().getView(1, null, albums);
        assertEquals("Tonos", ((TextView) tonos.findViewById(R.id.nameAlbumArtist)).getText().toString());
        // Tapping the album's menu item shows its songs; the second song is "Mi 330".
        tonos.findViewById(R.id.itemSlideDownMenu).performClick();
        LinearLayout songs = (LinearLayout) tonos.findViewById(R.id.listSongsAlbum);
        assertEquals(View.VISIBLE, songs.getVisibility());
        songs.getChildAt(1).performClick();
        assertEquals("Mi 330", ((TextView) audio.findViewById(R.id.titleSong)).getText().toString());
        ImageView playOrPause = (ImageView) audio.findViewById(R.id.imagePauseOrPlay);
        // Choosing a song starts a preview, so the wait ends once the latest player is playing.
        StubServer.waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());
        audio.onPauseOrPlay(playOrPause);
        // Pausing swaps the button to the play icon.
        assertEquals(R.drawable.sound_play_icon, shadowOf(playOrPause.getDrawable()).getCreatedFromResId());

        audio.onCreateBaul(null);
        Intent privacy = TestApp.next(audio);
        TestApp.assertStarted(PrivacyBaulActivity.class, privacy);
        assertEquals(idBaul, privacy.getStringExtra("id_baul"));
        JSONObject baul = baulOnServer(idBaul);
        assertEquals("Mi 330", baul.getString("titulo_sonido"));
        // The privacy screen gets the same sound URL the server saved.
        assertEquals(baul.getString("url_sonido"), privacy.getStringExtra("url_sound"));
    }

    /**
     * J31 after J28: a new baul of two clips gets my recorded voice; on the privacy step it is saved and then opens and
     * plays its clips in timeline order with the recording.
     */
    @Test
    public void recordVoiceThenTheNewBaulPlaysWithIt() throws Exception {
        CreateBaulActivity create = Robolectric.buildActivity(CreateBaulActivity.class,
                new Intent().putExtra("type_action", 0)).setup().get();
        ((EditText) create.findViewById(R.id.editTitleBaul)).setText("Mi voz");
        addText(create, "Primero", R.id.buttonBigText);
        addText(create, "Segundo", R.id.buttonSmallText);
        create.onNextStep(null);
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, TestApp.next(create)).setup().get();
        String idBaul = audio.getIntent().getStringExtra("id_baul");

        // The recorder opens, and the microphone, the last child of the slider, is held down for
        // one real second and then released to record.
        audio.findViewById(R.id.buttonRecord).performClick();
        StubServer.waitFor(() -> true);
        ViewGroup slider = (ViewGroup) audio.findViewById(R.id.recordSliderView);
        View mic = slider.getChildAt(slider.getChildCount() - 1);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1000);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 0, 0));
        TextView title = (TextView) audio.findViewById(R.id.titleSong);
        // Processing is done once the title reads "Grabación".
        StubServer.waitFor(() -> title.getText().toString().equals("Grabación"));

        // a second screen, left while its song lists load and its recording is processed, is dropped
        ActivityController<AudioActivity> left = Robolectric.buildActivity(AudioActivity.class, audio.getIntent()).setup();
        left.get().findViewById(R.id.buttonRecord).performClick();
        StubServer.waitFor(() -> true);
        ViewGroup leftSlider = (ViewGroup) left.get().findViewById(R.id.recordSliderView);
        View leftMic = leftSlider.getChildAt(leftSlider.getChildCount() - 1);
        leftMic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(500);
        leftMic.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 0, 0, 0));
        Dialog processing = ShadowDialog.getLatestDialog();
        left.pause().stop().destroy();
        StubServer.waitFor(() -> !processing.isShowing());

        audio.onCreateBaul(null);
        PrivacyBaulActivity privacy = Robolectric.buildActivity(PrivacyBaulActivity.class, TestApp.next(audio)).setup().get();
        // The recording is stored as the baul's sound, a .wav file titled "Grabación".
        assertTrue(baulOnServer(idBaul).getString("url_sonido").endsWith(".wav"));
        assertEquals("Grabación", baulOnServer(idBaul).getString("titulo_sonido"));
        // Saving the privacy step opens the baul itself.
        privacy.findViewById(R.id.buttonSavePrivacy).performClick();
        Intent toBaul = TestApp.next(privacy);
        TestApp.assertStarted(BaulActivity.class, toBaul);

        BaulActivity baul = Robolectric.buildActivity(BaulActivity.class, toBaul).setup().get();
        SepyaPlayerView player = (SepyaPlayerView) baul.findViewById(R.id.playerSepyaSmall);
        // The player has loaded the clips and is running with the recording.
        StubServer.waitFor(() -> !player.getClipsShow().isEmpty() && player.isRunning());
        assertEquals("Primero", player.getClipsShow().get(0).getTxtClip().getText());
        assertEquals("Segundo", player.getClipsShow().get(1).getTxtClip().getText());
        assertTrue(player.getPathFileLocal().endsWith(".wav"));
        // A WAV header takes 44 bytes, so a longer file holds recorded audio.
        assertTrue(new File(player.getPathFileLocal()).length() > 44);
    }

    /** Opens the text page of the picker from the editor, types the text, picks the size and adds it. */
    private static void addText(CreateBaulActivity create, String text, int sizeButton) {
        create.onSelectText(null);
        SepyaDialogMediaActivity picker = openPicker(create);
        ((EditText) picker.findViewById(R.id.editMessageClip)).setText(text);
        picker.findViewById(sizeButton).performClick();
        picker.findViewById(R.id.buttonAddViewPager).performClick();
        // The picker finishing after the add is how the clip goes back to the editor.
        assertTrue(picker.isFinishing());
    }

    /** Taps the first cell of the picker's grid that matches, once the page shows one; returns its view. */
    private static CellMediaView clickCell(Activity picker, int gridId, Predicate<CellMedia> which) {
        GridView grid = (GridView) picker.findViewById(gridId);
        // A one-element array lets the lambda pass out the index it finds.
        final int[] position = {-1};
        StubServer.waitFor(() -> {
            ListAdapter adapter = grid.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (which.test((CellMedia) adapter.getItem(i))) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The cell view is built by the adapter itself and passed to performItemClick, so the
        // click handler gets a real CellMediaView whose selection the caller can check.
        View cell = grid.getAdapter().getView(position[0], null, grid);
        grid.performItemClick(cell, position[0], position[0]);
        // The condition is already true, so this call returns as soon as waitFor first checks it.
        StubServer.waitFor(() -> true);
        return (CellMediaView) cell;
    }

    private static SepyaDialogMediaActivity openPicker(Activity create) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call consumes
        // one started activity.
        Intent intent = shadowOf(create).getNextStartedActivity();
        TestApp.assertStarted(SepyaDialogMediaActivity.class, intent);
        SepyaDialogMediaActivity picker = Robolectric.buildActivity(SepyaDialogMediaActivity.class, intent).setup().get();
        StubServer.waitFor(() -> true);
        return picker;
    }

    /** A published baul of mine made earlier through the app's network class: title, clips (text payload or URL), library sound 1. */
    private static String seedBaul(String title, String... clips) {
        // makeBaul runs the callback with the new id; each clip is uploaded with its index as
        // position, as an image when it starts with "http", otherwise as text, and then library
        // sound "1" is set.
        return TestApp.makeBaul(ME, title, "publico", "", idBaul -> {
            for (int i = 0; i < clips.length; i++) {
                assertTrue(WSSepya.getInstance().uploadClipSync(idBaul, i, clips[i].startsWith("http") ? "imagen" : "texto",
                        clips[i]).isOK());
            }
            TestApp.call(r -> WSSepya.getInstance().updateSongBaul(idBaul, "0", "1", null, "", "", r));
        });
    }

    private static JSONObject baulOnServer(String idBaul) {
        // The details are read as the owner ME.
        return TestApp.call(r -> WSSepya.getInstance().baulDetails(ME, idBaul, r)).getJSONObject();
    }

    private static List<String> clipUrls(JSONObject baul) {
        // Every baul passed here must have clips, since the loop reads the array without a null
        // check.
        JSONArray clips = baul.optJSONArray("clips");
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < clips.length(); i++) {
            // Positions must run 0, 1, 2 in the order the server lists the clips, so the returned
            // list is in timeline order.
            assertEquals(i, clips.optJSONObject(i).optInt("posicion"));
            urls.add(clips.optJSONObject(i).optString("url"));
        }
        return urls;
    }
}
