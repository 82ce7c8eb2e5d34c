/*
 * The baul editor: a title with a remaining-characters counter and a timeline of up to 15 clips
 * (FrameClipView, each with a close button). The source buttons open SepyaDialogMediaActivity,
 * which pushes the picked clips back through addClipToTimeLine; the camera cell of the gallery
 * page comes back here through openCamera. On next, a new baul is created (or an existing one is
 * updated), its clips are uploaded in timeline order on a worker thread, and AudioActivity opens
 * for the sound. In edit mode the baul is loaded first and its clips fill the timeline.
 */
package com.syderel.sepya;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syderel.logic.Baul;
import com.syderel.logic.CellMedia;
import com.syderel.logic.Clip;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.utils.YesNoDecisive;
import com.syderel.views.FrameClipView;
import com.facebook.Profile;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class CreateBaulActivity extends SepyaActivity {

    private static final int RESULT_LOAD_CAMERA = 1337;
    private static final int MAX_CHARS_TITLE = 200;
    /**
     * Most clips a baul can hold; the media picker applies the same cap.
     */
    static final int MAX_CLIPS = 15;
    /**
     * Longest side of the photos uploaded as files.
     */
    private static final int MAX_SIZE_PHOTO = 1024;

    /**
     * Values of the type_action extra; the chosen one goes on to AudioActivity as type_baul_edit.
     */
    public static final int TYPE_CREATE_BAUL = 0;
    public static final int TYPE_EDIT_BAUL = 1;

    private EditText editTitle;
    private TextView textNumChars;
    private LinearLayout timeLine;
    private int typeEditOrCreate = TYPE_CREATE_BAUL;
    /**
     * Empty until the baul exists on the server.
     */
    private String idBaul = "";
    /**
     * True when the clips on the server no longer match the timeline, so they must be sent again.
     */
    private boolean clipsModified = false;
    /**
     * The sound of the baul being edited, handed on to AudioActivity.
     */
    private String urlSound = "";
    private String artistSound = "";
    private String titleSound = "";
    /**
     * File the camera app is told to write; kept across recreation.
     */
    private String pathPhoto = "";
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_baul);
        setTitle("Crear Nuevo Baúl");
        editTitle = (EditText) findViewById(R.id.editTitleBaul);
        textNumChars = (TextView) findViewById(R.id.numCharsTitle);
        timeLine = (LinearLayout) findViewById(R.id.timeLineBaul);
        editTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int numChars = MAX_CHARS_TITLE - editTitle.getText().toString().length();
                textNumChars.setText(numChars + "");
            }
        });

        typeEditOrCreate = getIntent().getIntExtra("type_action", TYPE_CREATE_BAUL);
        if (typeEditOrCreate == TYPE_EDIT_BAUL) {
            setTitle("Editar Baúl");
            idBaul = getIntent().getStringExtra("id_baul");
        }

        if (savedInstanceState != null) {
            idBaul = savedInstanceState.getString("id_baul");
            clipsModified = savedInstanceState.getBoolean("clips_modified");
            urlSound = savedInstanceState.getString("url_sound");
            artistSound = savedInstanceState.getString("artist");
            titleSound = savedInstanceState.getString("title");
            pathPhoto = savedInstanceState.getString("path_photo");
            ArrayList<CellMedia> saved = (ArrayList<CellMedia>) savedInstanceState.getSerializable("timeline");
            if (saved != null) {
                for (CellMedia cellMedia : saved) {
                    addFrameView(cellMedia);
                }
            }
        } else if (typeEditOrCreate == TYPE_EDIT_BAUL) {
            callDetailsBaulServices(idBaul);
        }
    }

    /**
     * Loads the baul to edit; without its JSON an alert closes the screen.
     */
    public void callDetailsBaulServices(String idBaul) {
        WSSepya.getInstance().baulDetails(Profile.getCurrentProfile().getId(), idBaul, new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(CreateBaulActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                Log.d("Baul details", response.getData());
                JSONObject jo = response.getJSONObject();
                if (jo != null) {
                    paintBaul(new Baul(jo));
                } else {
                    showErrorAndClose();
                }
            }

            @Override
            public void onFailure(WebObject response) {
                showErrorAndClose();
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    private void showErrorAndClose() {
        AndroUI.getInstance().showAlertMessage(CreateBaulActivity.this, "Error", "Error al obtenerla información", new YesNoDecisive() {
            @Override
            public void actionYes() {
                finish();
            }

            @Override
            public void actionNo() {

            }
        });
    }

    /**
     * Puts the title and the clips of the baul into the screen; the clips on the server are
     * unchanged so far.
     */
    private void paintBaul(Baul baul) {
        urlSound = baul.getUrlSound();
        artistSound = baul.getSoundArtist();
        titleSound = baul.getSoundTitle();
        editTitle.setText(baul.getTitle());
        for (Clip clip : baul.getClips()) {
            addClipToTimeLine(new CellMedia(clip));
        }
        clipsModified = false;
    }

    public int countFrames() {
        return timeLine.getChildCount();
    }

    /**
     * The clips of the timeline's frames, in timeline order.
     */
    private ArrayList<CellMedia> timelineClips() {
        ArrayList<CellMedia> list = new ArrayList<>();
        for (int i = 0; i < timeLine.getChildCount(); i++) {
            list.add(((FrameClipView) timeLine.getChildAt(i)).getCellMedia());
        }
        return list;
    }

    /**
     * Appends a clip at the end of the timeline; beyond the cap it is left out.
     */
    public void addClipToTimeLine(CellMedia cellMedia) {
        if (countFrames() >= MAX_CLIPS) {
            return;
        }
        addFrameView(cellMedia);
        clipsModified = true;
    }

    private void addFrameView(CellMedia cellMedia) {
        final FrameClipView frame = new FrameClipView(this, cellMedia);
        frame.setOncloseButton(new Runnable() {
            @Override
            public void run() {
                if (timeLine.indexOfChild(frame) >= 0) {
                    timeLine.removeView(frame);
                    clipsModified = true;
                }
            }
        });
        timeLine.addView(frame);
    }

    private boolean checkTimeLineFull() {
        if (countFrames() >= MAX_CLIPS) {
            AndroUI.getInstance().showAlertMessage(this, "Clips", "Solo se pueden agregar hasta 15 clips.");
            return true;
        }
        return false;
    }

    public void onSelectGallery(View button) {
        openMediaPicker(0);
    }

    public void onSelectFacebook(View button) {
        openMediaPicker(1);
    }

    public void onSelectInstagram(View button) {
        openMediaPicker(2);
    }

    public void onSelectText(View button) {
        openMediaPicker(3);
    }

    /**
     * Opens the picker on one source: 0 gallery, 1 Facebook, 2 Instagram, 3 text. The picker adds
     * the clips straight to this screen.
     */
    private void openMediaPicker(int mediaToShow) {
        if (checkTimeLineFull()) {
            return;
        }
        SepyaDialogMediaActivity.createActivity = this;
        Intent intent = new Intent(this, SepyaDialogMediaActivity.class);
        intent.putExtra("media_to_show", mediaToShow);
        startActivity(intent);
    }

    /**
     * Takes a photo with the camera app; the photo is added to the timeline when it comes back.
     * Called by the camera cell of GalleryFragment.
     */
    public void openCamera() {
        if (checkTimeLineFull()) {
            return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File tempFile = new File(AndroUI.getGalleryPath() + "IMG_" + Calendar.getInstance().getTimeInMillis() + ".jpg");
        tempFile.getParentFile().mkdirs();
        pathPhoto = tempFile.getAbsolutePath();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(cameraIntent, RESULT_LOAD_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_CAMERA && resultCode == RESULT_OK) {
            File photo = new File(pathPhoto);
            if (photo.exists()) {
                addClipToTimeLine(new CellMedia(photo));
            }
        }
    }

    /**
     * Next: with a title and at least one clip, saves the baul and goes on to its sound.
     */
    public void onNextStep(View button) {
        String title = editTitle.getText().toString().trim();
        if (title.isEmpty()) {
            Toast.makeText(this, R.string.you_should_write_a_title_baul, Toast.LENGTH_SHORT).show();
        } else if (countFrames() == 0) {
            Toast.makeText(this, R.string.you_should_add_a_clip_baul, Toast.LENGTH_SHORT).show();
        } else if (idBaul == null || idBaul.isEmpty()) {
            callCreateBaul(title);
        } else {
            // Editing, or a new baul whose clips failed to upload before
            callUpdateBaul(title);
        }
    }

    private void callCreateBaul(String title) {
        WSSepya.getInstance().createBaul(Sepya.getInstance().user.getId(), title, new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(CreateBaulActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                Log.d("Response success", response.getData());
                JSONObject jo = response.getJSONObject();
                if (jo != null && jo.has("id_baul")) {
                    idBaul = jo.optString("id_baul");
                    clipsModified = true;
                    uploadClips();
                } else {
                    AndroUI.getInstance().showAlertMessage(CreateBaulActivity.this, getString(R.string.error), getString(R.string.error_to_create_baul));
                }
            }

            @Override
            public void onFailure(WebObject response) {
                Log.d("Response error", response.getData());
                AndroUI.getInstance().showAlertMessage(CreateBaulActivity.this, getString(R.string.error), getString(R.string.error_to_create_baul));
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    /**
     * Sends the title; when the clips changed the server drops them and they are uploaded again.
     */
    private void callUpdateBaul(String title) {
        WSSepya.getInstance().updateBaul(idBaul, title, clipsModified, new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(CreateBaulActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                Log.d("Response success", response.getData());
                if (clipsModified) {
                    uploadClips();
                } else {
                    goToAudio();
                }
            }

            @Override
            public void onFailure(WebObject response) {
                Log.d("Response error", response.getData());
                AndroUI.getInstance().showAlertMessage(CreateBaulActivity.this, getString(R.string.error), getString(R.string.error_to_update_baul));
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    /**
     * Uploads every clip of the timeline, positions 0 to n-1, one by one on a worker thread: photos
     * of the device as JPEG files, the others (Facebook, Instagram, server, text) by their URL or
     * text.
     */
    private void uploadClips() {
        final ArrayList<CellMedia> list = timelineClips();
        final String id = idBaul;
        AsyncTask<Void, Integer, Boolean> uploadAsync = new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar = new ProgressDialog(CreateBaulActivity.this);
                progressBar.setTitle(getString(R.string.uploading_baul));
                progressBar.setMessage(getString(R.string.uploading_clips_baul));
                progressBar.setMax(100);
                progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressBar.setIndeterminate(false);
                progressBar.setCancelable(false);
                progressBar.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                for (int position = 0; position < list.size(); position++) {
                    CellMedia cell = list.get(position);
                    WebObject response;
                    if (cell.isToUploadAsFile()) {
                        Bitmap bitmap = AndroUI.processPhoto(MAX_SIZE_PHOTO, MAX_SIZE_PHOTO, new File(cell.getPathLocal()));
                        if (bitmap == null) {
                            return false;
                        }
                        response = WSSepya.getInstance().uploadClipSync(bitmap, id, position, cell.getTypeServer());
                        bitmap.recycle();
                    } else {
                        response = WSSepya.getInstance().uploadClipSync(id, position, cell.getTypeServer(), cell.getUrlToUpload());
                    }
                    Log.d("Upload clip " + position, response.getStatus() + " " + response.getData());
                    if (!response.isOK()) {
                        return false;
                    }
                    publishProgress(((position + 1) * 100) / list.size());
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                progressBar.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Boolean uploaded) {
                super.onPostExecute(uploaded);
                progressBar.dismiss();
                if (uploaded) {
                    clipsModified = false;
                    goToAudio();
                } else {
                    AndroUI.getInstance().showAlertMessage(CreateBaulActivity.this, getString(R.string.error), getString(R.string.error_to_upload_clips_baul));
                }
            }
        };
        uploadAsync.execute();
    }

    /**
     * Closes this screen and opens the sound step; back from there reopens this screen in edit
     * mode.
     */
    private void goToAudio() {
        finish();
        getSepyaApp().setRefreshFeeds(true);
        Intent audio = new Intent(this, AudioActivity.class);
        audio.putExtra("id_baul", idBaul);
        audio.putExtra("type_baul_edit", typeEditOrCreate);
        if (typeEditOrCreate == TYPE_EDIT_BAUL && urlSound != null && !urlSound.isEmpty()) {
            audio.putExtra("url_sound", urlSound);
            audio.putExtra("artist", artistSound);
            audio.putExtra("title", titleSound);
        }
        startActivity(audio);
    }

    @Override
    public void finish() {
        SepyaDialogMediaActivity.createActivity = null;
        System.gc();
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (typeEditOrCreate == TYPE_CREATE_BAUL) {
            FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_CREATE_BAUL, true);
        } else if (typeEditOrCreate == TYPE_EDIT_BAUL) {
            FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_EDIT_BAUL, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (typeEditOrCreate == TYPE_CREATE_BAUL) {
            FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_CREATE_BAUL);
        } else if (typeEditOrCreate == TYPE_EDIT_BAUL) {
            FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_EDIT_BAUL);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("timeline", timelineClips());
        outState.putString("id_baul", idBaul);
        outState.putBoolean("clips_modified", clipsModified);
        outState.putString("url_sound", urlSound);
        outState.putString("artist", artistSound);
        outState.putString("title", titleSound);
        outState.putString("path_photo", pathPhoto);
        super.onSaveInstanceState(outState);
    }
}
