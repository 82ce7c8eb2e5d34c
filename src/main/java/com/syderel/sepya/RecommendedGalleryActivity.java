/*
 * Lets the user pick one recommended image. It loads a list of image paths from the service, turns
 * them into absolute URLs, and shows them as thumbnails in a grid. Tapping a thumbnail returns its
 * URL as a RESULT_OK result under "url_image_recommended" and closes the activity, so a caller
 * that started it for a result receives the chosen URL.
 */
package com.syderel.sepya;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.utils.YesNoDecisive;
import com.syderel.views.AdapterThumbnails;
import com.syderel.views.ThumbnailView;

import java.util.ArrayList;

import org.json.JSONArray;

public class RecommendedGalleryActivity extends SepyaActivity {
    private GridView gridImages;
    private AdapterThumbnails adapterImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_recommended_activity);
        setTitle(getString(R.string.recommended_photos));
        gridImages = (GridView) findViewById(R.id.gridviewGallery);
        // Each grid cell is a ThumbnailView, and its URL is returned to the caller at once.
        gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThumbnailView tv = (ThumbnailView) view;
                String url = tv.getUrlImage();
                finishWithResult(url);
            }
        });
        getImagesRecommended();
    }

    /**
     * The home button closes without setting a result; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * The progress dialog is stopped in both onSuccess and onFailure, because onFinish does
     * nothing. Failure shows an alert whose button closes the activity.
     */
    public void getImagesRecommended() {
        WSSepya.getInstance().getImagesRecomended(new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(RecommendedGalleryActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
                Log.d("ImageRecommended", response.getData());
                adapterImages = new AdapterThumbnails(RecommendedGalleryActivity.this);
                adapterImages.setListCell(listUrlsThumbnails(response.getJSONArray()));
                gridImages.setAdapter(adapterImages);
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
                AndroUI.getInstance().showAlertMessage(RecommendedGalleryActivity.this, getString(R.string.error_to_conection), getString(R.string.error_to_get_images_recomended), new YesNoDecisive() {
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

            }
        });
    }

    /**
     * A null array yields an empty list. Entries containing "recomendadosI" are dropped, and every
     * other entry gets the server base prefixed. For example, ["a.jpg", "x/recomendadosI/b.jpg"]
     * yields one URL ending in "a.jpg".
     */
    private static ArrayList<String> listUrlsThumbnails(JSONArray urlsJSON) {
        ArrayList<String> urls = new ArrayList<String>();
        if (urlsJSON != null) {
            for (int i = 0; i < urlsJSON.length(); i++) {
                String url = urlsJSON.optString(i);
                // skip "recomendadosI" entries and make the rest absolute server urls
                if(!url.contains("recomendadosI")){
                    url = "http://services.memories.example/" + url;
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    /**
     * Wraps the URL in an extras bundle, marks the result RESULT_OK, and finishes so the caller
     * receives it.
     */
    private void finishWithResult(String url) {
        Bundle conData = new Bundle();
        conData.putString("url_image_recommended", url);

        Intent intent = new Intent();
        intent.putExtras(conData);

        setResult(RESULT_OK, intent);
        finish();
    }
}
