/*
 * Displays one image given by URL: setUrlImage stores the address and hands it to Universal Image
 * Loader, which loads the image into the inflated ImageView. Each call to setUrlImage starts a new
 * display request for this view.
 */
package com.syderel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syderel.sepya.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ThumbnailView extends RelativeLayout {

    private ImageView imageThumbnail;
    /**
     * Null until setUrlImage is first called.
     */
    private String urlImage = null;

    public ThumbnailView(Context context) {
        super(context);
        init(null, 0);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View viewRoot = inflater.inflate(R.layout.thumbnail_view, this, true);
        imageThumbnail = (ImageView) viewRoot.findViewById(R.id.imageThumnail);
    }

    private void paintView() {


        // ImageLoader's shared instance must be initialized before this runs; the load is
        // asynchronous, so the image may appear after setUrlImage returns.
        ImageLoader.getInstance().displayImage(urlImage, imageThumbnail);
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
        paintView();
    }

}
