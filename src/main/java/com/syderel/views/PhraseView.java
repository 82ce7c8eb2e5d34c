/*
 * Shows a phrase over an image in a card whose height is kept at 70% of its width, and can export
 * that card as a JPEG. refreshSizeView fixes the height after layout, while setTextPhrase and
 * setBitmap fill in the text and the image. saveImage renders the card through getBitmapFromView,
 * saves it and returns the saved path.
 */
package com.syderel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syderel.sepya.R;
import com.syderel.utils.AndroUI;

import java.io.File;
import java.util.Calendar;

public class PhraseView extends RelativeLayout{
	
	private ImageView imageView;
	
	private RelativeLayout containerFeedView;
	private TextFillStrokeView textPhrase;
	
	public PhraseView(Context context) {
		super(context);
		init(null, 0);
	}
	
	public PhraseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public PhraseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);			
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		isInEditMode();
		
		View view = null;

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		view = li.inflate(R.layout.phrase_view, this, true);

		containerFeedView = (RelativeLayout)view.findViewById(R.id.containerFeedView);
		imageView= (ImageView)view.findViewById(R.id.imageToShow);
		textPhrase = (TextFillStrokeView)view.findViewById(R.id.textPhrase);
		
		paintView();
		
	}
	
	private void paintView(){
		refreshSizeView();
	}
	
	public void refreshSizeView(){
		
		// The work is posted so that it runs after the container has a width, since getWidth
		// returns 0 before layout; for example, 1000 px wide gives 700 px high, and 999 gives
		// 699.3, which the cast truncates to 699.
		containerFeedView.post(new Runnable(){

			@Override
			public void run() {
				containerFeedView.getLayoutParams().height= (int) (containerFeedView.getWidth()*0.70f);
				containerFeedView.requestLayout();
			}
			
			
		});
		
	}
	
	public void setTextPhrase(String phrase){
		textPhrase.setText(phrase);
	}
	
	
	
	/**
	 * Must run after layout, because a zero-size container makes Bitmap.createBitmap throw; the
	 * file name is the current time in milliseconds plus ".jpg".
	 */
	public String saveImage(){
		Bitmap imageFeed = getBitmapFromView(containerFeedView);
		
		
		
		String nameFile=Calendar.getInstance().getTimeInMillis()+".jpg";
		
		String pathImageOriginal = AndroUI.saveToInternalSorage(imageFeed, nameFile);
		
		// A card wider than 700 px is rebuilt by passing the saved file, 500 and 350 to
		// processPhoto; that bitmap is saved again under the same file name, and its path is
		// returned.
		if(imageFeed.getWidth()>700)
		{
			Log.d("Reduce image", "mayor a 700");
			imageFeed =AndroUI.processPhoto(500, 350, new File(pathImageOriginal));
		}
		
		Log.d("Bitmap photo", imageFeed.getWidth()+","+imageFeed.getHeight());
		
		
		String pathTotal = AndroUI.saveToInternalSorage(imageFeed, nameFile);
		// Frees the pixel memory, so the bitmap must not be used after this; only the final bitmap
		// is recycled here.
		imageFeed.recycle();
		return pathTotal;
		
	}
	
	
	/**
	 * Draws the background first, or white if there is none, then the view's own drawing on top;
	 * the output size equals the view's current size.
	 */
	public static Bitmap getBitmapFromView(View view) {
		Log.d("Size phrase", view.getWidth()+","+view.getHeight());
	    Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(returnedBitmap);
	    Drawable bgDrawable =view.getBackground();
	    if (bgDrawable!=null) 
	        bgDrawable.draw(canvas);
	    else 
	        canvas.drawColor(Color.WHITE);
	    view.draw(canvas);

	    return returnedBitmap;
	}


	public void setBitmap(Bitmap loadedImage) {
		imageView.setImageBitmap(loadedImage);
		
	}
	

}
