/*
 * Shows one media clip as a framed thumbnail, with an optional text overlay and a close button.
 * Each constructor inflates the layout and binds the child views in init, and then paintView
 * decides how to fill the image from the clip's source type. setCellMedia stores a new clip and
 * repaints. Local clips are decoded on a background task, and its result is applied only if the
 * image view is still alive. A global layout listener keeps the overlay text size tied to the
 * measured image height, and the close button just runs whatever Runnable was given to
 * setOncloseButton.
 */
package com.syderel.views;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.logic.CellMedia;
import com.syderel.sepya.R;
import com.syderel.utils.AndroUI;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class FrameClipView extends RelativeLayout{

	
	
	private RelativeLayout container;
	private CellMedia cellMedia;
	private ImageView imageClip;
	private Button closeButton;
	private TextView textClip;
	private Runnable oncloseButton;
	/**
	 * Task decoding the current local thumbnail, kept so that a later repaint can cancel it before
	 * starting a new one.
	 */
	private ImageThumbnailLoader imageLoader =null;
	
	public FrameClipView(Context context) {
		super(context);
		init(null, 0);
	}
	
	public FrameClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public FrameClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);			
		init(attrs, defStyle);
	}
	
	/**
	 * Only this constructor sets the clip before init runs, so it is the only one that paints
	 * content on creation; the other constructors show the bare layout until setCellMedia is
	 * called.
	 */
	public FrameClipView(Context context, CellMedia cellMedia) {
		super(context);
		this.cellMedia =cellMedia;
		init(null, 0);
	}
	
	

	private void init(AttributeSet attrs, int defStyle) {
		isInEditMode();
		
		View view = null;

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		view = li.inflate(R.layout.frame_clip_view, this, true);

		container =(RelativeLayout)view.findViewById(R.id.containerFrameView);
		textClip =(TextView)view.findViewById(R.id.textClip);
		closeButton =(Button)view.findViewById(R.id.buttonCloseFrame);
		
		// The listener reads the field at click time, so a Runnable set after construction still
		// takes effect, and a null field makes the click do nothing.
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(oncloseButton!=null){
					oncloseButton.run();
				}
				
			}
		});
		AndroUI.getInstance().setFont(getContext(), textClip, "GrandHotel-Regular.otf");
		
		
		
		
		imageClip = (ImageView)view.findViewById(R.id.imageFrameClip);
		
		ViewTreeObserver vto = imageClip.getViewTreeObserver();
		// This fires on every layout pass, so the text size follows the image height after resizes
		// too; for example, a 400 px high image and a factor of 0.1 give 40 px text.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

		    @Override
		    public void onGlobalLayout() {
		    	int width = imageClip.getMeasuredWidth(); 
		    	int height    = imageClip.getMeasuredHeight(); 
		    			         
		    	// Text size is a fraction of the frame height
		    	if(textClip!=null && cellMedia!=null)
		    		textClip.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*cellMedia.getTxtClip().getTextSizePercentajeHeightFrame());
		    	
		      
		    }
		});
		
		
		
		
		
		
		
		paintView();
		
	}
	
	
	/**
	 * The source checks run in order and the first match wins; if none match, or cellMedia is
	 * null, the image, background and overlay keep what they last showed.
	 */
	private void paintView(){
		// a thumbnail still loading for the item this frame showed before must not land on it
		if(imageLoader!=null){
			imageLoader.cancel(true);
		}
		if(this.cellMedia!=null){
			if(cellMedia.isInServer()){
				container.setBackgroundColor(Color.WHITE);
				ImageLoader.getInstance().displayImage(cellMedia.getUrlLocalServer(), imageClip);
				textClip.setVisibility(View.GONE);
			}
			else if(cellMedia.isLocal()){
				container.setBackgroundColor(Color.WHITE);
				
				// A new task is created for each repaint, because an AsyncTask can be executed
				// only once.
				imageLoader = new ImageThumbnailLoader(imageClip,getContext());
				imageLoader.execute();
				
				textClip.setVisibility(View.GONE);
			}
			else if(cellMedia.isFacebook()){
				container.setBackgroundColor(Color.WHITE);
				ImageLoader.getInstance().displayImage(cellMedia.getThumbnailFace(), imageClip);
				textClip.setVisibility(View.GONE);
			}
			else if(cellMedia.isInstgram()){
				container.setBackgroundColor(Color.WHITE);
				ImageLoader.getInstance().displayImage(cellMedia.getThumbnailInst(), imageClip);
				textClip.setVisibility(View.GONE);
			}
			else if(cellMedia.isCamera()){
				container.setBackgroundColor(Color.WHITE);
				imageClip.setImageBitmap(cellMedia.getThumbnailCamera());
				textClip.setVisibility(View.GONE);
			}
			else if(cellMedia.isText()){
				// Text clips show a placeholder drawable and the text overlay instead of a
				// thumbnail, and a transparent background lets the parent show through.
				container.setBackgroundColor(Color.TRANSPARENT);
				imageClip.setImageResource(R.drawable.text_clip_image);
				textClip.setVisibility(View.VISIBLE);
				textClip.setText(cellMedia.getTxtClip().getText());
				Log.d("Height clip text", imageClip.getMeasuredHeight()+" , "+imageClip.getHeight()+" , "+container.getMeasuredHeight());
				
			}
		}
		
	}
	
	
	
	
	/**
	 * Decodes a local clip's thumbnail off the UI thread; it takes no parameters and hands the
	 * bitmap to onPostExecute on the UI thread.
	 */
	private class ImageThumbnailLoader extends AsyncTask<Long, Void, Bitmap> {
		
		private ContentResolver mContentResolver;
		private Context context;
		private WeakReference<ImageView> mImageViewWeakReference;
	    private int mPosition;


		public ImageThumbnailLoader(ImageView imgView, Context ctx) {

			mContentResolver = ctx.getContentResolver();
			context =ctx;
			mImageViewWeakReference = new WeakReference<ImageView>(imgView);
			mPosition = imgView.getId();
		}

		
		

		@Override
		protected Bitmap doInBackground(Long... params) {
			// Reads the outer view's cellMedia at the moment the task runs, not the clip that was
			// current when the task was created.
			Bitmap result = cellMedia.getBitmapThumbnail(context);
			return result;
		}
		
		

		@Override
		protected void onPostExecute(Bitmap result) {
			
			super.onPostExecute(result);
			
			// The bitmap is applied only if the image view has not been collected and still has
			// the id recorded at creation; a null result clears the image.
			if (mImageViewWeakReference != null
					&& mImageViewWeakReference.get() != null&&mPosition == mImageViewWeakReference.get().getId()) {
				mImageViewWeakReference.get().setImageBitmap(result);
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




	public Runnable getOncloseButton() {
		return oncloseButton;
	}




	public void setOncloseButton(Runnable oncloseButton) {
		this.oncloseButton = oncloseButton;
	}

	
	
	
	
}
