package com.syderel.sepya;

import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Consumer;

/**
 * Shared test helpers: sign in as a person, and make data on the stub server through the app's own WSSepya (as
 * that person would). Needs a StubServer rule in the test class.
 */
public class TestApp {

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

    /** Logs the person in to the server (getUsuario.php, which registers a new id); the login JSON. */
    public static JSONObject register(String id, String name) {
        return call(r -> WSSepya.getInstance().loginSepya(id, name, id + "@example.com", "", r)).getJSONObject();
    }

    /**
     * Signs in as the person, as SplashActivity does once Facebook answers: the Facebook session (stand-in), the
     * server login and a fresh Sepya with the person as its user.
     */
    public static void signIn(String id, String name) {
        System.setProperty("sepya.fb.id", id);
        System.setProperty("sepya.fb.name", name);
        AccessToken.setCurrentAccessToken(new AccessToken(id, id));
        Profile.setCurrentProfile(new Profile(id, name));
        JSONObject user = register(id, name);
        Sepya.setInstance(null);
        Sepya.getInstance().createUser(user);
    }

    /** A public baul of the owner with the given title and one image clip; its id. */
    public static String makeBaul(String owner, String title) {
        String id = call(r -> WSSepya.getInstance().createBaul(owner, title, r)).getJSONObject().optString("id_baul");
        WSSepya.getInstance().uploadClipSync(id, 0, "imagen", "http://services.example/fotos/Familia/casa.jpg");
        publish(id);
        return id;
    }

    /** A public phrase of the owner with the given text; its id. */
    public static String makePhrase(String owner, String text) {
        Bitmap image = Bitmap.createBitmap(20, 14, Bitmap.Config.ARGB_8888);
        String id = WSSepya.getInstance().createPhrase(image, image, text, owner).getJSONObject().optString("id_baul");
        publish(id);
        return id;
    }

    /**
     * Ends the app's process after a test (call it in @After): Parse keeps its setup in static fields that a real
     * process loses, and SepyaApp.onCreate of the next test would find them set. Its offline queue (started by a
     * push subscription) is dropped unclosed: closing it fails here.
     */
    public static void endProcess() throws Exception {
        Class<?> parse = Class.forName("com.parse.Parse");
        Field queue = parse.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Method destroy = parse.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    private static void publish(String id) {
        call(r -> WSSepya.getInstance().editPrivacityBaul(id, "publico", "", r));
    }
}
