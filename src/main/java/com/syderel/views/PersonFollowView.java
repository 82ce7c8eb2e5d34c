/*
 * A person row with an avatar, a name and a follow button that toggles following on the server.
 * setPerson stores the person and paints, which also sets the button image from the person's
 * following flag; init only inflates the layout and wires the click. A click sends the current
 * Facebook profile id and the person's id to the web service. The button and model are then
 * updated from the reply, the optional Followable is notified, and the app's profile is flagged
 * for refresh. The button is hidden when the row shows the app's own user, and protected members
 * let subclasses reuse init and paintView.
 */
package com.syderel.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.logic.Person;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.sepya.R;
import com.syderel.sepya.SepyaApp;
import com.syderel.utils.AndroUI;
import com.facebook.Profile;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

public class PersonFollowView extends RelativeLayout implements View.OnClickListener{
	
	protected CircularImageView imageUser;
	protected TextView textNameUser;
	private Person person;
	protected ImageView imageFollow;
	
	
	/**
	 * Optional listener that receives the server's follow result; when it is null, nobody is
	 * notified.
	 */
	protected Followable followable;
	
	public PersonFollowView(Context context) {
		super(context);
		init(null, 0);
	}
	
	public PersonFollowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public PersonFollowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);			
		init(attrs, defStyle);
	}

	protected void init(AttributeSet attrs, int defStyle) {
		isInEditMode();
		
		View view = null;

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		view = li.inflate(R.layout.person_view_follow, this, true);
		
		imageUser = (CircularImageView)view.findViewById(R.id.imageViewUser);
		textNameUser= (TextView)view.findViewById(R.id.textUserNoti);
		
		imageFollow =(ImageView)view.findViewById(R.id.imageFollowPerson);
		imageFollow.setOnClickListener(this);
		
		AndroUI.getInstance().setFont(getContext(), textNameUser, "Nilland.ttf");
		
		
	}
	
	
	protected void paintView(){
		if(this.person!=null){
			
			this.textNameUser.setText(person.getName());
			ImageLoader.getInstance().displayImage(person.getPhoto(),imageUser);
			this.setFollowing(person.isFollowing());
			
		}
	}
	
	
	/**
	 * Needs a person and a current Facebook profile, and the context must be an Activity, because
	 * the progress dialog and the alert cast it to one.
	 */
	protected void toggleFollowUser() {

		String seguidor = Profile.getCurrentProfile().getId();
		String seguido = person.getId();
		
		WSSepya.getInstance().toggleFollowUser(seguidor, seguido, new WebResponsable() {
			
			@Override
			public void onSuccess(WebObject response) {
				
				
				// optInt yields 0 when the key is missing, so a reply without "is_siguiendo" reads
				// as not following, while any nonzero value reads as following.
				int valueFollow = response.getJSONObject().optInt("is_siguiendo");
				boolean isFollowing = false;

				if (valueFollow == 0) {
					isFollowing = false;
				} else {
					isFollowing = true;
				}
				setFollowing(isFollowing);
				if(followable!=null)
					followable.afterResponseFollow(isFollowing,PersonFollowView.this);
				
				// The profile is flagged for refresh only when the application object is a
				// SepyaApp.
				if(getContext().getApplicationContext() instanceof SepyaApp)
					((SepyaApp)getContext().getApplicationContext()).setRefreshMyProfile(true);
				
				
			}
			
			@Override
			public void onPreExecute() {
				
				AndroUI.getInstance().startProgressDialog((Activity)getContext());
			}
			
			@Override
			public void onFinish(WebObject response) {
				AndroUI.getInstance().stopProgressDialog();
				
			}
			
			@Override
			public void onFailure(WebObject response) {
				AndroUI.getInstance().showAlertMessage((Activity)getContext(), "Seguir", "Error en la operación");
				
			}
		});

	}
	
	
	/**
	 * Flips the flag and the button only locally; nothing is sent to the server.
	 */
	public void toggleFollowing(){
		this.setFollowing(!person.isFollowing());
		
	}
	

	/**
	 * Needs both the person and the app's user to be set, and it always writes the flag into the
	 * person, even when the button is hidden for the user's own row.
	 */
	protected void setFollowing(boolean selected) {

		// The button is made visible first, so a reused row that last showed the user's own entry
		// gets it back.
		imageFollow.setVisibility(View.VISIBLE);
		
		
		// The ids are compared without regard to case.
		if (person.getId().equalsIgnoreCase(Sepya.getInstance().user.getId())) {
			imageFollow.setVisibility(View.GONE);
		} else {
			if (selected)
				imageFollow.setImageResource(R.drawable.siguiendo_btn);
			else
				imageFollow.setImageResource(R.drawable.no_siguiendo_btn);
		}

		person.setIsFollowing(selected);
	}

	
	
	
	public Person getPerson() {
		return person;
	}

	public void setPerson(Person user) {
		this.person = user;
		paintView();
	}

	public void setFollowable(Followable followable) {
		this.followable = followable;
	}

	@Override
	public void onClick(View v) {
		toggleFollowUser();
		
	}

	
}
