/*
 * Shows one CellMedia item as a grid cell. setCellMedia stores the item and repaints it. paintView
 * picks one rendering branch by testing the item in this order: local, camera source,
 * text-executable, isFacebook, isInstagram. Local thumbnails come from a background AsyncTask that
 * calls back into the bound item, while remote thumbnails go through the shared Universal Image
 * Loader singleton. A top layer with an icon marks a selected item or the camera cell.
 * selectCellMedia flips both that layer and the item's own selected flag, so the two stay in step.
 */
package com.syderel.views;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.logic.CellMedia;
import com.syderel.sepya.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class CellMediaView extends RelativeLayout {

    private ImageView imageCell;
    private ImageView imageTop;
    private LinearLayout layerTop;
    private TextView textCell;

    /**
     * Item currently bound; when it is null, paintView only clears the picture and leaves the cell
     * blank.
     */
    private CellMedia cellMedia;
    /**
     * Last thumbnail task started for a local item, kept so that the next repaint can cancel it
     * before starting another.
     */
    private ImageThumbnailLoader imageLoader = null;



    public CellMediaView(Context context) {
        super(context);
        init(null, 0);
    }

    public CellMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CellMediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Inflates cell_media_view with attachToRoot true, so the returned root is this view. It then
     * caches the child views every paint method uses, which is why this must run before any
     * setter.
     */
    private void init(AttributeSet attrs, int defStyle) {


        LayoutInflater inflate=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewRoot=inflate.inflate(R.layout.cell_media_view,this,true);


        //assign views
        imageCell=(ImageView)viewRoot.findViewById(R.id.imageCellMedia);
        layerTop=(LinearLayout)viewRoot.findViewById(R.id.layer_on_top);
        imageTop=(ImageView)viewRoot.findViewById(R.id.imageToShowInTop);
        textCell=(TextView)viewRoot.findViewById(R.id.textCellMedia);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FeedView, defStyle,0);

        //recycle this
        a.recycle();

    }


    /**paint the view calling this function*/
    private void paintView()
    {
        // Clears the previous item's picture first, so a reused cell does not show stale content
        // while a new thumbnail loads or when no item is bound.
        imageCell.setImageDrawable(null);
        // a thumbnail still loading for the item this cell showed before must not land on it
        if(imageLoader!=null)
            imageLoader.cancel(true);
        if(cellMedia!=null)
        {
            if(cellMedia.isLocal())
            {

                // A new task is created on every paint because an AsyncTask instance can be
                // executed only once.
                imageLoader=new ImageThumbnailLoader(imageCell, getContext());
                imageLoader.execute();

                textCell.setVisibility(GONE);

                //if is selected
                if(cellMedia.isSelected())
                {
                    layerTop.setVisibility(VISIBLE);
                    imageTop.setVisibility(VISIBLE);
                    imageTop.setImageResource(R.drawable.photo_checked_icon);
                }
                else
                {
                    layerTop.setVisibility(GONE);
                }

            }
            else if(cellMedia.isSourceCamera())
            {

                // Resource id 0 removes the drawable, so the camera icon on the top layer is the
                // only picture in the cell.
                imageCell.setImageResource(0);
                layerTop.setVisibility(VISIBLE);
                imageTop.setVisibility(VISIBLE);
                imageTop.setImageResource(R.drawable.camera_icon);
                textCell.setVisibility(GONE);
            }
            else if(cellMedia.isTextExecutable())
            {

                //set status for icon

                imageTop.setVisibility(GONE);
                // Text cells show the layer without an icon, and each type reads its label from a
                // different getter. A type not listed here keeps whatever text the TextView held
                // before.
                layerTop.setVisibility(VISIBLE);
                textCell.setVisibility(VISIBLE);

                if(cellMedia.getType()==CellMedia.TYPE_FACEBOOK_ALBUM)
                    textCell.setText(cellMedia.getNameAlbum());
                else if(cellMedia.getType()==CellMedia.TYPE_FRIENDS)
                {
                    textCell.setText(cellMedia.getTextClip());
                }
                else if(cellMedia.getType()==CellMedia.TYPE_FACEBOOK_FRIEND)
                    textCell.setText(cellMedia.getNameFriend());
                else if(cellMedia.getType()==CellMedia.TYPE_TEXT_CELL)
                    textCell.setText(cellMedia.getTextClip());
                else if(cellMedia.getType()==CellMedia.TYPE_INSTAGRAM_USER)
                    textCell.setText(cellMedia.getNameUserInstagram());//haikie el nombre del usuario ke biene d instagram
                else if(cellMedia.getType()==CellMedia.TYPE_BACK)
                    textCell.setText(cellMedia.getTextClip());

            }
            else if(cellMedia.isFacebook())
            {

                // The remote thumbnail URL is loaded asynchronously into imageCell by the loader
                // singleton; the Instagram branch below does the same with its own URL.
                ImageLoader.getInstance().displayImage(cellMedia.getThumbnailFace(), imageCell);

                textCell.setVisibility(GONE);

                //if is selected
                if(cellMedia.isSelected())
                {
                    imageTop.setVisibility(VISIBLE);
                    layerTop.setVisibility(VISIBLE);
                    imageTop.setImageResource(R.drawable.photo_checked_icon);
                }
                else
                {
                    layerTop.setVisibility(GONE);
                }
            }
            else if(cellMedia.isInstgram())
            {

                ImageLoader.getInstance().displayImage(cellMedia.getThumbnailInst(), imageCell);

                textCell.setVisibility(GONE);

                //if is selected
                if(cellMedia.isSelected())
                {
                    imageTop.setVisibility(VISIBLE);
                    layerTop.setVisibility(VISIBLE);
                    imageTop.setImageResource(R.drawable.photo_checked_icon);
                }
                else
                {
                    layerTop.setVisibility(GONE);
                }
            }

        }
    }

    public CellMedia getCellMedia() {
        return cellMedia;
    }

    public void setCellMedia(CellMedia cellMedia) {
        this.cellMedia = cellMedia;
        paintView();
    }

    /**
     * Toggles selection on the bound item, which must not be null. An unselected item gets the
     * layer with the check icon and is marked selected; a selected one loses the layer and the
     * flag. For example, two calls on a fresh unselected cell select it and then deselect it.
     */
    public void selectCellMedia()
    {
        if(!cellMedia.isSelected()){
            layerTop.setVisibility(VISIBLE);
            imageTop.setVisibility(VISIBLE);
            imageTop.setImageResource(R.drawable.photo_checked_icon);
            cellMedia.setSelected(true);
        }else{
            layerTop.setVisibility(GONE);
            cellMedia.setSelected(false);
        }


    }

    public boolean isSelectCell() {
        return cellMedia.isSelected();
    }

    /**
     * Loads a local item's thumbnail. doInBackground asks the bound item for its bitmap off the UI
     * thread, and onPostExecute applies the result on the UI thread if the target view is still
     * reachable.
     */
    private class ImageThumbnailLoader extends AsyncTask<Long, Void, Bitmap> {

        /**
         * Weak reference, so a pending task does not keep the ImageView alive.
         */
        private WeakReference<ImageView> mImageViewWeakReference;
        private ContentResolver mContentResolver;
        private int mPosition;
        private Context context;

        public ImageThumbnailLoader(ImageView imageView, Context mContext) {
            mContentResolver = mContext.getContentResolver();
            context=mContext;
            mImageViewWeakReference = new WeakReference<ImageView>(imageView);

            // The view id is captured when the task starts and compared again in onPostExecute
            // before the bitmap is applied.
            mPosition = imageView.getId();
        }

        @Override
        protected Bitmap doInBackground(Long... ids) {

            // Reads the outer cellMedia field when the task runs rather than a value taken at
            // start. The Long ids argument is not used, and execute passes none.
            Bitmap result=cellMedia.getBitmapThumbnail(context);
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Skips the update if the view has been collected or its id has changed. A cancelled
            // task gets onCancelled instead and never reaches this method.
            if (mImageViewWeakReference != null && mImageViewWeakReference.get() != null && mPosition == mImageViewWeakReference.get().getId()) {
                mImageViewWeakReference.get().setImageBitmap(result);
            }
        }
    }

}
