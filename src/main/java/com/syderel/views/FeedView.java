/*
 * Shows one Feed post as a card. The card has a clip that is either an image or a rotated text
 * note, a title over a shadow, the author's photo, name and date, and counts of favs, comments and
 * views. setFeed binds the post, and paintView rebuilds the card: it resets images to placeholders
 * and queues a resize that makes the clip's height 70% of its width. Image clips load through the
 * Universal Image Loader singleton. Tapping the author's photo opens ProfileActivity for that
 * user. The context must be an Activity because setTextClip casts it.
 */
package com.syderel.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.logic.Feed;
import com.syderel.sepya.ProfileActivity;
import com.syderel.sepya.R;
import com.syderel.utils.AndroUI;
import com.syderel.utils.Util;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pkmmte.view.CircularImageView;

public class FeedView extends RelativeLayout {

    private RelativeLayout containerFeed;
    private TextView textClip, textTitle;
    private RelativeLayout stickNoteContainer;
    private RoundedImageView imageClip;
    private FrameLayout frameShadow;
    private CircularImageView imageUser;
    //info user
    private TextView textNameUser, textDatePublish;

    private TextView textNumFavs,textNumComments, textNumViews;
    private Feed feed;

    public FeedView(Context context) {
        super(context);
        init(null, 0);
    }

    public FeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        isInEditMode();

        LayoutInflater inflate=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewRoot=inflate.inflate(R.layout.feed_view,this,true);


        //assign views
        containerFeed=(RelativeLayout)viewRoot.findViewById(R.id.containerFeedView);
        textClip=(TextView)viewRoot.findViewById(R.id.textClipSepya);
        stickNoteContainer=(RelativeLayout)viewRoot.findViewById(R.id.stickNoteContainer);
        imageClip=(RoundedImageView)viewRoot.findViewById(R.id.imageClipSepya);
        frameShadow=(FrameLayout)viewRoot.findViewById(R.id.shadowFeed);
        textTitle=(TextView)viewRoot.findViewById(R.id.titleFeedItem);

        //información de usuario
        textNameUser=(TextView)viewRoot.findViewById(R.id.textNameUser);
        textDatePublish=(TextView)viewRoot.findViewById(R.id.textDatePublish);
        imageUser=(CircularImageView)viewRoot.findViewById(R.id.imageViewUser);
        // The listener reads feed at tap time, so it always uses whichever post is currently
        // bound.
        imageUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileUser(feed.getIdUser());
            }
        });

        //datos
        textNumFavs = (TextView)viewRoot.findViewById(R.id.textNumFavs);
        textNumComments = (TextView)viewRoot.findViewById(R.id.textNumComments);
        textNumViews=(TextView)viewRoot.findViewById(R.id.textNumViews);

        //apply fonts
        AndroUI.getInstance().setFont(getContext(),textTitle,"GrandHotel-Regular.otf");
        AndroUI.getInstance().setFont(getContext(),textClip,"GrandHotel-Regular.otf");

        //fonts
        AndroUI.getInstance().setFont(getContext(),textNameUser,"Nilland-Bold.ttf");
        AndroUI.getInstance().setFont(getContext(),textDatePublish,"Nilland-Bold.ttf");
        AndroUI.getInstance().setFont(getContext(),textNumFavs,"Nilland-Bold.ttf");
        AndroUI.getInstance().setFont(getContext(),textNumComments,"Nilland-Bold.ttf");
        AndroUI.getInstance().setFont(getContext(),textNumViews,"Nilland-Bold.ttf");

        /*Calculate the measures for the view*/
        paintView();
    }

    /**
     * Passes the user id under the extra key id_user.
     */
    private void openProfileUser(String idUser){
        Intent intentProfile = new Intent(getContext(), ProfileActivity.class);
        intentProfile.putExtra("id_user", idUser);
        getContext().startActivity(intentProfile);
    }

    /**paint the view calling this function*/
    private void paintView()
    {
        // Posted to the message queue so that getWidth is read later rather than now, when it may
        // still be 0. For example, a clip 1000 px wide gets a height of 700 px.
        imageClip.post(new Runnable() {

            @Override
            public void run() {

                imageClip.getLayoutParams().height = (int)(imageClip.getWidth()*0.7f);
                imageClip.requestLayout();

            }
        });
        // add drawable for image clip and user
        imageClip.setImageResource(R.drawable.empty_image);
        imageUser.setImageResource(R.drawable.default_user);

        if(feed!=null) {


            // A null clip keeps the placeholder. A text clip draws the note; any other clip loads
            // its URL image.
            if(feed.getClip()!=null) {
           if(feed.getClip().isTextClip()){

               setTextClip(feed.getClip().getTxtClip().getText());

           }
           else
           {
               imageClip.setImageResource(R.drawable.empty_image);
               setImageClip(feed.getClip().getUrl());
           }
            }

            // if it´s a phrase
            if(feed.isPhrase()){

                // Phrase posts stretch the clip to fill its bounds. Other posts crop it to fill
                // and show the shadow and title again, which a reused card may have hidden.
                imageClip.setScaleType(ImageView.ScaleType.FIT_XY);
                // gone layer shadow and gone title
                frameShadow.setVisibility(View.GONE);
                textTitle.setVisibility(View.GONE);
            }
            else{
                imageClip.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frameShadow.setVisibility(View.VISIBLE);
                textTitle.setVisibility(View.VISIBLE);
            }

            // asign values for tittle, and user
            textTitle.setText(feed.getTitle());
            textDatePublish.setText(feed.getDateCreation());
            textNameUser.setText(feed.getNameUser());

            // asign values for favs, views and comments
            textNumComments.setText("" + Util.withSuffix(feed.getComments()));
            textNumFavs.setText(""+Util.withSuffix(feed.getFavs()));
            textNumViews.setText(""+Util.withSuffix(feed.getViews()));

            // load url image to imageView for user
            ImageLoader.getInstance().displayImage(feed.getUrlPhoto(), imageUser);


        }
    }

    /**Method to set text clip on cell*/
    public void setTextClip(String text)
    {

        //get preview sizes
        int height=AndroUI.getPixelsWidth((Activity)getContext(),0.4f);
        // The note's height and width both come from AndroUI.getPixelsWidth, with factors 0.4 and
        // 0.6.
        int width=AndroUI.getPixelsWidth((Activity)getContext(),0.6f);

        imageClip.setImageResource(R.drawable.background_text_clip);
        // FrameLayout params with centred gravity replace the note container's previous params.
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(width,height);
        lp.gravity= Gravity.CENTER;


        // Rotates the note 8 degrees clockwise.
        stickNoteContainer.setRotation(8);
        stickNoteContainer.setLayoutParams(lp);
        stickNoteContainer.setVisibility(VISIBLE);
        textClip.setText(text);
        // Text size in pixels is the note height times the clip's preview percentage. For example,
        // a 400 px note and 0.1 give 40 px, so the text scales with the note.
        textClip.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*feed.getClip().getTxtClip().getTextSizePercentajeHeightPreview());
    }
    /**Set image clip to clip view,load using universal image loader*/
    public void setImageClip(String url)
    {


        // Hides the text note that a reused card may still show, and sets the background color to
        // 0, which is fully transparent.
        stickNoteContainer.setVisibility(GONE);
        imageClip.setBackgroundColor(0);
        // The completion and cancellation callbacks check feed, its clip and isTextClip again
        // before drawing a note; the start and failure callbacks do nothing.
        ImageLoader.getInstance().displayImage(url, imageClip, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                if(feed!=null)
                    if(feed.getClip()!=null)
                        if(feed.getClip().isTextClip())
                            setTextClip(feed.getClip().getText());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if(feed!=null)
                    if(feed.getClip()!=null)
                        if(feed.getClip().isTextClip())
                            setTextClip(feed.getClip().getText());
            }
        });
    }
    public Feed getFeed() {
        return feed;
    }

    /**
     * Repaints at once, so any setter call after construction fully rebuilds the card.
     */
    public void setFeed(Feed feed) {
        this.feed = feed;

        paintView();
    }

}
