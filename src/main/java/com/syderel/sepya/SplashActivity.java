/*
 * Launcher screen. initializeAppUtils sets up what every screen needs (the image loader and
 * AndroUI) and may run many times. With a Facebook session already present the person is logged in
 * to the server at once through loginWithFacebook, the sign-in chain that LoginFacebookActivity
 * shares; without one the login screen opens. Both paths finish this screen.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import org.json.JSONObject;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initializeAppUtils(getApplication());

        if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
            loginWithFacebook(this);
        } else {
            startActivity(new Intent(this, LoginFacebookActivity.class));
            finish();
        }
    }

    /**
     * Initializes the image loader (once; images are cached in memory and on disk) and AndroUI.
     */
    public static void initializeAppUtils(Application app) {
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(app)
                    .defaultDisplayImageOptions(options)
                    .build();
            ImageLoader.getInstance().init(config);
        }
        AndroUI.initialize(app);
    }

    /**
     * Starts the app again from this screen in a new task.
     */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Asks Facebook for the signed-in person's id, name, link, picture and email, then logs in
     * to the server with them. Needs a current access token.
     */
    public static void loginWithFacebook(final Activity activity) {
        AndroUI.getInstance().startProgressDialog(activity);

        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        AndroUI.getInstance().stopProgressDialog();

                        if (object != null) {
                            loginSepya(activity, object);
                        } else {
                            AndroUI.getInstance().showAlertMessage(activity, "Error de conexión", "Error al conectar con facebook");
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,picture,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Logs in with the Facebook id, name, email and a 400x400 picture URL. On success the user is
     * stored, the device joins the user's push channel and HomeActivity opens in a new task.
     */
    private static void loginSepya(final Activity activity, JSONObject responseFB) {
        final String idUser = responseFB.optString("id");
        String photo = "http://graph.facebook.com/" + idUser + "/picture?width=400&height=400";

        WSSepya.getInstance().loginSepya(idUser,
                responseFB.optString("name"),
                responseFB.optString("email"),
                photo, new WebResponsable() {
                    @Override
                    public void onPreExecute() {
                        AndroUI.getInstance().startProgressDialog(activity);
                    }

                    @Override
                    public void onSuccess(WebObject response) {
                        Sepya.getInstance().createUser(response.getJSONObject());

                        ParsePush.subscribeInBackground("user-" + idUser, new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
                                } else {
                                    Log.e("com.parse.push", "failed to subscribe for push", e);
                                }
                            }
                        });

                        Intent homeIntent = new Intent(activity, HomeActivity.class);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(homeIntent);
                        activity.finish();
                    }

                    @Override
                    public void onFailure(WebObject response) {
                        AndroUI.getInstance().showAlertStatusError(activity, response.getStatus(), false, "Usuario no encontrado");
                    }

                    @Override
                    public void onFinish(WebObject response) {
                        AndroUI.getInstance().stopProgressDialog();
                    }
                });
    }
}
