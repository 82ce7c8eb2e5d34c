/*
 * Facebook login screen. The button asks Facebook for the read permissions the app uses (profile,
 * email, photos and friends); a successful login goes on with SplashActivity.loginWithFacebook,
 * which logs in to the server and opens HomeActivity. The terms and privacy links open
 * TermsAndPrivacyActivity.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syderel.utils.AndroUI;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class LoginFacebookActivity extends Activity {

    /**
     * Carries the Facebook login result back to the callback registered in onCreate. It only works
     * because onActivityResult forwards every result to it.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_facebook);

        callbackManager = CallbackManager.Factory.create();
        // On success this screen stays open. loginSepya finishes it only after the server login
        // succeeds, so a server failure leaves the person here to try again.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                SplashActivity.loginWithFacebook(LoginFacebookActivity.this);
            }

            @Override
            public void onCancel() {
                // Cancel and error only show an alert; the person can tap the button again.
                AndroUI.getInstance().showAlertMessage(LoginFacebookActivity.this, "Facebook", "Inicio de sesión cancelado");
            }

            @Override
            public void onError(FacebookException error) {
                AndroUI.getInstance().showAlertMessage(LoginFacebookActivity.this, "Error de conexión", "Error al conectar con facebook");
            }
        });
    }

    public void loginFacebook(View button) {
        // These read permissions are all the login asks for. SplashActivity.loginWithFacebook then
        // requests id, name, link, picture and email.
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile", "email", "user_photos", "user_friends"));
    }

    public void goToTerms(View link) {
        Intent termsIntent = new Intent(this, TermsAndPrivacyActivity.class);
        // Both links open the same activity; only the "type_terms" extra differs.
        termsIntent.putExtra("type_terms", TermsAndPrivacyActivity.TYPE_TERMS);
        startActivity(termsIntent);
    }

    public void goToPrivacy(View link) {
        Intent privacyIntent = new Intent(this, TermsAndPrivacyActivity.class);
        privacyIntent.putExtra("type_terms", TermsAndPrivacyActivity.TYPE_PRIVACY);
        startActivity(privacyIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, none of the callbacks registered in onCreate would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
