/*
 * Application class that holds process-wide state for the whole app. In onCreate it registers
 * itself for every activity's lifecycle callbacks, initializes Parse and saves this device's
 * installation in the background. Through those callbacks it writes the Sepya singleton into each
 * saved-instance Bundle under "sepya_status" and restores it when an activity is recreated. It
 * also tracks the resumed HomeActivity, the last other resumed activity and whether home is in
 * front, which SepyaBroadcastReceiver uses to route an opened push. The boolean flags and static
 * constants are shared values that other screens read and set.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.syderel.logic.Sepya;
import com.parse.Parse;
import com.parse.ParseInstallation;

public class SepyaApp extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Prefix of the recording files named by getNameFileRecordWav.
     */
    public static final String NAME_FILE_RECORD = "sepya_record";
    /**
     * Built once when the class loads, from the external storage directory at that moment.
     */
    public static final String AUDIO_FILE_RECORD_PCM = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sepya_record.pcm";

    private static final String AUDIO_FILE_RECORD_WAV = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sepya_record.wav";

    //Flurry events Activities
    public static String FLURRY_SEPYA_FEED                  = "Sepya_Feed";
    public static String FLURRY_SEPYA_WHATS                 = "Sepya_Whatshot";
    public static String FLURRY_SEPYA_NOTIFICATIONS         = "Sepya_Notifications";
    public static String FLURRY_SEPYA_INFORMATION           = "Sepya_Information";
    public static String FLURRY_SEPYA_PROFILE_MINE          = "Sepya_Profile_Mine";
    public static String FLURRY_SEPYA_PROFILE_ANOTHER       = "Sepya_Profile_Another";
    public static String FLURRY_SEPYA_DETAIL_BAUL           = "Sepya_Detail_Baul";
    public static String FLURRY_SEPYA_CREATE_BAUL           = "Sepya_Create_Baul";
    public static String FLURRY_SEPYA_EDIT_BAUL             = "Sepya_Edit_Baul";
    public static String FLURRY_SEPYA_CREATE_PHRASE         = "Sepya_Create_Phrase";
    public static String FLURRY_SEPYA_EDIT_PHRASE           = "Sepya_Edit_Phrase";
    public static String FLURRY_SEPYA_PRIVACITY_BAUL        = "Sepya_Privacy_Baul";
    public static String FLURRY_SEPYA_REPORT_BAUL           = "Sepya_Report_Baul";
    public static String FLURRY_SEPYA_SEARCH                = "Sepya_Search";
    public static String FLURRY_SEPYA_ABOUT                 = "Sepya_About";
    public static String FLURRY_SEPYA_TERMS                 = "Sepya_Terms";
    public static String FLURRY_SEPYA_PRIVACY               = "Sepya_Privacy";

    //Flurry events Actions
    public static String FLURRY_SEPYA_GALLERY               = "Sepya_Baul_Gallery";
    public static String FLURRY_SEPYA_FACEBOOK              = "Sepya_Baul_Facebook";
    public static String FLURRY_SEPYA_INSTAGRAM             = "Sepya_Baul_Instagram";
    public static String FLURRY_SEPYA_AUDIO                 = "Sepya_Baul_Audio";
    public static String FLURRY_SEPYA_TEXT                  = "Sepya_Baul_Text";

    //Flurry events Songs
    public static String FLURRY_USED_SONG                   = "Sepya_Used_Song";



    /**
     * Last resumed activity that is not a HomeActivity; only ever assigned non-null values here,
     * so once set, isStarted stays true for the rest of the process.
     */
    private Activity activityResumed = null;

    private HomeActivity homeActivity;
    /**
     * True only while a HomeActivity is resumed.
     */
    private boolean inForeground;
    private boolean toNotifications = false;

    private boolean refreshFeeds = false;
    private boolean refreshMyProfile = false;

    public SepyaApp() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here makes the callbacks below run for every activity in the app.
        registerActivityLifecycleCallbacks(this);
        // Initialize the Parse SDK.
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        // Register this device installation.
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A failed read or cast is printed and leaves the current singleton unchanged.
            try {
                Sepya sepya = (Sepya) savedInstanceState.getSerializable("sepya_status");
                Sepya.setInstance(sepya);
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Example: resuming SearchActivity sets the flag to false and stores it in
        // activityResumed; resuming HomeActivity sets the flag to true and replaces homeActivity.
        inForeground = activity instanceof HomeActivity;
        if (activity instanceof HomeActivity){
            homeActivity = (HomeActivity)activity;
        } else {
            activityResumed = activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Any pause clears the flag, and only a HomeActivity resume sets it again.
        inForeground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        try {
            // Every activity's saved state carries the whole singleton, so whichever activity is
            // recreated first restores it.
            outState.putSerializable("sepya_status", Sepya.getInstance());
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public boolean isInForeground() {
        return inForeground;
    }

    public HomeActivity getHomeActivity() {
        return homeActivity;
    }

    public boolean isStarted() {
        // True once any activity has been resumed in this process.
        return homeActivity != null || activityResumed != null;
    }

    public void goToHome() {
        // Does nothing if only HomeActivity has been resumed so far.
        if (activityResumed != null) {
            Intent i = new Intent(this, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TASK with NEW_TASK starts HomeActivity as the root of a fresh task and drops
            // the activities above it; the recorded activity is then finished as well.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            activityResumed.startActivity(i);
            activityResumed.finish();
        }
    }

    public boolean isToNotifications() {
        return toNotifications;
    }

    /**
     * Set by the push receiver when a notification is opened; read elsewhere.
     */
    public void setToNotifications(boolean toNotifications) {
        this.toNotifications = toNotifications;
    }

    public boolean isRefreshFeeds() {
        return refreshFeeds;
    }

    public void setRefreshFeeds(boolean refreshFeeds) {
        this.refreshFeeds = refreshFeeds;
    }

    public boolean isRefreshMyProfile() {
        return refreshMyProfile;
    }

    public void setRefreshMyProfile(boolean refreshMyProfile) {
        this.refreshMyProfile = refreshMyProfile;
    }

    public static String getNameFileRecordWav() {
        // Each call yields a new path; at 1000 ms it ends in "/sepya_record1000.wav" under the
        // external storage root.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+NAME_FILE_RECORD+System.currentTimeMillis()+".wav";
        return path;
    }
}
