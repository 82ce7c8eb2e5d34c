/*
 * Lets the user choose, preview and attach a sound to the baul given by the id_baul extra, using a
 * three-page ViewPager whose pages and tab buttons are kept in step through selectTab and the
 * onSelect handlers. Any page hands a chosen song to setCurrentSong, which rebuilds the single
 * MediaPlayer and refreshes the title and artist labels. onCreateBaul then branches on the song's
 * type. Type -1 goes straight to PrivacyBaulActivity, types 1 and 2 pass through the file steps
 * into updateSongBaul, and other types upload by id. The overridden finish releases the player and
 * deletes temporary files, so every exit route that calls finish cleans up first.
 */
package com.syderel.sepya;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syderel.logic.SongSepya;
import com.syderel.network.Services;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.utils.Util;
import com.syderel.views.AudioPageAdapter;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements each page fragment's interaction listener so those fragments can attach to it, and
 * OnPreparedListener for players that are started once prepared.
 */
public class AudioActivity extends SepyaActivity implements AudioAppFragment.OnFragmentInteractionListener, AudioMyMusicFragment.OnFragmentInteractionListener, AudioRecordFragment.OnFragmentInteractionListener, AudioArtistFragment.OnFragmentInteractionListener, MediaPlayer.OnPreparedListener {

    /**
     * Baul id from the id_baul extra; it is sent with the upload, and the next activities receive
     * it again through the intent extras.
     */
    private String idBaul = "";
    /**
     * Edit mode from type_baul_edit; only the value 1 makes onCreate read a preselected sound from
     * the extras.
     */
    private int typeEditBaul = 0;

    //Views
    private Button tabLibrary, tabMyMusic, tabRecord;
    private TextView txtTitleSong, txtArtistSong;
    private ImageView imagePauseOrPlay;

    //Adapters
    private AudioPageAdapter audioPageAdapter;

    //Players
    private MediaPlayer audioPlayer;

    //Params

    private int tabSelected = 0;

    private ViewPager viewPagerAudio;
    private SongSepya currentSong = null;
    /**
     * fileToSend is what updateSongBaul uploads for song types 1 and 2; fileTemp is the
     * external-storage copy made for type 1 and removed when the activity finishes.
     */
    private File fileToSend, fileTemp;

    private boolean wasCropped = false;

    /**
     * Stays null unless the intent carried url_sound in edit mode 1; AudioAppFragment reads it
     * through getUrlSound to decide whether to open the first album by itself.
     */
    private String urlSound = null;

    private String artistSound = null;
    /**
     * Default label used when no title extra is given; it is forwarded as the title extra to
     * PrivacyBaulActivity.
     */
    private String titleSound = "Canción actual";

    String workFolder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_audio);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(getString(R.string.add_music));

        txtTitleSong = (TextView) findViewById(R.id.titleSong);
        txtArtistSong = (TextView) findViewById(R.id.artistSong);

        // getExtras must not be null here, so the activity has to be started with at least id_baul
        // and type_baul_edit.
        idBaul = getIntent().getExtras().getString("id_baul");
        typeEditBaul = getIntent().getExtras().getInt("type_baul_edit");

        // In edit mode 1 with a url_sound extra, the existing sound's URL, artist and title
        // replace the defaults, so the preview and the forwarded extras describe that sound.
        if(getTypeEditBaul() == CreateBaulActivity.TYPE_EDIT_BAUL){
            if(getIntent().getExtras().containsKey("url_sound")){
                urlSound = getIntent().getExtras().getString("url_sound");
                artistSound = getIntent().getExtras().getString("artist");
                titleSound = getIntent().getExtras().getString("title");
                Log.d("contiene url activity", urlSound + "");
            }
        }

        viewPagerAudio = (ViewPager) findViewById(R.id.vpPagerAudio);
        audioPageAdapter = new AudioPageAdapter(getSupportFragmentManager());
        viewPagerAudio.setAdapter(audioPageAdapter);
        // A limit of 3 keeps all three pages alive, so each fragment's list and selection survive
        // swiping between tabs.
        viewPagerAudio.setOffscreenPageLimit(3);
        viewPagerAudio.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes go through selectTab so the highlighted tab button follows the visible
                // page.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLibrary = (Button) findViewById(R.id.buttonLibrary);
        tabMyMusic = (Button) findViewById(R.id.buttonMyMusic);
        tabRecord = (Button) findViewById(R.id.buttonRecord);

        imagePauseOrPlay = (ImageView) findViewById(R.id.imagePauseOrPlay);

        // The song is set only after the ViewPager and the play/pause image exist, because
        // setCurrentSong uses the adapter and the labels and starts loading the player.
        if(getTypeEditBaul() == CreateBaulActivity.TYPE_EDIT_BAUL){

            if (getIntent().getExtras().containsKey("url_sound")) {
                urlSound = getIntent().getExtras().getString("url_sound");
                Log.d("contiene url",urlSound+"");
                setCurrentSong(new SongSepya(titleSound, artistSound, urlSound));
            }
        }

        workFolder = getApplicationContext().getFilesDir().getAbsolutePath() + "/";
        Log.i("test", "workFolder (license and logs location) path: " + workFolder);
    }

    //UPDATE SOUND IN API AND NEXT STEP
    private void processAudio(SongSepya song) {
        if (song.getTypeSong() == 1) {
            createTempFileToCrop(new File(song.getUrl()));
        } else if (song.getTypeSong() == 2) {
            cropSong(new File(song.getUrl()), 100);
        } else {
            //PROCEED TO UPDATE BAUL SONG
            updateSongBaul();
        }
    }

    private void goToPrivacyBaul(String urlSound) {
        // finish runs first so the player is released and temp files deleted; the activity object
        // remains, so its intent extras can still be read below.
        finish();
        getSepyaApp().setRefreshFeeds(true);
        Intent privacyBaul = new Intent(this, PrivacyBaulActivity.class);
        privacyBaul.putExtra("id_baul", getIntent().getExtras().getString("id_baul"));
        privacyBaul.putExtra("type_baul_edit", getIntent().getExtras().getInt("type_baul_edit"));
        // This is the parameter, not the field: either the current song's own URL or the address
        // built from the upload response.
        privacyBaul.putExtra("url_sound", urlSound);
        privacyBaul.putExtra("artist", artistSound);
        privacyBaul.putExtra("title", titleSound);
        privacyBaul.putExtra("is_phrase", false);
        startActivity(privacyBaul);
    }

    public void onCreateBaul(View v) {
        // Until a song is chosen the button does nothing.
        if (currentSong == null) {
            return;
        }
        if (currentSong.getTypeSong() == -1) {
            goToPrivacyBaul(currentSong.getUrl());
        } else {
            processAudio(currentSong);
        }

    }

    /**
     * A background of 0 clears the resource, so exactly one tab shows a highlight after each
     * onSelect handler.
     */
    private void unSelectAllTabs() {
        tabLibrary.setBackgroundResource(0);
        tabMyMusic.setBackgroundResource(0);
        tabRecord.setBackgroundResource(0);
    }

    public void onSelectLibrary(View v) {
        // Moving the pager fires onPageSelected, which reaches this handler again through
        // selectTab; the second pass sets the same page and the same highlight.
        viewPagerAudio.setCurrentItem(0);
        unSelectAllTabs();
        tabLibrary.setBackgroundResource(R.drawable.type_select_baul_profile_left_2);

    }

    public void onSelectMyMusic(View v) {
        viewPagerAudio.setCurrentItem(1);
        unSelectAllTabs();
        tabMyMusic.setBackgroundResource(R.drawable.type_select_baul_profile_2);

    }

    public void onSelectRecord(View v) {
        viewPagerAudio.setCurrentItem(2);
        unSelectAllTabs();
        tabRecord.setBackgroundResource(R.drawable.type_select_baul_profile_right_2);
    }

    public void onPauseOrPlay(View v) {
        // With no player (nothing chosen, a remote URL that failed the availability check, or
        // after finalizeMediaPlayer) an error alert is shown instead.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                imagePauseOrPlay.setImageResource(R.drawable.sound_play_icon);
            } else {
                audioPlayer.seekTo(audioPlayer.getCurrentPosition());
                audioPlayer.start();
                imagePauseOrPlay.setImageResource(R.drawable.sound_pause_icon);
            }
        } else {
            AndroUI.getInstance().showAlertMessage(this, getString(R.string.error), getString(R.string.there_are_nothing_for_play));
        }
    }

    /**
     * Positions outside 0 to 2 change no tab but are still stored in tabSelected.
     */
    private void selectTab(int position) {
        if (position == 0) {
            onSelectLibrary(null);
        } else if (position == 1) {
            onSelectMyMusic(null);
        } else if (position == 2) {
            onSelectRecord(null);
        }
        tabSelected = position;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    public SongSepya getCurrentSong() {
        return currentSong;
    }

    /**
     * Passing null only clears the field; the existing player and the labels are left as they are.
     */
    public void setCurrentSong(SongSepya currentSong) {
        this.currentSong = currentSong;
        if (currentSong != null) {
            initilizeMediaPlayer(currentSong);
            if (audioPageAdapter != null) {
                // Passes the visible page index so the adapter can clear the selection held by the
                // other pages.
                audioPageAdapter.unSelectExcept(viewPagerAudio.getCurrentItem());
            }

            // Names that have a question mark where the accented letter of Grabación belongs are
            // shown with the accent restored, in both capitalisations.
            txtTitleSong.setText((currentSong.getName().replace("Grabaci?n", "Grabación")).replace("grabaci?n", "grabación"));
            txtArtistSong.setText(currentSong.getArtist());

        }

    }


    /**
     * Always releases the previous player first, then runs three steps through executeAsync: show
     * a loading dialog, create the player for the song's type, then configure and start it. When a
     * type 0 or -1 URL fails Services.isAvailable, no player is created, audioPlayer stays null
     * and the last step shows the error alert.
     */
    private void initilizeMediaPlayer(final SongSepya song) {

        finalizeMediaPlayer();

        AndroUI.getInstance().executeAsync(new Runnable() {
            @Override
            public void run() {
                AndroUI.getInstance().startProgressDialog(AudioActivity.this, getString(R.string.loading), getString(R.string.gettting_buffer));
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (song.getTypeSong() == 0 || song.getTypeSong() == -1) {
                    // Remote songs (types 0 and -1) have their URL passed through
                    // Util.getUrlFileUTF8 and are checked with Services.isAvailable before a
                    // player is made.
                    String urlSong = Util.getUrlFileUTF8(song.getUrl());
                    if (Services.isAvailable(urlSong)) {

                        audioPlayer = MediaPlayer.create(AudioActivity.this, Uri.parse(urlSong));
                        try {
                            // Waits 1500 ms after creating a remote player before the final step
                            // runs.
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (song.getTypeSong() == 1) {
                    // Types 1 and 2 are opened straight from their stored path.
                    audioPlayer = MediaPlayer.create(AudioActivity.this, Uri.parse(song.getUrl()));
                } else if (song.getTypeSong() == 2) {
                    audioPlayer = MediaPlayer.create(AudioActivity.this, Uri.parse(song.getUrl()));
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (audioPlayer != null) {
                    audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Looping keeps the preview repeating until it is paused or released.
                    audioPlayer.setLooping(true);
                }

                // A one-element array lets the anonymous listener flip the flag while the captured
                // local stays final.
                final boolean suficientBuffer[] = new boolean[]{false};

                //USE THIS FOR SONGS FROM SEPYA
                if (audioPlayer != null && !Util.getExtensionFile(song.getUrl()).equalsIgnoreCase(".wav") && song.getTypeSong() == 0) {
                    audioPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            if (!suficientBuffer[0]) {
                                // Acts on the first update above 10 percent: with updates at 4, 9,
                                // 12 and 30, playback starts once, at 12, and the flag makes later
                                // updates do nothing.
                                if (percent > 10) {
                                    Log.d("Percent buffer ", percent + "");
                                    AndroUI.getInstance().stopProgressDialog();
                                    suficientBuffer[0] = true;
                                    audioPlayer.start();
                                }
                            }
                        }
                    });
                } else {
                    //USE THIS FOR WAV AND LOCAL FILES
                    AndroUI.getInstance().stopProgressDialog();
                    if (audioPlayer != null) {
                        // The listener is registered and start is also called directly; onPrepared
                        // skips start when the player is already playing, so playback is not
                        // started twice.
                        audioPlayer.setOnPreparedListener(AudioActivity.this);
                        audioPlayer.start();
                    } else {
                        AndroUI.getInstance().showAlertMessage(AudioActivity.this, getString(R.string.error), getString(R.string.there_are_nothing_for_play));
                    }
                }
            }
        });

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d("On prepared", "Execiute");
        if (audioPlayer != null) {
            if (!audioPlayer.isPlaying()) {
                audioPlayer.start();
                imagePauseOrPlay.setImageResource(R.drawable.sound_pause_icon);
            }
        }
    }

    /**
     * Public and repeatable: after the first call audioPlayer is null, so later calls do nothing.
     */
    public void finalizeMediaPlayer() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Copies the source into a new file in the external storage root, named after the source with
     * spaces turned into underscores. On an IOException fileTemp is set back to null, so the last
     * step shows an error instead of uploading.
     */
    private void createTempFileToCrop(final File fileIn) {

        AndroUI.getInstance().executeAsync(new Runnable() {
            @Override
            public void run() {
                AndroUI.getInstance().startProgressDialog(AudioActivity.this, getString(R.string.creating), getString(R.string.creating_file_temp));
            }
        }, new Runnable() {
            @Override
            public void run() {
                String nameOut = Util.getNameFileWOExtension(fileIn);
                try {
                    // a new file of its own, so no file of the user's is overwritten and later deleted
                    fileTemp = File.createTempFile(nameOut.replace(" ", "_") + "_tmp", Util.getExtensionFile(fileIn), Environment.getExternalStorageDirectory());
                    Log.d("File absolute", fileTemp.getAbsolutePath());
                    Util.copy(fileIn, fileTemp);

                } catch (IOException e) {
                    e.printStackTrace();
                    fileTemp = null;
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                AndroUI.getInstance().stopProgressDialog();
                if (fileTemp != null) {
                    cropSong(fileTemp, 100);
                } else {
                    AndroUI.getInstance().showAlertMessage(AudioActivity.this, getString(R.string.error), getString(R.string.error_to_create_temp_file));
                }
            }
        });
    }

    /**
     * Sets the file that updateSongBaul uploads for types 1 and 2 and starts the upload; for type
     * 2 this is the user's own file, for type 1 the temporary copy.
     */
    private void cropSong(File file, int seconds) {
        int durationFile = Util.getDurationFile(this, file.getAbsolutePath());
        Log.d("Compare durations", "file:" + durationFile + " estimated to crop:" + seconds);

        fileToSend = file; //Only upload the audio without cropping it
        updateSongBaul();
    }

    @Override
    public void finish() {
        finalizeMediaPlayer();
        deleteTemporalFiles();
        super.finish();
    }


    /**
     * fileTemp is always removed when present; fileToSend only when wasCropped is set, since for
     * type 2 it is the user's original file.
     */
    private void deleteTemporalFiles() {
        if (fileTemp != null) {
            if (fileTemp.exists()) {
                fileTemp.delete();
            }
        }
        if (fileToSend != null) {

            if (wasCropped) {
                if (fileToSend.exists()) {
                    fileToSend.delete();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // backStep finishes this activity and opens CreateBaulActivity for editing before the
        // default back handling runs.
        backStep();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home/up button takes the same route as back; every item is reported as
                // handled by returning true.
                backStep();
                break;
        }

        return true;
    }

    /**
     * Pauses the preview, then uploads. Type 0 sends the song's id and no file, types 1 and 2 send
     * fileToSend and no id, and any other type sends neither. Name and artist are always sent and
     * reported to Flurry first. A JSON reply moves on to PrivacyBaulActivity with the returned
     * sonido path appended to the service base address; a reply without JSON is only logged.
     */
    private void updateSongBaul() {
        String idSound = null;
        File fileAudio = null;
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
        }
        if (currentSong.getTypeSong() == 0) {
            idSound = currentSong.getId();
        }

        if (currentSong.getTypeSong() == 1 || currentSong.getTypeSong() == 2) {
            fileAudio = fileToSend;
        }

        registerSongFlurry(currentSong.getName(), currentSong.getArtist());

        WSSepya.getInstance().updateSongBaul(idBaul, currentSong.getTypeAudio(), idSound, fileAudio, currentSong.getName(), currentSong.getArtist(), new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(AudioActivity.this, getString(R.string.loading), getString(R.string.updating_audio));
            }

            @Override
            public void onSuccess(WebObject response) {
                Log.d("Success audio", response.getData());
                if (response.getJSONObject() != null) {
                    goToPrivacyBaul("http://services.example/" + response.getJSONObject().optString("sonido"));
                }else{
                    Log.d("Error to ", "Gotoprivacybaul");
                }
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(AudioActivity.this, "Error", "Error al actualizar el audio del baúl.");
            }

            @Override
            public void onFinish(WebObject response) {
                // Closing the dialog is left to onFinish rather than to onSuccess or onFailure.
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    /**
     * type_action 1 with the same id_baul reopens CreateBaulActivity for this baul.
     */
    private void goToEditBaul() {
        Intent intentEdit = new Intent(this, CreateBaulActivity.class);
        intentEdit.putExtra("type_action", CreateBaulActivity.TYPE_EDIT_BAUL);
        intentEdit.putExtra("id_baul", getIntent().getExtras().getString("id_baul"));
        startActivity(intentEdit);
    }

    private void backStep() {
        finish();
        goToEditBaul();
    }

    public int getTypeEditBaul() {
        return typeEditBaul;
    }

    /**
     * Read by AudioAppFragment after the albums load.
     */
    public String getUrlSound() {
        return urlSound;
    }

    @Override
    protected void onPause() {
        // Pauses rather than releases, so onPauseOrPlay can resume the preview from the same
        // position.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
        }
        // The timed Flurry event begun in onResume is ended here, so each event spans one stay on
        // screen.
        FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_AUDIO);
        super.onPause();
    }

    public void testCompression(){

    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_AUDIO, true);
    }

    /**
     * Reports the uploaded song's name and artist under the keys name and artist_album.
     */
    private void registerSongFlurry(String nameSong, String nameArtist){
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("name", nameSong);
        articleParams.put("artist_album", nameArtist);
        FlurryAgent.logEvent(SepyaApp.FLURRY_USED_SONG, articleParams);
    }
}
