/*
 * Shared UI helpers: one AndroUI instance holds the progress dialog and a count of pending
 * requests, and the static methods cover screen and view sizes, dp conversion, integer
 * preferences, keyboard hiding, photo decoding, file download and saving, and logging a signing
 * key hash. Callers pair each startProgressDialog with one stopProgressDialog, as the web
 * callbacks do in onPreExecute and onFinish. The alert helpers build AlertDialogs with Spanish
 * texts and report the button pressed through YesNoDecisive. executeAsync wraps three Runnables in
 * an AsyncTask.
 */
package com.syderel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syderel.sepya.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;

public class AndroUI {
	public static Context context;
	private static AndroUI instance=null;
	private ProgressDialog progressDiag;
	/**
	 * Count of startProgressDialog calls not yet matched by stopProgressDialog; changed only
	 * inside the synchronized start and stop.
	 */
	int counterProgressRequest=0;
	
	/**
	 * Creates the single instance lazily on first call.
	 */
	public static AndroUI getInstance(){
		if(instance==null){
			instance=new AndroUI();
		}
		return instance;
	}
	
	public static synchronized void initialize(Context context){
		AndroUI.context=context;
	}
	
	/**
	 * Every call adds one to the count. The first call builds a non-cancelable, indeterminate
	 * dialog tied to that activity and shows it unless the activity is finishing. Later calls
	 * reuse that dialog, ignore their own title and message, and show it again only if it is
	 * hidden.
	 */
	public synchronized void startProgressDialog(Activity context,String title,String msg){
		
		counterProgressRequest++;
		if(progressDiag==null){
			
			progressDiag = new ProgressDialog(context);
			progressDiag.setTitle(title);
			progressDiag.setMessage(msg);
			progressDiag.setCancelable(false);
			progressDiag.setIndeterminate(true);
			if(!context.isFinishing())
				progressDiag.show();
			
		}else{
			if(!progressDiag.isShowing())
				progressDiag.show();
		}
	}
	
	public  void startProgressDialog(Activity context){
		startProgressDialog(context, context.getString(R.string.loading), context.getString(R.string.please_wait));
	}
	
	
	/**
	 * Counts one request as done. When no request is left, the dialog is dismissed, dropped
	 * and the count reset to zero, so the next start builds a new dialog. Example: one start and
	 * then one stop takes the count from 1 to 0 and dismisses; two starts need two stops. The
	 * count never goes below zero.
	 */
	public synchronized void stopProgressDialog(){
		counterProgressRequest--;

		if(counterProgressRequest<=0){
			if(progressDiag!=null){
				progressDiag.dismiss();
				progressDiag=null;
			}
			counterProgressRequest=0;
		}
	}
	
	/**
	 * Shows a "Si"/"No" dialog; Si calls actionYes, and No calls actionNo and then dismisses.
	 * yesNo must be non-null, since both branches call it directly.
	 */
	public void showYesNoDialog(Context context,String title,String message,final YesNoDecisive yesNo){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	yesNo.actionYes();
		        	
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		        	yesNo.actionNo();
		        	dialog.dismiss();
		            break;
		        }
		    }
		};


		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	
		builder.setMessage(message).setPositiveButton("Si", dialogClickListener)
	    .setNegativeButton("No", dialogClickListener).setTitle(title).show(); 
	}
	public void refreshLayout()
	{
		

	}

	
	public void showAlertMessage(Context context,String title,String message,final YesNoDecisive yesNo){
		showAlertMessage(context,title,message,"OK",yesNo);
	}

	/**
	 * context must be an Activity, since it is cast to check isFinishing; nothing is shown while
	 * that activity is finishing. The dialog cannot be cancelled, so it closes only through its
	 * single button, which calls actionYes when yesNo is given.
	 */
	public void showAlertMessage(Context context,String title,String message,String button,final YesNoDecisive yesNo){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	if(yesNo!=null)
		        		yesNo.actionYes();
		        	dialog.dismiss();
		            break;
		        }
		    }
		};


		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(button, dialogClickListener);
		builder.setCancelable(false);
		builder.create();
		if(!((Activity)context).isFinishing())
			builder.show();
	}
	
	public void showAlertMessage(Context context,String title,String message){
		
		showAlertMessage(context,title,message,null);
	}
	
	/**
	 * Maps an HTTP status to a message. 0 means no connection and 404 shows the caller's error404
	 * text. 401 and 406 show session expired when logged is true and wrong credentials otherwise.
	 * 500 gives a server error, and anything else a generic retry message. Example: status 406
	 * with logged false gives the wrong username or password text.
	 */
	public void showAlertStatusError(Context context,int status,boolean logged,String error404){
		String titleError="Error";
		String messageError="";
		// status 0 means no connection
		if(status==0){
			messageError="No hay conexión a internet";
		}else if(status==404){
			messageError=error404;
		}else if(status==401 || status==406){
			if(logged){
				messageError="La Sessión expiró o no se ha iniciado.";
			}else{
				messageError="Nombre de usuario o contraseña incorrectos";
			}
		}else if(status==500){
			messageError="Internal server error";
		}else{
			messageError="Error de conexión, intente nuevamente";
		}
		
		showAlertMessage(context, titleError, messageError);
	}

	public void setFont(Context context,TextView text,String fontAssets)
	{
		 // Loads assets/fonts/<fontAssets> and builds a new Typeface on every call.
		 Typeface type = Typeface.createFromAsset(context.getAssets(),"fonts"+File.separator+fontAssets); 
		 text.setTypeface(type);
	}
	
	public static void openUrl(Context context,String url){
		// If no installed app can view the URL, startActivity throws ActivityNotFoundException.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(browserIntent);
	}
	
	@SuppressWarnings("deprecation")
	public static int getPixelsWidth(Activity activity,float percentaje){
		
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Display width times the fraction, truncated: 1080 px at 0.5 gives 540.
		return (int)(display.getWidth()*percentaje);
	}
	
	@SuppressWarnings("deprecation")
	public static int getPixelsHeight(Activity activity,float percentaje){
		
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float height=display.getHeight();
		return (int)(height*percentaje);
	}
	
	@SuppressWarnings("deprecation")
	public static int getPixelsWidth(Context activity,float percentaje){
		
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return (int)(display.getWidth()*percentaje);
	}
	
	@SuppressWarnings("deprecation")
	public static int getPixelsHeight(Context activity,float percentaje){
		
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float height=display.getHeight();
		return (int)(height*percentaje);
	}
	
	public static float getRatio(Activity activity){
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float height=display.getHeight();
		float width=display.getWidth();
		// Height over width of the default display; for example, 1920/1080 gives about 1.78, and
		// the value is above 1 in portrait.
		return height/width;
	}
	
	public static Point getSizeView(View view){
		// A spec of 0 is UNSPECIFIED, so the view reports the size it wants rather than its
		// laid-out size.
		view.measure( 0,  0);
		Point point=new Point(view.getMeasuredWidth(), view.getMeasuredHeight());
		return point;
	}
	
	public static int getPixelsWidthView(View view,float percentage){
		return (int)(getSizeView(view).x*percentage);
	}
	
	public static int getPixelsHeightView(View view,float percentage){
		return (int)(getSizeView(view).y*percentage);
	}
	
	public static void scaleImage(ImageView view, int pixels){
	    Drawable drawing = view.getDrawable();
	    // The drawable must be a BitmapDrawable, or the cast throws.
	    Bitmap bitmap = ((BitmapDrawable)drawing).getBitmap();

	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();

	    float xScale = (float)pixels/ (float)width;
	    float yScale = (float)pixels/(float)height;

	    // The smaller scale keeps the aspect ratio and fits the longer side to pixels: a 200x100
	    // bitmap with pixels 50 gets 0.25 and becomes 50x25.
	    float scale = xScale <= yScale ? xScale : yScale;

	    Matrix matrix = new Matrix();
	    matrix.postScale(scale, scale);

	    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	    BitmapDrawable result = new BitmapDrawable(scaledBitmap);

	    width = scaledBitmap.getWidth();
	    height = scaledBitmap.getHeight();

	    // Apply the scaled bitmap
	    view.setImageDrawable(result);

	}
	
	public static void setPreference(Context context,String name,int preference){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		// apply writes in the background; getPreference returns 0 for a missing name, so a stored
		// 0 and no value look the same.
		editor.putInt(name,preference);
		editor.apply();
	}
	
	public static int getPreference(Context context,String name){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getInt(name, 0);
	}
	public static int dp2Px (Context context,int dp){
		Resources r = context.getResources();
		// Converts using the display density and truncates: 10 dp at density 1.5 gives 15 px, and
		// at 1.33 gives 13.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return (int)px;
	}
	
	public static void hideKeyboard(Context context,EditText edttext){
		EditText myEditText=edttext;
	    InputMethodManager imm = (InputMethodManager)context.getSystemService(
	                      Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
	}
	
	public static void hideKeyboard(Activity context){
		if(context!=null){
			// Sets the window's soft input state to hidden; a null activity is ignored.
			context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}
	
	public static Bitmap processPhoto(int maxWidth,int maxHeight,File filePhoto){
		int imageExifOrientation=0;
		try {
			// If the EXIF read fails, orientation stays 0, which matches none of the cases below,
			// so no rotation is applied.
			imageExifOrientation = new ExifInterface(filePhoto.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		int rotationAmount=0;
		
		if (imageExifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
		{
			rotationAmount=270;
			
		}
		
		if (imageExifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
		{
			rotationAmount=90;
			
		}
		
		if (imageExifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
		{
			rotationAmount=180;
			
		}
		
		// Target dimensions
		int targetW = maxWidth;
		int targetH = maxHeight;

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filePhoto.getAbsolutePath(), bmOptions);
		int photoWidth = bmOptions.outWidth;
		int photoHeight = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.max(photoWidth / targetW, photoHeight / targetH);

		// Decode the image file into a scaled down Bitmap
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap scaledDownBitmap = BitmapFactory.decodeFile(filePhoto.getAbsolutePath(), bmOptions);

		if (rotationAmount != 0) {

			Matrix mat = new Matrix();

			mat.postRotate(rotationAmount);

			// Rotation comes after scaling, so it works on the smaller bitmap; for 90 or 270
			// degrees, width and height swap.
			scaledDownBitmap = Bitmap.createBitmap(scaledDownBitmap, 0, 0, scaledDownBitmap.getWidth(), scaledDownBitmap.getHeight(), mat, true);
		}
		
		return scaledDownBitmap;
	}
	
	
	public static void showHashKey(Context context){
		// Logs the key hash of each signature of the app
	    try {
	        // If the package or the algorithm cannot be found, the exception is swallowed and
	        // nothing is logged.
	        PackageInfo info = context.getPackageManager().getPackageInfo("com.syderel.sepya", PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
	            }
	    } catch (PackageManager.NameNotFoundException e) {

	    } catch (NoSuchAlgorithmException e) {

	    }
	}
	
	 /**
	  * before runs on the main thread ahead of the work, background on a worker thread, and after
	  * on the main thread once the work ends; null Runnables are skipped. The task is already
	  * started when returned, and its result is always true.
	  */
	 public AsyncTask<Void, Integer, Boolean> executeAsync(final Runnable before, final Runnable background,final Runnable after) {


	        AsyncTask<Void, Integer, Boolean> asyncTask = new AsyncTask<Void, Integer, Boolean>() {

	            protected void onPreExecute() {
	                super.onPreExecute();
	                if (before != null) {
	                    before.run();
	                }

	            }

	            @Override
	            protected Boolean doInBackground(Void... params) {

	                if (background != null) {
	                    background.run();
	                }

	                return true;

	            }

	            @Override
	            protected void onPostExecute(Boolean aBoolean) {
	                super.onPostExecute(aBoolean);
	                if (after != null) {
	                    after.run();
	                }
	            }
	        };
	        asyncTask.execute();

	        return asyncTask;
	    }
	 
	 public static void downloadFile(Context context,String url,File outputFile){
		 try {
			 Log.d("downloadFile", Util.getNameFileFromUrl(url));
			 
			 
			 String nameFile=Util.getNameFileFromUrl(url);
			 
			 // Strips the file name from the URL and appends it URL-encoded, so names with spaces
			 // or other special characters can be fetched; replace removes every occurrence of the
			 // name.
			 String urlWONameFile=url.replace(nameFile,"");
			 
			 String urlFinal=urlWONameFile+URLEncoder.encode(nameFile, "UTF-8");
			 
			 Log.d("Url FInal",urlFinal);
			 
				URL u = new URL(urlFinal);

				DataInputStream stream = new DataInputStream(u.openStream());

				byte[] buffer;
				try {
					buffer = IOUtils.toByteArray(stream);
				} finally {
					stream.close();
				}
				           // Only outputFile's name is used: the bytes go to the app's private
				           // files directory and replace any file with that name. The whole
				           // download is held in memory first, and errors are logged rather than
				           // thrown.
				           FileOutputStream fos = context.openFileOutput(outputFile.getName(), Context.MODE_PRIVATE);

				    try {
				        fos.write(buffer);
				        fos.flush();
				    } finally {
				        fos.close();
				    }

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	 }
	 
	 
	 public static String saveToInternalSorage(Bitmap bitmapImage,String urlImage){
		 return saveToInternalSorage(bitmapImage, urlImage, "sepya_phrase");
	 }
	 
	 public static String saveToInternalSorage(Bitmap bitmapImage,String urlImage,String nameFile){
		 String extension=Util.getExtensionFile(urlImage);
		 // Writes to the root of external storage as nameFile plus the extension taken from
		 // urlImage, overwriting any file of that name; the path is returned even when writing
		 // failed.
		 File mypath=new File(Environment.getExternalStorageDirectory().getAbsolutePath(),nameFile+extension);
		 
		 FileOutputStream fos;
		    try {
		        fos = new FileOutputStream(mypath);
		        if (extension.equalsIgnoreCase(".png")) {
		        	bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);						
		        }else{
		        	bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		        }
		        fos.close();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    return mypath.getAbsolutePath();
		}
	 
	 public static String getGalleryPath(){
		 // The DCIM folder of external storage, ending with a slash.
		 return Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DCIM+"/";
	 }
}
