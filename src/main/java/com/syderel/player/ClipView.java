/*
 * Android layout that shows one Clip either as an image or as styled text over a fixed placeholder
 * image. setClip stores the clip and repaints the view, so setWidth, getImageForBackground and
 * recycleImageView, which all read the clip without a null check, work only after a clip has been
 * set.
 */
package com.syderel.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.logic.Clip;
import com.syderel.sepya.R;
import com.syderel.utils.AndroUI;
import com.syderel.views.SepyaImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ClipView extends RelativeLayout {
	
	private TextView textClip;
	private SepyaImageView imageClip;
	private Clip clip;
	
	public ClipView(Context context) {
		super(context);
		init(null, 0);
	}
	
	public ClipView(Context context, Clip clip) {
		super(context);
		init(null, 0);
		setClip(clip);
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}
	
	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		this.isInEditMode();
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With attachToRoot true, inflate returns this layout itself, so the child lookups search
		// the inflated clip_view children.
		View viewRoot = mInflater.inflate(R.layout.clip_view, this, true);
		textClip = (TextView)viewRoot.findViewById(R.id.textClip);
		AndroUI.getInstance().setFont(getContext(), textClip,"GrandHotel-Regular.otf");
		imageClip = (SepyaImageView)viewRoot.findViewById(R.id.imageClip);
	}
	
	public void setWidth(float width){
		// Image clips keep their own size and only widen landscape bitmaps; text clips scale both
		// the text view and the image view to the width.
		if (clip.isImageClip()) {			
			// SepyaImageView.setWidth and the landscape resize are applied only on API 16 and
			// above; older devices leave the image width unchanged.
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				imageClip.setWidth((int)width);
			}
			Bitmap bitmap = null;
			if (imageClip.getDrawable() != null) {
				bitmap = ((BitmapDrawable)imageClip.getDrawable()).getBitmap();
			}
			if (bitmap != null) {
				if (bitmap.getWidth() > bitmap.getHeight()) {
					if (android.os.Build.VERSION.SDK_INT >= 16) {
						imageClip.getLayoutParams().width = (int)width;
						imageClip.requestLayout();
						// Setting the same drawable again makes the view redraw it against the new
						// layout width.
						imageClip.setImageDrawable(imageClip.getDrawable());
					}
				}
			}				
		}else{
			imageClip.getLayoutParams().width = (int)width;
			textClip.getLayoutParams().width = (int)width;
			// Text size in pixels scales with the clip width
			int widthText = (int)(clip.getTxtClip().getTextSizePercentajeHeight() * width);
			textClip.setTextSize(TypedValue.COMPLEX_UNIT_PX, widthText);
			// The context is cast to Activity, so a ClipView built with any other kind of context
			// fails here for text clips.
			AndroUI.scaleImage(imageClip, AndroUI.getPixelsWidth((Activity) getContext(), 1.5f));
		}							
	}
		
	private void paintView() {
		// Cleared first so a reused view never keeps showing the previous clip's image while the
		// new one loads.
		imageClip.setImageDrawable(null);
		if (clip != null) {
			if(clip.isImageClip()){
				textClip.setVisibility(View.GONE);
				if (!clip.isCredits()) {
					// The image loader fetches the clip URL asynchronously into imageClip; every
					// listener callback is empty, so load failures leave the view blank.
					ImageLoader.getInstance().displayImage(clip.getUrl(), imageClip, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {}
					});
				}else{
					imageClip.setImageResource(R.drawable.credits_clip);
				}
			}else{
				textClip.setVisibility(View.VISIBLE);
				textClip.setText((clip.getTxtClip().getText()));
				imageClip.setBackgroundColor(0);
				imageClip.setImageResource(R.drawable.text_clip_image);
				// Before the first layout pass getMeasuredWidth returns 0.
				imageClip.setWidth(imageClip.getMeasuredWidth());
			}
		}
	}
	
	public Drawable getImageForBackground(){
		if (clip.isImageClip()) {
			return imageClip.getDrawable();
		}else{
			// Text clips always use the same bundled background rather than their displayed
			// placeholder.
			return getResources().getDrawable(R.drawable.background_text_clip);
		}
	}
		
	
	public Clip getClip() {
		return clip;
	}

	public void setClip(Clip clip) {
		this.clip = clip;
		paintView();
	}	
	
	public void recycleImageView(){
		// only a loaded remote image owns its bitmap; text and credits clips show shared resources
		if (clip.isImageClip() && !clip.isCredits() && imageClip.getDrawable() instanceof BitmapDrawable) {
			((BitmapDrawable)imageClip.getDrawable()).getBitmap().recycle();
		}
	}
	
	public void setBitmap(Bitmap bmp) {
		imageClip.setImageBitmap(bmp);
	}
}
