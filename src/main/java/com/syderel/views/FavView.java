/*
 * Shows one Favorite user as a row with name, photo and a follow button. setFav binds the item and
 * paintView fills the row. setFollowing picks the button image and writes the state back into the
 * Favorite, hiding the button when the row is the signed-in user. A tap sends a toggle request
 * through WSSepya, and the response's is_siguiendo value sets the new state, notifies an optional
 * Followable and flags the app to refresh its profile. The view's context must be an Activity
 * because the dialog calls cast it.
 */
package com.syderel.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.logic.Favorite;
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

public class FavView extends RelativeLayout implements View.OnClickListener{

    private ImageView imageFollow;
    private CircularImageView imageUser;
    private TextView textNameUser;
    private Favorite fav;
    /**
     * Optional listener; when it is null, a successful toggle simply skips the callback.
     */
    protected Followable followable;

    public FavView(Context context) {
        super(context);
        init(null, 0);
    }

    public FavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FavView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    protected void init(AttributeSet attrs, int defStyle) {
        isInEditMode();

        LayoutInflater inflate=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewRoot=inflate.inflate(R.layout.person_view_follow,this,true);


        //referenece
        imageUser=(CircularImageView)viewRoot.findViewById(R.id.imageViewUser);
        textNameUser=(TextView)viewRoot.findViewById(R.id.textUserNoti);
        imageFollow = (ImageView)viewRoot.findViewById(R.id.imageFollowPerson);

        //set clicl to follow
        imageFollow.setOnClickListener(this);

        //load fonts
        AndroUI.getInstance().setFont(getContext(),textNameUser,"Nilland.ttf");

        // fav is still null during construction, so this call only logs. Real content arrives
        // through setFav.
        paintView();
    }

    /**unique functino to paint view*/
    protected void paintView()
    {
        Log.d("Paint fav", "Apint");
        if(fav!=null)
        {
            Log.d("fav is not null", fav.getName());
            textNameUser.setText(fav.getName());
            ImageLoader.getInstance().displayImage(fav.getPhotoUser(), imageUser);

            //set following
            setFollowing(fav.isFollowing());
        }
    }

    /**
     * The button is made visible first, so a reused row shows it again. It is then hidden when the
     * row's user id matches the signed-in user's id, ignoring case. The flag is stored on fav in
     * every case, and fav must be bound.
     */
    public void setFollowing(boolean selected) {
        imageFollow.setVisibility(VISIBLE);

        if(fav.getIdUser().equalsIgnoreCase(Sepya.getInstance().user.getId()))
            imageFollow.setVisibility(GONE);
        else if(selected)
            imageFollow.setImageResource(R.drawable.siguiendo_btn);
        else
            imageFollow.setImageResource(R.drawable.no_siguiendo_btn);

        fav.setFollowing(selected);
    }

    public Favorite getFav() {
        return fav;
    }

    public void setFav(Favorite favorite) {
        this.fav = favorite;
        paintView();
    }

    protected void toggleFollowUser(){
        // The follower id comes from the current Profile, and the followed id comes from the bound
        // Favorite.
        String seguidor = Profile.getCurrentProfile().getId();
        String seguido = fav.getIdUser();

        WSSepya.getInstance().toggleFollowUser(seguidor, seguido, new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog((Activity) FavView.this.getContext());
            }

            @Override
            public void onSuccess(WebObject response) {
                // Any nonzero is_siguiendo counts as following, and a missing key gives optInt's
                // default of 0. For example, 1 becomes true and 0 becomes false.
                boolean following = (response.getJSONObject().optInt("is_siguiendo") == 0)?false:true;

                setFollowing(following);

                if(followable!=null){
                    followable.afterResponseFollow(following, FavView.this);
                }

                // The refresh flag is set only when the application object is a SepyaApp.
                if(FavView.this.getContext().getApplicationContext() instanceof SepyaApp){
                    ((SepyaApp) FavView.this.getContext().getApplicationContext()).setRefreshMyProfile(true);
                }
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage((Activity) FavView.this.getContext(), "Seguir", "Error en la operación");
            }

            @Override
            public void onFinish(WebObject response) {
                // Closes the progress dialog opened in onPreExecute, on both success and failure.
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        toggleFollowUser();
    }
}
