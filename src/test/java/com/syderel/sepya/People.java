package com.syderel.sepya;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Setup for the profile, search, phrase and privacy tests: people sign in and make their data through the app's
 * WSSepya against the stub server, as they would from their own phones.
 */
final class People {

    private People() {
    }

    /**
     * Ends the app's process after a test: Parse keeps its setup in static fields that a real process loses, and
     * SepyaApp.onCreate of the next test would find them set.
     */
    static void endProcess() throws Exception {
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }

    /** Runs one WSSepya request and waits for its answer. */
    static WebObject call(Consumer<WebResponsable> request) {
        final WebObject[] out = new WebObject[1];
        request.accept(new WebResponsable() {
            public void onPreExecute() {
            }

            public void onSuccess(WebObject response) {
                out[0] = response;
            }

            public void onFailure(WebObject response) {
                out[0] = response;
            }

            public void onFinish(WebObject response) {
            }
        });
        StubServer.waitFor(() -> out[0] != null);
        return out[0];
    }

    /** The person signs in on their own phone once (the server learns them), as the login screen does. */
    static String register(String id, String name) {
        login(id, name);
        return id;
    }

    private static JSONObject login(String id, String name) {
        WebObject user = call(r -> WSSepya.getInstance().loginSepya(id, name, id + "@example.com",
                "http://graph.facebook.com/" + id + "/picture?width=400&height=400", r));
        assertTrue(user.isOK());
        return user.getJSONObject();
    }

    /** The person signs in on this phone: Facebook, then the app's own login, as the login screen does. */
    static String signIn(String id, String name) {
        System.setProperty("sepya.fb.id", id);
        System.setProperty("sepya.fb.name", name);
        System.setProperty("sepya.fb.email", id + "@example.com");
        LoginManager.getInstance().logInWithReadPermissions(null, Arrays.asList("public_profile", "email"));
        Sepya.getInstance().createUser(login(id, name));
        return id;
    }

    /** A baul with one text clip, published with the given privacy ("publico"/"privado") and people ("id1|id2"). */
    static String publishBaul(String owner, String title, String privacy, String sharedWith) {
        JSONObject baul = call(r -> WSSepya.getInstance().createBaul(owner, title, r)).getJSONObject();
        String id = baul.optString("id_baul");
        assertTrue(WSSepya.getInstance().uploadClipSync(id, 0, "texto", "2|" + title).isOK());
        assertTrue(call(r -> WSSepya.getInstance().editPrivacityBaul(id, privacy, sharedWith, r)).isOK());
        return id;
    }

    /** A phrase (its picture with and without the text) published with the given privacy and people. */
    static String publishPhrase(String owner, String text, String privacy, String sharedWith) {
        Bitmap clean = Bitmap.createBitmap(100, 70, Bitmap.Config.ARGB_8888);
        Bitmap withText = Bitmap.createBitmap(100, 70, Bitmap.Config.ARGB_8888);
        String id = call(r -> WSSepya.getInstance().createPhraseAsync(withText, clean, text, owner, r))
                .getJSONObject().optString("id_baul");
        assertTrue(call(r -> WSSepya.getInstance().editPrivacityBaul(id, privacy, sharedWith, r)).isOK());
        return id;
    }

    static void follow(String who, String whom) {
        assertTrue(call(r -> WSSepya.getInstance().toggleFollowUser(who, whom, r)).isOK());
    }

    static <A extends Activity> A open(Class<A> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the activity starts, once it has started one. */
    static Intent next(Activity activity) {
        final Intent[] started = new Intent[1];
        StubServer.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The row the list shows at a position (laid out by the list itself). */
    static View row(ListView list, int position) {
        StubServer.waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image shows (siguiendo_btn / no_siguiendo_btn). */
    static int shown(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
