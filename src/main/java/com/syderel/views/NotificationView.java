/*
 * Renders one notification row: the sender's avatar, name, message text and date, with a
 * background that differs for new and read notifications. setNoti stores the notification and
 * repaints. init paints once with no notification, which only resets the avatar to the default
 * image. All three text fields use the same custom font.
 */
package com.syderel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.logic.Notification;
import com.syderel.sepya.R;
import com.syderel.utils.AndroUI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

public class NotificationView extends RelativeLayout{

	
	private CircularImageView imageUser;
	private TextView textNameUser;
	private TextView textNotification;
	private Notification noti;
	private TextView textDate;
	private RelativeLayout containerNotificationView;
	
	public NotificationView(Context context) {
		super(context);
		init(null, 0);
	}
	
	public NotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public NotificationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);			
		init(attrs, defStyle);
	}
	

	private void init(AttributeSet attrs, int defStyle) {
		isInEditMode();
		
		View view = null;

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		view = li.inflate(R.layout.notification_view, this, true);

		containerNotificationView  = (RelativeLayout)view.findViewById(R.id.containerNotificationView);
		imageUser = (CircularImageView)view.findViewById(R.id.imageViewUser);
		textNameUser= (TextView)view.findViewById(R.id.textUserNoti);
		textNotification= (TextView)view.findViewById(R.id.textNoti);
		textDate = (TextView)view.findViewById(R.id.textDate);
		
		
		
		AndroUI.getInstance().setFont(getContext(), textNameUser, "Nilland.ttf");
		AndroUI.getInstance().setFont(getContext(), textNotification, "Nilland.ttf");
		AndroUI.getInstance().setFont(getContext(), textDate, "Nilland.ttf");
		
		paintView();
		
		
		
	}
	
	private void paintView(){
		
		// The avatar is reset before any load, so that a reused row does not show the previous
		// sender's photo while the new one is loading.
		imageUser.setImageDrawable(null);
		imageUser.setImageResource(R.drawable.default_user);
		
		
		if(this.noti!=null){
			
			this.textNameUser.setText(noti.getNameUser());
			// Replaces two unaccented words with their accented spellings; replace changes every
			// occurrence, including those inside longer words.
			this.textNotification.setText(noti.getNotification().replace("baul", "baúl").replace("abrio", "abrió"));
			// Every space becomes a line break, so a date string "a b" shows "a" above "b".
			this.textDate.setText(this.noti.getDateString().replace(" ", "\n"));
			
			// Both branches set a background, so a reused view never keeps the previous
			// notification's look.
			if(!noti.isNotiNew()){
				containerNotificationView.setBackgroundResource(R.drawable.notification_round);
			}else{
				// the layout's "new" look, for a view that showed a read notification before
				containerNotificationView.setBackgroundColor(0xFFFFF3E0);
			}

			
			
			// The loader fetches the photo asynchronously and replaces the default avatar when it
			// arrives.
			ImageLoader.getInstance().displayImage(noti.getPhotoUser(),imageUser);
			
		}
	}

	public Notification getNoti() {
		return noti;
	}

	public void setNoti(Notification user) {
		this.noti = user;
		paintView();
	}


}
