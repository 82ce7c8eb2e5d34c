// Stand-in for the Facebook SDK 4.x class com.facebook.login.LoginManager: a login succeeds at once for the
// account that the system properties sepya.fb.id and sepya.fb.name name (this project signs in without Facebook).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The activity and permissions are ignored and success is posted at once, where the SDK opens
     * a login screen and reports the result through the registered CallbackManager.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String id = System.getProperty("sepya.fb.id", "100001");
        String name = System.getProperty("sepya.fb.name", "Ana P\u00e9rez");
        final AccessToken token = new AccessToken(id);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(id, name));
        final FacebookCallback<LoginResult> loginCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loginCallback != null) {
                    loginCallback.onSuccess(new LoginResult());
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
