/*
 * A selectable person row with an avatar, a name and a checkbox that mirrors the person's selected
 * flag. setPerson stores the person and paints, withCheckbox shows or hides the box, and
 * setSelected writes the checkbox and the model together.
 */
package com.syderel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.logic.Person;
import com.syderel.sepya.R;
import com.syderel.utils.AndroUI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

public class PersonView extends RelativeLayout{

	private CircularImageView imageUser;
	private TextView textNameUser;
	private Person person;
	private CheckBox checkBox;
	
	
	public PersonView(Context context) {
		super(context);
		init(null, 0);
	}
	
	public PersonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public PersonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);			
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		isInEditMode();
		
		View view = null;

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		view = li.inflate(R.layout.person_view, this, true);
		
		imageUser = (CircularImageView)view.findViewById(R.id.imageViewUser);
		textNameUser= (TextView)view.findViewById(R.id.textUserNoti);
		checkBox = (CheckBox)view.findViewById(R.id.checkBoxShared);
		
		AndroUI.getInstance().setFont(getContext(), textNameUser, "Nilland.ttf");
		
		
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.FeedView, defStyle, 0);

		a.recycle();
		
		
	}
	
	
	/**
	 * Only setPerson calls this, so a view built without a person shows the inflated defaults.
	 */
	private void paintView(){
		if(this.person!=null){
			
			this.textNameUser.setText(person.getName());
			ImageLoader.getInstance().displayImage(person.getPhoto(),imageUser);
			
			checkBox.setChecked(person.isSelected());
		}
	}
	
	/**
	 * Only hides the box; selection still works through setSelected while the box is gone.
	 */
	public void withCheckbox(boolean with){
		
		if(with){
			checkBox.setVisibility(View.VISIBLE);
		}
		else{
			checkBox.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Reads the checkbox rather than the model, so the two must agree; paintView and setSelected
	 * keep them in step.
	 */
	public void toggleSelected() {
		setSelected(!checkBox.isChecked());
		
	}

	/**
	 * Requires a person to be set, or the model update throws a NullPointerException.
	 */
	@Override
	public void setSelected(boolean selected) {
		
		checkBox.setChecked(selected);
		person.setSelected(selected);
	}
	
	
	
	public Person getPerson() {
		return person;
	}

	public void setPerson(Person user) {
		this.person = user;
		paintView();
	}

	
}
