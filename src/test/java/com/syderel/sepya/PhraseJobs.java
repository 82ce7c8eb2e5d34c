/*
 * Drives the phrase editor from start to finish under Robolectric with native graphics, so images
 * are really encoded, decoded and measured. Each test opens CreatePhraseActivity in create mode
 * (type_action 0) or edit mode (1 plus id_baul). The test then plays the camera, gallery,
 * recommended-image and crop screens by writing image files and passing results back through
 * receiveResult. It follows the editor's intent to PrivacyBaulActivity and checks what the stub
 * server stored. Each source image is a single flat colour, so corner() and pure() can tell which
 * source a stored picture came from.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.syderel.network.WSSepya;
import com.syderel.views.PersonView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import static com.syderel.sepya.TestApp.alert;
import static com.syderel.sepya.TestApp.assertStarted;
import static com.syderel.sepya.TestApp.call;
import static com.syderel.sepya.TestApp.makePhrase;
import static com.syderel.sepya.TestApp.next;
import static com.syderel.sepya.TestApp.open;
import static com.syderel.sepya.TestApp.putInGallery;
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

/**
 * Issue 8: creating and editing a phrase (camera, gallery and recommended images, cropped 10:7) and the privacy step
 * that follows. The camera, gallery and crop apps are answered as those apps would answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhraseJobs {

    /**
     * The server is shared by the whole class, so each test uses its own range of person ids.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @Rule
    public TestApp app = new TestApp();

    /** J27 (create) and J29 (public): a camera photo, cropped, with the text, published with both images. */
    @Test
    public void createPhraseFromCameraPhotoAndPublishIt() throws Exception {
        String ana = signIn("8101", "Ana Foto");
        ActivityController<CreatePhraseActivity> controller = Robolectric.buildActivity(CreatePhraseActivity.class,
                new Intent().putExtra("type_action", 0)).setup();
        CreatePhraseActivity editor = controller.get();
        // Before any image is chosen, create only shows a toast and starts nothing.
        editor.onCreatePhrase(null);
        assertEquals("Debes seleccionar una imagen para continuar", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        editor.onSelectCamera(null);
        Intent camera = forResult(editor);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the output file, and the test writes a 1000x800 red photo there
        // as a camera app would.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo(shot, 1000, 800, Color.RED);
        // a camera app that also reports the file it saved
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // A successful camera result leads straight to the crop screen.
        Intent cropScreen = forResult(editor);
        // Android ends the editor while the crop screen is open and restores it for the result
        Bundle state = new Bundle();
        // Saving state before destroy and restoring it into a new editor built from the same
        // intent means the chosen photo must survive through the Bundle; the crop result then goes
        // to the new instance.
        controller.saveInstanceState(state).pause().stop().destroy();
        editor = Robolectric.buildActivity(CreatePhraseActivity.class, controller.getIntent()).setup(state).get();
        crop(cropScreen, editor, shot, Color.RED);

        ((EditText) editor.findViewById(R.id.editPhrase)).setText("Hola desde la playa");
        // Both the character counter and the preview text follow the edit field as it changes.
        assertEquals("181", text(editor, R.id.numCharsTitle));
        assertEquals("Hola desde la playa", text(editor, R.id.textPhrase));
        editor.onCreatePhrase(null);
        Intent toPrivacy = next(editor);
        assertTrue(editor.isFinishing());
        // type_baul_edit is 0 for a new phrase; the edit test expects 1.
        assertEquals(0, toPrivacy.getIntExtra("type_baul_edit", -1));
        assertTrue(toPrivacy.getBooleanExtra("is_phrase", false));
        String id = toPrivacy.getStringExtra("id_baul");
        JSONObject phrase = call(r -> WSSepya.getInstance().baulDetails(ana, id, r)).getJSONObject();
        assertEquals("Hola desde la playa", phrase.getString("texto"));
        // Both stored images, with and without the text, must keep the red source colour, read
        // back from the server's URLs.
        assertEquals(Color.RED, corner(phrase.getString("image_nontext")));
        assertEquals(Color.RED, corner(phrase.getString("image_text")));

        PrivacyBaulActivity privacy = open(PrivacyBaulActivity.class, toPrivacy);
        assertEquals("Tu frase ha sido guardada", ShadowToast.getTextOfLatestToast());
        // A new phrase opens with the switch checked, and saving it stores the value publico.
        assertTrue(((SwitchCompat) privacy.findViewById(R.id.switchPrivacity)).isChecked());
        privacy.findViewById(R.id.buttonSavePrivacy).performClick();
        assertEquals(id, next(privacy).getStringExtra("id_baul"));
        assertEquals("publico", call(r -> WSSepya.getInstance().getPrivacy(id, r)).getJSONObject().getString("privacidad"));
    }

    /** J27 (edit) and J29 (edit): a gallery photo replaces the picture; the privacy step shows the stored setting. */
    @Test
    public void editPhraseWithGalleryPhotoThenBackFromPrivacy() throws Exception {
        String ana = signIn("8201", "Ana Edita");
        String bruno = register("8202", "Bruno Edita");
        // The phrase starts private and shared with one other person, so the privacy step has
        // stored settings to show.
        String id = makePhrase(ana, "Texto viejo", "privado", bruno);
        CreatePhraseActivity editor = open(CreatePhraseActivity.class,
                new Intent().putExtra("type_action", 1).putExtra("id_baul", id));
        EditText text = (EditText) editor.findViewById(R.id.editPhrase);
        // The test waits for both the old text and the old picture, so the edits below are made
        // only after the stored phrase has been shown.
        StubServer.waitFor(() -> text.getText().toString().equals("Texto viejo") && picture(editor) != null);
        assertEquals("Editar Frase", text(editor, R.id.titleActivityModule));

        // The gallery file is already 700x490, which is 10:7.
        File taken = putInGallery("jardin.jpg")[0];
        photo(taken, 700, 490, Color.BLUE);
        editor.onSelectGalery(null);
        Intent pick = forResult(editor);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a content URI, and crop() then checks that the crop screen
        // received that image's file path.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        crop(forResult(editor), editor, taken, Color.BLUE);
        text.setText("Texto nuevo");
        editor.onCreatePhrase(null);
        Intent toPrivacy = next(editor);
        // In edit mode the same id is passed on with type_baul_edit 1.
        assertEquals(1, toPrivacy.getIntExtra("type_baul_edit", -1));
        assertEquals(id, toPrivacy.getStringExtra("id_baul"));
        JSONObject phrase = call(r -> WSSepya.getInstance().baulDetails(ana, id, r)).getJSONObject();
        assertEquals("Texto nuevo", phrase.getString("texto"));
        assertEquals(Color.BLUE, corner(phrase.getString("image_nontext")));
        assertEquals(Color.BLUE, corner(phrase.getString("image_text")));

        PrivacyBaulActivity privacy = open(PrivacyBaulActivity.class, toPrivacy);
        ListView people = (ListView) privacy.findViewById(R.id.listViewPersons);
        StubServer.waitFor(() -> people.getAdapter() != null);
        // The switch is off for a private phrase, and the person it was shared with appears
        // checked.
        assertFalse(((SwitchCompat) privacy.findViewById(R.id.switchPrivacity)).isChecked());
        PersonView shared = (PersonView) row(people, 0);
        assertEquals("Bruno Edita", shared.getPerson().getName());
        assertTrue(((CheckBox) shared.findViewById(R.id.checkBoxShared)).isChecked());
        // Going back from an edit returns to the editor in edit mode for the same id and finishes
        // the privacy screen.
        privacy.onBackPressed();
        Intent back = next(privacy);
        assertTrue(privacy.isFinishing());
        assertStarted(CreatePhraseActivity.class, back);
        assertEquals(1, back.getIntExtra("type_action", -1));
        assertEquals(id, back.getStringExtra("id_baul"));
    }

    /** J27 (recommended image) and J29 (private): shared with a person found by search, seen by them only. */
    @Test
    public void privatePhraseSharedWithFoundPersonIsSeenByThemOnly() throws Exception {
        String ana = signIn("8301", "Ana Comparte");
        String bruno = register("8302", "Bruno Amigo");
        String carla = register("8303", "Carla Extraña");
        CreatePhraseActivity editor = open(CreatePhraseActivity.class, new Intent().putExtra("type_action", 0));
        editor.onSelectRecommended(null);
        Intent toGallery = forResult(editor);
        Activity gallery = open(RecommendedGalleryActivity.class, toGallery);
        GridView grid = (GridView) gallery.findViewById(R.id.gridviewGallery);
        // The stub serves two recommended images; the test waits until both cells exist before
        // tapping the first one.
        StubServer.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity chosen = shadowOf(gallery);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, chosen.getResultCode());
        assertTrue(chosen.getResultIntent().getStringExtra("url_image_recommended").endsWith("/recomendados/01.jpg"));
        // The gallery's result is passed to the editor by hand; on this path no crop screen is
        // answered.
        shadowOf(editor).receiveResult(toGallery, chosen.getResultCode(), chosen.getResultIntent());
        StubServer.waitFor(() -> picture(editor) != null);
        ((EditText) editor.findViewById(R.id.editPhrase)).setText("Solo para Bruno");
        editor.onCreatePhrase(null);
        Intent toPrivacy = next(editor);
        String id = toPrivacy.getStringExtra("id_baul");

        PrivacyBaulActivity privacy = open(PrivacyBaulActivity.class, toPrivacy);
        privacy.findViewById(R.id.switchPrivacity).performClick();
        assertEquals(android.view.View.VISIBLE, privacy.findViewById(R.id.linearPrivacyBaul).getVisibility());
        EditText search = (EditText) privacy.findViewById(R.id.editSearchPeople);
        ListView people = (ListView) privacy.findViewById(R.id.listViewPersons);
        // A query of only blanks must leave the list without an adapter.
        search.setText("   ");
        privacy.onSearchPeople(null);
        StubServer.waitFor(() -> true);
        assertNull(people.getAdapter());
        // This query matches only one person, and tapping that row ticks its share box.
        search.setText("amigo");
        privacy.onSearchPeople(null);
        StubServer.waitFor(() -> people.getAdapter() != null);
        assertEquals(1, people.getAdapter().getCount());
        tapRow(people, 0);
        assertTrue(((CheckBox) row(people, 0).findViewById(R.id.checkBoxShared)).isChecked());
        // Saving a private phrase opens the item directly and stores exactly one shared person.
        privacy.findViewById(R.id.buttonSavePrivacy).performClick();
        Intent opened = next(privacy);
        assertStarted(BaulActivity.class, opened);
        assertEquals(id, opened.getStringExtra("id_baul"));
        JSONObject stored = call(r -> WSSepya.getInstance().getPrivacy(id, r)).getJSONObject();
        assertEquals("privado", stored.getString("privacidad"));
        JSONArray with = stored.getJSONArray("compartidos_user");
        assertEquals(1, with.length());
        assertEquals(bruno, with.getJSONObject(0).getString("id_usuario"));

        // Gives every data source a 1000 ms duration with no delay, because Robolectric's media
        // player needs this information before a source can be set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The person it was shared with sees the phrase text as the title, while the third person
        // gets the no-access alert.
        signIn(bruno, "Bruno Amigo");
        BaulActivity seen = open(BaulActivity.class, opened);
        StubServer.waitFor(() -> "Solo para Bruno".equals(text(seen, R.id.titleActivityModule)));
        signIn(carla, "Carla Extraña");
        open(BaulActivity.class, opened);
        alert("En este momento no tienes acceso a este baúl.");
    }

    /** The screen the activity started for a result (the camera, the gallery, the crop screen). */
    private static Intent forResult(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Both queues must hold the same intent, which shows the screen was started for a result;
        // each poll removes its entry, so the two stay in step.
        assertEquals(started, shadowOf(activity).getNextStartedActivityForResult().intent);
        return started;
    }

    /** What the phrase preview shows. */
    private static BitmapDrawable picture(Activity editor) {
        return (BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageToShow)).getDrawable();
    }

    /** Answers android-crop's screen as it would: the picture cut to 10:7 into the file it was given. */
    private static void crop(Intent crop, Activity editor, File source, int color) throws IOException {
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        assertEquals(source.getAbsolutePath(), crop.getData().getPath());
        assertEquals(10, crop.getIntExtra("aspect_x", 0));
        assertEquals(7, crop.getIntExtra("aspect_y", 0));
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // 700x490 keeps the 10:7 ratio (70 times 10 by 70 times 7), smaller than the 1000x800
        // camera shot.
        photo(new File(out.getPath()), 700, 490, color);
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        // A width of 700 and the matching corner colour show that the preview now holds the
        // cropped file and not the source.
        StubServer.waitFor(() -> picture(editor) != null && picture(editor).getBitmap().getWidth() == 700
                && pure(picture(editor).getBitmap().getPixel(2, 2)) == color);
        assertEquals(490, picture(editor).getBitmap().getHeight());
    }

    /** A photo as a camera or the gallery stores it. */
    private static void photo(File file, int width, int height, int color) throws IOException {
        // Creates any missing parent folders first so that opening the output stream works.
        file.getParentFile().mkdirs();
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 shifts colours slightly, which is why the checks read pixels
            // through pure().
            image.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** The colour near the top-left corner of a picture the server serves. */
    private static int corner(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // Reads pixel (2,2) of the image decoded from the server's URL.
            return pure(BitmapFactory.decodeStream(in).getPixel(2, 2));
        }
    }

    /** A JPEG's colour rounded to the nearest pure colour. */
    private static int pure(int pixel) {
        // Each channel is rounded at 128: a decoded (250, 3, 1) becomes (255, 0, 0), which is
        // Color.RED, and a channel of exactly 128 becomes 0.
        return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0,
                Color.blue(pixel) > 128 ? 255 : 0);
    }
}
