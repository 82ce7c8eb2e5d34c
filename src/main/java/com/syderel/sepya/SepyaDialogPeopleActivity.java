/*
 * Shows a full-window list of people who either follow, or are followed by, the user whose id
 * arrives in the intent; the "type" extra picks which list. onCreate reads the extras, sets the
 * title and fires a web request. The success callback turns the JSON array into persons and binds
 * it through setListPersons. onResume reloads the list through refreshDialog. On one's own follows
 * list, an unfollow response removes that row on the spot, and tapping any row opens
 * ProfileActivity for that person.
 */
package com.syderel.sepya;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syderel.logic.Person;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.views.AdapterPersonsFollow;
import com.syderel.views.Followable;
import com.syderel.views.PersonFollowView;
import com.facebook.Profile;

import java.util.ArrayList;

import org.json.JSONArray;

public class SepyaDialogPeopleActivity extends ActionBarActivity{

	/**
	 * Values of the "type" intent extra; any other value leaves the title unset and loads nothing.
	 */
	public static final int TYPE_FOLLOWERS=0;
	public static final int TYPE_FOLLOWS=1;
	
	private ListView listView;
	private TextView textTitle;
	private ImageView imageTitle;
	
	private BaseAdapter adapterList;
	/**
	 * Last list fetched from the server; null until the first successful response, and replaced
	 * whole by each later one.
	 */
	private ArrayList<Person> persons;
	
	private boolean isMyProfile=false;
	private String idUser="";
	private int type=TYPE_FOLLOWERS;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sepya_dialog_people);
		
		// Copies the current window attributes and widens only width and height to MATCH_PARENT,
		// so the window fills the screen and keeps its other attributes.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		
		textTitle=(TextView)findViewById(R.id.textTitleDialogPeople);
		imageTitle=(ImageView)findViewById(R.id.imageTitleDialogPeople);
		
		// getExtras() must be non-null, so callers must always put extras; a missing "type" reads
		// as 0, which is TYPE_FOLLOWERS.
		type=getIntent().getExtras().getInt("type");
		isMyProfile=getIntent().getExtras().getBoolean("is_my_profile");
		idUser=getIntent().getExtras().getString("id_user");
		
		listView=(ListView)findViewById(R.id.listDialogActivityPeople);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast holds only while AdapterPersonsFollow supplies PersonFollowView rows.
				PersonFollowView pfv=(PersonFollowView)view;
				Person p=pfv.getPerson();
				goToProfilePeople(p.getId());
			}
		});
		
		// The adapter stays detached from listView until the first response reaches
		// setListPersons.
		adapterList=new AdapterPersonsFollow(this);
		
		imageTitle.setVisibility(View.GONE);
		
		if(type==TYPE_FOLLOWERS){
			textTitle.setText("Seguidores");
			getFollowers();
		}else if(type==TYPE_FOLLOWS){
			textTitle.setText("Siguiendo");
			getFollows();
			// Only on one's own follows list: when a follow toggle answers with follow false, the
			// person is dropped from persons and the list redrawn at once, without a new request.
			if(isMyProfile){
				((AdapterPersonsFollow)adapterList).setFollowable(new Followable() {
					@Override
					public void afterResponseFollow(boolean follow,View view) {
						PersonFollowView pfv=(PersonFollowView)view;
						Person p=pfv.getPerson();
						if(!follow){
							persons.remove(p);
							adapterList.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
	
	private void refreshDialog(){
		if(type==TYPE_FOLLOWERS){
			getFollowers();
		}else if(type==TYPE_FOLLOWS){
			getFollows();
		}
	}
	
	private void goToProfilePeople(String idUser){
		Intent intentProfile=new Intent(this, ProfileActivity.class);
		intentProfile.putExtra("id_user", idUser);
		startActivity(intentProfile);
	}
	
	

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity; true is returned for every item, so each selection counts as
        // handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
                break;
        }
        return true;
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both fields are set in onCreate, so this also runs right after it, and the list is
		// requested again every time the activity returns to the foreground.
		if(adapterList!=null && listView!=null){
			refreshDialog();
		}
	}
	
	
	
	@Override
	public void finish() {
		super.finish();
	}
	
	public void getFollowers(){
		// Needs a current Facebook profile, whose id is sent along with idUser. onPreExecute and
		// onFinish pair one start with one stop on the shared AndroUI progress counter.
		WSSepya.getInstance().getFollowers(Profile.getCurrentProfile().getId(), idUser,new WebResponsable() {
			@Override
			public void onSuccess(WebObject response) {
				persons=personsFromJSON(response.getJSONArray());
				setListPersons();
			}
			@Override
			public void onFailure(WebObject response) {
				AndroUI.getInstance().showAlertMessage(SepyaDialogPeopleActivity.this, "Error", "Error al obtener los seguidores");
			}
			
			@Override
			public void onPreExecute() {
				AndroUI.getInstance().startProgressDialog(SepyaDialogPeopleActivity.this);
			}
			
			@Override
			public void onFinish(WebObject response) {
				AndroUI.getInstance().stopProgressDialog();
			}
			
		});
	}
	
	public void getFollows(){
		WSSepya.getInstance().getFollows(Profile.getCurrentProfile().getId(), idUser,new WebResponsable() {
			@Override
			public void onSuccess(WebObject response) {
				persons=personsFromJSON(response.getJSONArray ());
				setListPersons();
			}
			@Override
			public void onFailure(WebObject response) {
				AndroUI.getInstance().showAlertMessage(SepyaDialogPeopleActivity.this, "Error", "Error al obtener las personas que sigue");
			}
			
			@Override
			public void onPreExecute() {
				AndroUI.getInstance().startProgressDialog(SepyaDialogPeopleActivity.this);
			}
			
			@Override
			public void onFinish(WebObject response) {
				AndroUI.getInstance().stopProgressDialog();
			}
			
		});
	}
	
	private ArrayList<Person> personsFromJSON(JSONArray array){
		ArrayList<Person> persons=new ArrayList<Person>();
		for(int i=0;i<array.length();i++){
			// optJSONObject yields null for an entry that is not an object, and that null goes to
			// the Person constructor; an empty array gives an empty list.
			persons.add(new Person(array.optJSONObject(i)));
		}
		return persons;
	}
	
	private void setListPersons(){
		if(persons!=null){
			((AdapterPersonsFollow)adapterList).setListPersons(persons);
			// setAdapter runs on every load, which resets the list's scroll position; a null
			// persons leaves the list as it was.
			listView.setAdapter(adapterList);
			adapterList.notifyDataSetChanged();
		}
	}
}
