package com.syderel.sepya;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: people sign in and make their data through the app's own WSSepya against the stub server
 * (as they would from their own phones), and the screens' views are read and tapped. As a JUnit rule
 * (@Rule public TestApp app = new TestApp(); in every class that starts the app) each test begins with the static
 * state a new process of the app has, and the app's process ends after it. Needs a StubServer rule in the class.
 */
public class TestApp extends ExternalResource {

    /** A new process: nobody signed in to Facebook or the app, Home on its first tab, no search yet. */
    @Override
    protected void before() {
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(null, null);
        Sepya.setInstance(null);
        HomeActivity.selectedTab = 0;
        SearchActivity.searchQuery = "";
    }

    @Override
    protected void after() {
        endProcess();
    }

    /**
     * Ends the app's process after a test. The requests still under way finish first, so that their answers die
     * with this test's main looper (Robolectric empties it) instead of landing in the next test. Parse keeps its
     * setup in static fields that a real process loses, and SepyaApp.onCreate of the next test (of any class, in
     * this JVM) would find them set ("ParsePlugins is already initialized"). Its offline queue (started by a push
     * subscription) is dropped unclosed: closing it fails here.
     */
    static void endProcess() {
        try {
            ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            long end = System.currentTimeMillis() + 20000;
            while ((requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            Class<?> parse = Class.forName("com.parse.Parse");
            Field queue = parse.getDeclaredField("eventuallyQueue");
            queue.setAccessible(true);
            queue.set(null, null);
            Method destroy = parse.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs one WSSepya request, given the callback it answers, and waits for the answer. */
    public static WebObject call(Consumer<WebResponsable> request) {
        final WebObject[] answer = new WebObject[1];
        request.accept(new WebResponsable() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(WebObject response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(WebObject response) {
                answer[0] = response;
            }

            @Override
            public void onFinish(WebObject response) {
            }
        });
        StubServer.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** The person logs in to the server as the login screen does (getUsuario.php registers a new id); the JSON. */
    public static JSONObject login(String id, String name) {
        WebObject user = call(r -> WSSepya.getInstance().loginSepya(id, name, id + "@example.com",
                "http://graph.facebook.com/" + id + "/picture?width=400&height=400", r));
        assertTrue(user.isOK());
        return user.getJSONObject();
    }

    /** The person signs in on their own phone once (the server learns them); their id. */
    public static String register(String id, String name) {
        login(id, name);
        return id;
    }

    /**
     * The person signs in on this phone, as SplashActivity does once Facebook answers: Facebook (stand-in), the
     * server login and a fresh Sepya with the person as its user; their id.
     */
    public static String signIn(String id, String name) {
        System.setProperty("sepya.fb.id", id);
        System.setProperty("sepya.fb.name", name);
        System.setProperty("sepya.fb.email", id + "@example.com");
        LoginManager.getInstance().logInWithReadPermissions(null, Arrays.asList("public_profile", "email"));
        JSONObject user = login(id, name);
        Sepya.setInstance(null);
        Sepya.getInstance().createUser(user);
        return id;
    }

    /** A baul with one text clip (its title), published with the privacy ("publico"/"privado") and people ("id1|id2"). */
    public static String makeBaul(String owner, String title, String privacy, String sharedWith) {
        return makeBaul(owner, title, privacy, sharedWith,
                id -> assertTrue(WSSepya.getInstance().uploadClipSync(id, 0, "texto", "2|" + title).isOK()));
    }

    /** A baul whose clips (and song) `content` uploads, given its id, then published as above; its id. */
    public static String makeBaul(String owner, String title, String privacy, String sharedWith,
                                  Consumer<String> content) {
        String id = call(r -> WSSepya.getInstance().createBaul(owner, title, r)).getJSONObject().optString("id_baul");
        content.accept(id);
        publish(id, privacy, sharedWith);
        return id;
    }

    /** A phrase (its picture with and without the text) published with the given privacy and people; its id. */
    public static String makePhrase(String owner, String text, String privacy, String sharedWith) {
        Bitmap clean = Bitmap.createBitmap(100, 70, Bitmap.Config.ARGB_8888);
        Bitmap withText = Bitmap.createBitmap(100, 70, Bitmap.Config.ARGB_8888);
        String id = call(r -> WSSepya.getInstance().createPhraseAsync(withText, clean, text, owner, r))
                .getJSONObject().optString("id_baul");
        publish(id, privacy, sharedWith);
        return id;
    }

    private static void publish(String id, String privacy, String sharedWith) {
        assertTrue(call(r -> WSSepya.getInstance().editPrivacityBaul(id, privacy, sharedWith, r)).isOK());
    }

    public static <A extends Activity> A open(Class<A> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The intent starts that screen. */
    public static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The next screen the activity starts, once it has started one. */
    public static Intent next(Activity activity) {
        final Intent[] started = new Intent[1];
        StubServer.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The row the list shows at a position (laid out by the list itself). */
    public static View row(ListView list, int position) {
        StubServer.waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** Waits for a showing alert with this message (or these list items, when message is null). */
    public static AlertDialog alert(String message, String... items) {
        AlertDialog[] found = new AlertDialog[1];
        StubServer.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && (message != null
                        ? message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))
                        : ((AlertDialog) d).getListView() != null && List.of(items).equals(
                        List.of(shadowOf((AlertDialog) d).getItems()).stream().map(String::valueOf).toList()))) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Photos on the device: files in DCIM (copies of a stub photo), inserted into the MediaStore in this order (the
     * last is the newest, row id n for the n-th); the files.
     */
    public static File[] putInGallery(String... names) throws IOException {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DeviceMediaStore());
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File[] photos = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            photos[i] = new File(dcim, names[i]);
            Files.copy(Paths.get("stubs/data/photos/Vacaciones/playa.jpg"), photos[i].toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, photos[i].getAbsolutePath());
            values.put(MediaStore.Images.Media.DATE_ADDED, i);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return photos;
    }

    /**
     * Stands in for the device's MediaStore (Robolectric has none): the image rows inserted, newest first, or the one
     * row a Uri ending in its id names.
     */
    public static class DeviceMediaStore extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String last = uri.getLastPathSegment();
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (last.matches("\\d+") && Integer.parseInt(last) != i + 1) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = projection[c].equals(MediaStore.Images.Media._ID) ? i + 1 : rows.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
