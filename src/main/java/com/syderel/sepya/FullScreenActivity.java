/*
 * Plays a set of clips in an immersive full-screen window, starting from the playback state the
 * launching screen passes as intent extras: clips, step, running state, volume and song data. The
 * player is set up on the first global layout pass, when its size is known, and isReady keeps
 * later layout passes from setting it up again. When the device turns back to portrait, it hands
 * its current step and running state to BaulActivity's player after a one-second delay, then stops
 * its own player and finishes. BaulActivity.activityFullScreen is pointed at this instance on
 * creation.
 */
package com.syderel.sepya;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.syderel.logic.Clip;
import com.syderel.player.SepyaPlayerView;
import com.syderel.utils.AndroUI;

import java.util.ArrayList;

public class FullScreenActivity extends ActionBarActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Defaults only; every one of these is overwritten from intent extras in onCreate.
     */
    private ArrayList<Clip> clips;
    private int step = 0;
    private boolean isRunning = true;
    private float volume = 1.0f;
    private boolean isReady = false;
    private  String urlSong = "";
    private String artistSong = "";
    private String titleSong = "";
    private int typeSong = -1;


    private SepyaPlayerView player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static reference through which BaulActivity can reach this screen.
        BaulActivity.activityFullScreen = this;
        setContentView(R.layout.activity_full_screen);

        // Hides the status bar, keeps the screen on and requests sticky immersive mode with the
        // layout extended under the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

        /**
         * Get clips
         */
        clips = (ArrayList<Clip>) getIntent().getExtras().getSerializable("clips_show");

        /**
         * Step in on launch full screen mode
         */
        step = getIntent().getExtras().getInt("step");

        /**
         * If is running in on launch full screen mode
         */
        isRunning = getIntent().getExtras().getBoolean("is_running");

        /**
         * Volume in Background in on launch full screen mode
         */
        volume = getIntent().getExtras().getFloat("volume");

        // May be null or empty; onGlobalLayout then initializes the player without a song URL.
        urlSong = getIntent().getExtras().getString("urlSong");

        artistSong = getIntent().getExtras().getString("artist");

        titleSong = getIntent().getExtras().getString("title");

        typeSong = getIntent().getExtras().getInt("typeSong");

        player = (SepyaPlayerView)findViewById(R.id.playerSepyaFullScreen);
        // Setup is deferred to onGlobalLayout because the player's height has to be applied once
        // the view is laid out.
        ViewTreeObserver vto = player.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape needs no handling; only the return to portrait ends full-screen mode.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // BaulActivity is locked to portrait first; after 1000 ms it receives this player's
            // step and resumes playing if this one was running, then its orientation lock is
            // released to UNSPECIFIED.
            BaulActivity.baulActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Handler han = new Handler();
            han.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(BaulActivity.baulActivity != null) {
                        BaulActivity.baulActivity.getPlayer().setStep(player.getStep());
                        if(player.isRunning()) {
                            BaulActivity.baulActivity.getPlayer().play();
                        }
                        BaulActivity.baulActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                    // Runs even when BaulActivity is gone, so the full-screen player always stops
                    // and closes.
                    player.stop();
                    finish();
                }
            }, 1000l);

        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onGlobalLayout() {
        // The layout listener fires on every layout pass; isReady limits initialization, clip
        // setup and the initial play to the first one.
        if(!isReady){
            if(urlSong != null && !urlSong.isEmpty()){
                player.initialize(urlSong);
            }else{
                player.initialize();
            }
            player.setHeight(AndroUI.getPixelsHeight(this, 1.0f));
            // Clips, starting step and song data are applied before volume and play, so playback
            // starts at the passed step.
            player.setClipsShow(clips, step, urlSong, titleSong, artistSong, typeSong);
            player.setVolume(volume);
            if(isRunning)
                player.play();
            isReady = true;
        }
    }
}
