/*
 * Walks the app's start from SplashActivity through the login screen to Home in one test, building
 * each activity from the intent the previous one started, since Robolectric launches none itself.
 * It checks that the app user's id equals the sepya.fb.id property, with 100001 when it is unset.
 * Then it records Home's visible text and a full rendering. Native graphics mode lets the bitmap
 * hold real drawn pixels.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syderel.logic.Sepya;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher opens the login screen, the person signs in through the Facebook stand-in and lands on
 * Home. Writes what Home shows to target/sepya-start.txt and a picture of it to target/sepya-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SepyaStart {

    @ClassRule
    public static StubServer server = new StubServer();

    @Rule
    public TestApp app = new TestApp();

    @Test
    public void launchSignInAndLandOnHome() throws Exception {
        // setup takes the splash through its lifecycle; with nobody signed in, its first started
        // intent must go to the login screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        TestApp.assertStarted(LoginFacebookActivity.class, toLogin);

        Activity login = Robolectric.buildActivity(LoginFacebookActivity.class, toLogin).setup().get();
        // Tapping the Facebook button signs in and must start Home; next waits for that intent.
        login.findViewById(R.id.buttonLoginFacebook).performClick();
        Intent toHome = TestApp.next(login);
        TestApp.assertStarted(HomeActivity.class, toHome);
        assertEquals(System.getProperty("sepya.fb.id", "100001"), Sepya.getInstance().user.getId());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // One looper pass lets Home's first posted work run before its views are read.
        StubServer.waitFor(() -> true);
        View screen = home.getWindow().getDecorView();
        assertNotNull(home.findViewById(R.id.vpPager));

        StringBuilder text = new StringBuilder();
        collectText(screen, text);
        try (PrintWriter out = new PrintWriter("target/sepya-start.txt", "UTF-8")) {
            out.print(text);
        }
        // The window's views are measured and laid out at an exact 1080 by 1920 so that drawing
        // into a bitmap of the same size fills it.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream("target/sepya-start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void collectText(View view, StringBuilder text) {
        // A hidden view ends the walk for its whole subtree, and TextViews with empty text add no
        // line.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
