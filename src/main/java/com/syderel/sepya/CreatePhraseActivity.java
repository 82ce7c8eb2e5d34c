/*
 * Lets the user build a phrase post from an image taken with the camera, picked from the gallery
 * or chosen from a recommended list, cropped to a 10:7 aspect, with the typed text drawn live over
 * it in a PhraseView. The working image path is carried in imageToPublish. startActivityCrop sets
 * it to the crop destination, the crop result branch shrinks and rewrites that file in place, and
 * the recommended and edit flows set it to a copy saved in internal storage. On submit, the
 * text-over-image render and the clean image are decoded and sent to WSSepya as a create or an
 * update, chosen by the type_action extra read in onCreate; a success opens PrivacyBaulActivity.
 * In edit mode the existing entry is fetched first and painted into the views.
 */
package com.syderel.sepya;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syderel.logic.Baul;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.utils.Util;
import com.syderel.utils.YesNoDecisive;
import com.syderel.views.PhraseView;
import com.facebook.Profile;
import com.flurry.android.FlurryAgent;
import com.nhaarman.supertooltips.ToolTipView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soundcloud.android.crop.Crop;
import com.svenkapudija.imageresizer.ImageResizer;
import com.svenkapudija.imageresizer.operations.ResizeMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Extends SepyaActivity, which supplies the getSepyaApp call used after a successful upload.
 */
public class CreatePhraseActivity extends SepyaActivity implements GalleryFragment.OnFragmentInteractionListener, ToolTipView.OnToolTipViewClickedListener {


    /**
     * Request code for the camera capture; it differs from RESULT_LOAD_IMAGE (0),
     * RESULT_LOAD_IMAGE_RECOMMENDED (1) and Crop.REQUEST_CROP, so onActivityResult can branch on
     * it.
     */
    private static final int RESULT_LOAD_CAMERA = 1337;
    /**
     * Used only for the remaining-characters counter, which shows 200 minus the length; 210
     * characters would show -10, because the code here does not block longer text.
     */
    private static final int MAX_CHARS_TITLE = 200;
    /**
     * Absolute path of the file the camera app is told to write. The camera may return with no
     * data, so this field is the only record of where the photo went, and it is saved and restored
     * with the instance state.
     */
    private String pathPhoto = ""; // NOT REMOVE FROM HERE IT IS USED TO RESTORE OF APPLICATION IS KILL BY ANDROID
    private EditText editPhrase;
    private PhraseView phraseView;
    private TextView textNumChars;
    /**
     * Path of the clean background image to upload; empty means none has been chosen, and
     * onCreatePhrase refuses to submit in that state.
     */
    private String imageToPublish = "";
    /**
     * Decides the title, the Flurry event name and whether submit calls create or update.
     */
    private int typeEditOrCreate = TYPE_CREATE_PHRASE;
    /**
     * Server id of the entry; in edit mode it comes from the id_baul extra and is later replaced
     * by the id returned by the server.
     */
    private String idPhrase = "";
    /**
     * Set only in edit mode, once the details request succeeds.
     */
    private Baul baul = null;


    /**
     * Values of the type_action extra; the chosen one is also forwarded to PrivacyBaulActivity as
     * type_baul_edit.
     */
    public static final int TYPE_CREATE_PHRASE = 0;
    public static final int TYPE_EDIT_PHRASE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_phrase);
        setTitle("Crear Nueva Frase");
        phraseView = (PhraseView) findViewById(R.id.phraseView);
        textNumChars = (TextView) findViewById(R.id.numCharsTitle);
        editPhrase = (EditText) findViewById(R.id.editPhrase);
        // Only afterTextChanged does any work; the other two callbacks are required by the
        // interface.
        editPhrase.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Mirrors the whole text into the preview on every edit, so the image rendered by
                // saveImage at submit matches the field.
                phraseView.setTextPhrase(editPhrase.getText().toString());
                // For example, 15 typed characters give 200 - 15 = 185.
                int numChars = MAX_CHARS_TITLE - editPhrase.getText().toString().length();
                textNumChars.setText(numChars + "");

            }
        });

        // Get extras from intent tp populate or create baul
        typeEditOrCreate = getIntent().getIntExtra("type_action", TYPE_CREATE_PHRASE);
        // Create mode starts with empty views; edit mode renames the screen and loads the existing
        // entry before the user can work on it.
        if (typeEditOrCreate == TYPE_EDIT_PHRASE) {
            setTitle("Editar Frase");
            idPhrase = getIntent().getStringExtra("id_baul");
            callDetailsBaulServices(idPhrase);
        }
    }

    /**
     * Requests the entry for the current Facebook profile id. With a JSON body it builds a Baul,
     * takes its id and paints it; with no JSON or on failure it shows an alert whose yes action
     * closes the screen, so an edit cannot go on without the data.
     */
    public void callDetailsBaulServices(String idBaul) {
        WSSepya.getInstance().baulDetails(Profile.getCurrentProfile().getId(), idBaul, new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(CreatePhraseActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
                Log.d("Baul details", response.getData());
                JSONObject jo = response.getJSONObject();
                if (jo != null) {
                    baul = new Baul(jo);
                    idPhrase = baul.getId();
                    paintPhrase(baul);
                } else {
                    AndroUI.getInstance().showAlertMessage(CreatePhraseActivity.this, "Error", "Error al obtenerla información", new YesNoDecisive() {
                        @Override
                        public void actionYes() {
                            finish();
                        }

                        @Override
                        public void actionNo() {

                        }
                    });
                }

            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
                AndroUI.getInstance().showAlertMessage(CreatePhraseActivity.this, "Error", "Error al obtenerla información", new YesNoDecisive() {
                    @Override
                    public void actionYes() {
                        finish();
                    }

                    @Override
                    public void actionNo() {

                    }
                });
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    @Override
    public void finish() {
        // Clears the static createActivity field of SepyaDialogMediaActivity whenever this screen
        // finishes, whichever path led here.
        if (SepyaDialogMediaActivity.createActivity != null) {
            SepyaDialogMediaActivity.createActivity = null;
        }
        // Only a request to the runtime; the collector may ignore it.
        System.gc();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a timed Flurry event named for the mode on each resume; onPause ends the same
        // name, so each visible period is timed once.
        if (typeEditOrCreate == TYPE_CREATE_PHRASE) {
            FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_CREATE_PHRASE, true);
        } else if (typeEditOrCreate == TYPE_EDIT_PHRASE) {
            FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_EDIT_PHRASE, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (typeEditOrCreate == TYPE_CREATE_PHRASE) {
            FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_CREATE_PHRASE);
        } else if (typeEditOrCreate == TYPE_EDIT_PHRASE) {
            FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_EDIT_PHRASE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up/Home button just finishes; true is returned for every item, so no item reaches
        // the superclass handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onToolTipViewClicked(ToolTipView toolTipView) {

    }

    /**
     * Public with a single View parameter, the shape Android requires for a layout onClick
     * handler.
     */
    public void onSelectCamera(View button) {
        openCamera();
    }

    public void onSelectGalery(View button) {
        openGallery();
    }

    public void onSelectRecommended(View button) {
        Log.d("Recommended", "onSelectRecommended");
        openGalleryRecommended();
    }

    /**
     * Request codes for the gallery pick and the recommended list.
     */
    private static final int RESULT_LOAD_IMAGE = 0;
    private static final int RESULT_LOAD_IMAGE_RECOMMENDED = 1;

    private void openGallery() {
        // ACTION_PICK on external images returns a content Uri, which onActivityResult resolves to
        // a file path.
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    /**
     * The recommended gallery returns its choice in the url_image_recommended extra.
     */
    private void openGalleryRecommended() {
        Intent i = new Intent(this, RecommendedGalleryActivity.class);
        startActivityForResult(i, RESULT_LOAD_IMAGE_RECOMMENDED);
    }

    private void openCamera() {
        Log.d("folder", Environment.DIRECTORY_DCIM);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The file is named IMG_ followed by the current time in milliseconds, with .jpg appended
        // on the next line; this local shadows the pathPhoto field.
        String pathPhoto = AndroUI.getGalleryPath() + "IMG_" + Calendar.getInstance().getTimeInMillis();
        File tempFile = new File(pathPhoto + ".jpg");

        this.pathPhoto = tempFile.getAbsolutePath();
        Log.d("path photo", pathPhoto);
        Uri uri = Uri.fromFile(tempFile);
        // EXTRA_OUTPUT makes the camera write the full image to this file, and with it set many
        // camera apps return null data, which is why the result handler falls back to pathPhoto.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(cameraIntent, RESULT_LOAD_CAMERA);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick, capture or crop leaves every field as it
        // was.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Code request", "requestCode " + requestCode + " resultCode " + resultCode);
        if (RESULT_OK == resultCode) {
            if (requestCode == RESULT_LOAD_CAMERA) {
                // When no data comes back, the photo is in the file named when the camera was
                // opened.
                if (data == null) {
                    Log.d("Data", "null");
                    startActivityCrop(pathPhoto);
                } else {
                    Log.d("Data", "contain");

                    //Handle the image from camera
                    startActivityCrop(pathPhoto);
                }
            } else if (requestCode == RESULT_LOAD_IMAGE) {
                // Looks up the MediaStore DATA column for the picked Uri, because
                // startActivityCrop needs a file path to build a File. A null or empty cursor, or
                // a missing column, leaves the screen unchanged.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor != null && cursor.getCount() >= 1) {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0) {
                        String picturePath = cursor.getString(columnIndex);
                        //Handle the image from gallery
                        startActivityCrop(picturePath);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else if (requestCode == Crop.REQUEST_CROP) {

                // A one-element array lets the first runnable hand its bitmap to the second, since
                // anonymous classes can only capture final locals.
                final Bitmap[] bitmapShow = {null};
                AndroUI.getInstance().startProgressDialog(CreatePhraseActivity.this);
                phraseView.refreshSizeView();
                // The first runnable does the decoding and file writes and the second shows the
                // result and closes the dialog; the second reads bitmapShow, so it must run after
                // the first has finished.
                AndroUI.getInstance().executeAsync(null,new Runnable() {
                    @Override
                    public void run() {
                        // Loads the cropped file bounded by 500 by 500 and writes it back at JPEG
                        // quality 100, so the file that is uploaded matches the bitmap that is
                        // shown.
                        Bitmap bitmap = AndroUI.processPhoto(500, 500, new File(imageToPublish));
                        int wbp = bitmap.getWidth();
                        int hbp = bitmap.getHeight();
                        Log.d("Bitmap  crop size", bitmap.getWidth() + "," + bitmap.getHeight());
                        try {
                            FileOutputStream out = new FileOutputStream(imageToPublish);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            Log.d("Photo compressed", bitmap.toString());
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Taken only for portrait images, where the width is less than the height;
                        // the resized result overwrites the same file, so imageToPublish still
                        // names the final image.
                        if (wbp < hbp) { // Resize is necessary
                            bitmap = ImageResizer.resize(new File(imageToPublish), hbp, wbp, ResizeMode.FIT_EXACT);
                            // Save new bitmap image inside
                            try {
                                FileOutputStream out = new FileOutputStream(imageToPublish);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                Log.d("Photo compressed 2", bitmap.getWidth() + "," + bitmap.getHeight());
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Whichever bitmap was last written to the file is the one handed to the
                        // preview.
                        bitmapShow[0]=bitmap;
                    }
                },new Runnable() {
                    @Override
                    public void run() {
                        AndroUI.getInstance().stopProgressDialog();
                        phraseView.setBitmap(bitmapShow[0]);
                    }
                });
            } else if (requestCode == RESULT_LOAD_IMAGE_RECOMMENDED) {
                String url = data.getExtras().getString("url_image_recommended");
                // Points the loader at the recomendadosI folder inside recomendados instead of the
                // path the gallery returned.
                url = url.replace("recomendados/", "recomendados/recomendadosI/");
                // The progress dialog opens when loading starts and closes in each of the failed,
                // completed and cancelled callbacks.
                ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        AndroUI.getInstance().startProgressDialog(CreatePhraseActivity.this);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        AndroUI.getInstance().stopProgressDialog();
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        AndroUI.getInstance().stopProgressDialog();
                        String name = Util.getNameFileFromUrl(s);
                        Log.d("name file", name);
                        // Copies the downloaded bitmap into the sepya_phrase_clean internal folder
                        // and makes that copy imageToPublish, so submitting uses a local file as
                        // the other sources do.
                        imageToPublish = AndroUI.saveToInternalSorage(bitmap, name, "sepya_phrase_clean");
                        phraseView.setBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        AndroUI.getInstance().stopProgressDialog();
                    }
                });
            }
        }

    }

    /**
     * Start the crop gallery from selected image
     *
     * @param fileImageToCrop path of the image to crop
     */
    private void startActivityCrop(String fileImageToCrop) {
        // The destination is the source path without its extension, plus _cropped, plus the
        // original extension. imageToPublish is set before the crop starts, so the
        // Crop.REQUEST_CROP branch reads and rewrites exactly this file.
        Uri origin = Uri.fromFile(new File(fileImageToCrop));
        imageToPublish = Util.getNameFileWOExtension(fileImageToCrop) + "_cropped" + Util.getExtensionFile(fileImageToCrop);
        Uri destiny = Uri.fromFile(new File(imageToPublish));
        Crop.of(origin, destiny).withAspect(10, 7).start(this);
    }

    public void onCreatePhrase(View button) {
        // Submission needs a background image; the text alone is not enough.
        if (imageToPublish == null || imageToPublish.isEmpty()) {
            Toast.makeText(this, R.string.you_should_select_a_image_for_continue, Toast.LENGTH_SHORT).show();
        } else {
            if (typeEditOrCreate == TYPE_CREATE_PHRASE) {
                callCreatePhrase();
            } else {
                callUpdatePhrase();
            }
        }
    }

    private void callCreatePhrase() {
        // saveImage renders the preview with its text to a file and returns the path. Both images
        // are decoded at ARGB_8888 with no scaling or dithering, so the pixels are uploaded as
        // they were saved.
        String pathImageText = phraseView.saveImage();
        String pathImage = imageToPublish;

        File image_1 = new File(pathImageText);
        BitmapFactory.Options bmOptions_1 = new BitmapFactory.Options();
        bmOptions_1.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bmOptions_1.inScaled = false;
        bmOptions_1.inDither = false;
        final Bitmap bitmap_1 = BitmapFactory.decodeFile(image_1.getAbsolutePath(), bmOptions_1);

        File image_2 = new File(pathImage);
        BitmapFactory.Options bmOptions_2 = new BitmapFactory.Options();
        bmOptions_2.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bmOptions_2.inScaled = false;
        bmOptions_2.inDither = false;
        final Bitmap bitmap_2 = BitmapFactory.decodeFile(image_2.getAbsolutePath(), bmOptions_2);
        Log.d("Size images text", bitmap_1.getWidth() + "," + bitmap_1.getHeight());
        Log.d("Size images", bitmap_2.getWidth() + "," + bitmap_2.getHeight());

        // Sends the rendered image, the clean image, the text and the app user's id. A reply
        // counts as success only if its JSON has id_baul; only then are both local files deleted
        // and the privacy screen opened.
        WSSepya.getInstance().createPhraseAsync(bitmap_1, bitmap_2, editPhrase.getText().toString(), Sepya.getInstance().user.getId(), new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(CreatePhraseActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
                Log.d("Response success", response.getData());
                JSONObject jo = response.getJSONObject();
                if (jo != null) {
                    if (jo.has("id_baul")) {
                        idPhrase = jo.optString("id_baul");
                        Util.deleteFile(pathImageText);
                        Util.deleteFile(pathImage);
                        goToPrivacyBaul();
                    } else {
                        AndroUI.getInstance().showAlertMessage(CreatePhraseActivity.this, getString(R.string.error), getString(R.string.error_to_create_phrase));
                    }
                } else {
                    AndroUI.getInstance().showAlertMessage(CreatePhraseActivity.this, getString(R.string.error), getString(R.string.error_to_create_phrase));
                }

            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
                Log.d("Response error", response.getData());
                AndroUI.getInstance().showAlertMessage(CreatePhraseActivity.this, getString(R.string.error), getString(R.string.error_to_create_phrase));
            }

            @Override
            public void onFinish(WebObject response) {
                // Both bitmaps are recycled once the request ends, so neither may be used after
                // this point.
                bitmap_1.recycle();
                bitmap_2.recycle();
            }
        });
    }

    /**
     * Mirrors callCreatePhrase but updates the entry named by idPhrase, and it shows the same
     * error text when it fails.
     */
    private void callUpdatePhrase() {
        String pathImageText = phraseView.saveImage();
        String pathImage = imageToPublish;
        File image_1 = new File(pathImageText);

        BitmapFactory.Options bmOptions_1 = new BitmapFactory.Options();
        bmOptions_1.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bmOptions_1.inScaled = false;
        bmOptions_1.inDither = false;
        final Bitmap bitmap_1 = BitmapFactory.decodeFile(image_1.getAbsolutePath(), bmOptions_1);

        File image_2 = new File(pathImage);
        BitmapFactory.Options bmOptions_2 = new BitmapFactory.Options();
        bmOptions_2.inScaled = false;
        bmOptions_2.inDither = false;
        bmOptions_2.inPreferredConfig = Bitmap.Config.ARGB_8888;
        final Bitmap bitmap_2 = BitmapFactory.decodeFile(image_2.getAbsolutePath(), bmOptions_2);
        Log.d("Size images text", bitmap_1.getWidth() + "," + bitmap_1.getHeight());
        Log.d("Size images", bitmap_2.getWidth() + "," + bitmap_2.getHeight());
        Log.d("call imageText", pathImageText);
        Log.d("call image", pathImage);
        WSSepya.getInstance().updatePhraseAsync(idPhrase, bitmap_1, bitmap_2, editPhrase.getText().toString(), Sepya.getInstance().user.getId(), new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(CreatePhraseActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
                Log.d("Response success", response.getData());
                JSONObject jo = response.getJSONObject();
                if (jo != null) {
                    if (jo.has("id_baul")) {
                        idPhrase = jo.optString("id_baul");
                        Util.deleteFile(pathImageText);
                        Util.deleteFile(pathImage);
                        goToPrivacyBaul();
                    } else {
                        AndroUI.getInstance().showAlertMessage(CreatePhraseActivity.this, getString(R.string.error), getString(R.string.error_to_create_phrase));
                    }
                } else {
                    AndroUI.getInstance().showAlertMessage(CreatePhraseActivity.this, getString(R.string.error), getString(R.string.error_to_create_phrase));
                }

            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
                Log.d("Response error", response.getData());
                AndroUI.getInstance().showAlertMessage(CreatePhraseActivity.this, getString(R.string.error), getString(R.string.error_to_create_phrase));
            }

            @Override
            public void onFinish(WebObject response) {
                bitmap_1.recycle();
                bitmap_2.recycle();
            }
        });
    }

    private void goToPrivacyBaul() {
        // Closes this screen before opening the privacy screen and marks the feeds for refresh.
        // The extras carry the entry id, the create or edit mode and a flag that this is a phrase.
        finish();
        getSepyaApp().setRefreshFeeds(true);
        Intent privacyBaul = new Intent(this, PrivacyBaulActivity.class);
        privacyBaul.putExtra("id_baul", idPhrase);
        privacyBaul.putExtra("type_baul_edit", typeEditOrCreate);
        privacyBaul.putExtra("is_phrase", true);
        startActivity(privacyBaul);
    }

    /**
     * Downloads the entry's clean image, saves a copy under sepya_phrase_clean and makes it
     * imageToPublish, so submit stays blocked until the download completes. The text is applied at
     * once, and setText fires the watcher, which refreshes the preview text and the counter.
     */
    private void paintPhrase(final Baul baul) {
        Log.d("Phrase with text", baul.getPhraseImageWithText());
        Log.d("Phrase without text", baul.getPhraseImageWithOutText());
        Log.d("Phrase text", baul.getPhraseText());

        ImageLoader.getInstance().loadImage(baul.getPhraseImageWithOutText(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                AndroUI.getInstance().startProgressDialog(CreatePhraseActivity.this);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                AndroUI.getInstance().stopProgressDialog();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                AndroUI.getInstance().stopProgressDialog();
                imageToPublish = AndroUI.saveToInternalSorage(bitmap, baul.getPhraseImageWithOutText(), "sepya_phrase_clean");
                phraseView.setBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });

        phraseView.setTextPhrase(baul.getPhraseText());
        editPhrase.setText(baul.getPhraseText());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the camera target path and the crop's file so a capture can still be cropped, and
        // the crop read, after Android recreates the activity.
        outState.putString("path_photo", pathPhoto);
        outState.putString("image_to_publish", imageToPublish);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the camera target path and the crop's file before the pending camera or crop
        // result reaches onActivityResult.
        pathPhoto = savedInstanceState.getString("path_photo");
        imageToPublish = savedInstanceState.getString("image_to_publish");
        super.onRestoreInstanceState(savedInstanceState);
    }
}
