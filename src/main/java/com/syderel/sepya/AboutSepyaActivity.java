/*
 * Shows a short text about the app and the installed version. onResume starts a timed Flurry
 * event and onPause ends it; the home button closes the screen.
 */
package com.syderel.sepya;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class AboutSepyaActivity extends SepyaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_sepya);
        setTitle("Acerca de Sepya");

        // The installed versionName is read from the package info; if the lookup fails the view
        // keeps its layout text.
        TextView textVersion = (TextView) findViewById(R.id.textAboutVersion);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            textVersion.setText("versi\u00f3n: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up button closes the screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing true starts a timed event that the endTimedEvent call in onPause closes, so each
        // period on screen is timed separately.
        FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_ABOUT, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_ABOUT);
    }
}
