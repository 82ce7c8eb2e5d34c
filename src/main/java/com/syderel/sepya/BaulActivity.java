/*
 * Loads one baul by id, shows it (clips played over a soundtrack, or a single phrase image) and
 * handles its favorites, comments, views, sharing, editing, reporting and deletion. onCreate takes
 * the id from the "id_baul" extra, or from the "idBaul" query parameter of a link, in which case
 * it first gets the Facebook profile through the Graph API and logs in with loginSepya. Both paths
 * reach callDetailsBaulServices, which builds the Baul, prepares the SepyaPlayerView and calls
 * paintBaul; image precaching then calls afterClipsDownloaded, which registers the view and starts
 * playback. The tabs share textViewMore and are told apart only by which container is visible, and
 * dialog results with request code 2 replace the lists and redraw them. The static baulActivity
 * and activityFullScreen fields are shared with the full-screen screen, and finish() clears them.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syderel.logic.Baul;
import com.syderel.logic.Clip;
import com.syderel.logic.Comment;
import com.syderel.logic.Favorite;
import com.syderel.logic.Sepya;
import com.syderel.logic.Viewed;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.player.SepyaPlayerView;
import com.syderel.utils.AndroUI;
import com.syderel.utils.Util;
import com.syderel.utils.YesNoDecisive;
import com.syderel.views.CommentView;
import com.syderel.views.FavView;
import com.syderel.views.TextSepyaView;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pkmmte.view.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONObject;

public class BaulActivity extends SepyaActivity {


    //Widget details baul
    private TextView textNameUser;
    private TextView textDate;
    private CircularImageView imageUser;
    private ImageView iconVolume;

    private TextSepyaView textLabelVolume;
    private SepyaPlayerView player;
    private DiscreteSeekBar seekBar;

    private ImageView imagePhrase;

    private ImageView imageFAVBaul;

    private LinearLayout linearViews;
    private LinearLayout linearFavs;
    private LinearLayout linearComments;

    private LinearLayout contFavs;
    private LinearLayout contComments;
    private LinearLayout contViews;

    //Record id
    private String idBaul = "";
    /**
     * Null until a details response arrives; most handlers below dereference it without a check,
     * so they must only run after paintBaul.
     */
    private Baul baul = null;

    private TextView textViewMore;
    private ProgressDialog progressBar;

    /**
     * Holds the pending view-registration call so finish() can cancel it; the success callback
     * sets it back to null.
     */
    private AsyncTask viewedBaulService = null;

    /**
     * While this is non-null, fullScreenCheck opens no second full-screen screen; portrait
     * rotation and finish() close that screen and set this back to null.
     */
    public static Activity activityFullScreen = null;

    /**
     * Counts the clips handled by precachingImagesBaulAsync; playback starts once it reaches the
     * clip count.
     */
    private int numImageDownloaded = 0;

    /**
     * True between onPause and onResume; afterClipsDownloaded reads it so playback does not start
     * while the screen is in the background.
     */
    private boolean pausedActivity = false;

    /**
     * Set to this instance in onCreate and fullScreenCheck, and cleared in finishActivities.
     */
    public static BaulActivity baulActivity = null;

    /**
     * Share targets passed to generateImageBaul; they pick both the network name sent to the
     * server and the share route used afterwards.
     */
    public static int SHARE_BAUL_FACEBOOK = 0;
    public static int SHARE_BAUL_INSTAGRAM = 1;

    /**
     * Set to the Favorite returned when toggleFavorite ends in the favorited state, and set to
     * null when it ends unfavorited.
     */
    public Favorite favCurrent = null;


    /**
     * Binds the widgets, attaches the seek bar to the player and picks the entry path from the
     * intent. The screen is locked to portrait until playback starts.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baul);

        BaulActivity.baulActivity = this;

		textNameUser = (TextView) findViewById(R.id.nameUserBaul);
		textDate = (TextView) findViewById(R.id.dateUserBaul);
		imageUser = (CircularImageView) findViewById(R.id.imageViewUser);

		imageFAVBaul = (ImageView) findViewById(R.id.imageFAVBaul);
        iconVolume = (ImageView) findViewById(R.id.iconVolumePlayer);

        textLabelVolume = (TextSepyaView) findViewById(R.id.textLabelSepyaVolume);

        player = (SepyaPlayerView) findViewById(R.id.playerSepyaSmall);
        imagePhrase = (ImageView) findViewById(R.id.imagePhrase);
		player.initialize();

        seekBar = (DiscreteSeekBar)findViewById(R.id.controlBarPlayer);
        player.setDiscreteSeekBar(seekBar);

        // Player height is derived from the screen width through AndroUI.getPixelsWidth, so the
        // video area keeps a fixed shape across devices.
        player.setHeight(AndroUI.getPixelsWidth(this, 0.6986F));

		linearFavs = (LinearLayout) findViewById(R.id.buttonBaulFavs);
		linearComments = (LinearLayout) findViewById(R.id.buttonBaulComments);
		linearViews = (LinearLayout) findViewById(R.id.linearBaulViews);

        contFavs = (LinearLayout) findViewById(R.id.linearSummaryFavs);
		contComments = (LinearLayout) findViewById(R.id.linearSummaryComments);
		contViews = (LinearLayout) findViewById(R.id.linearSummaryViews);

		textViewMore = (TextView) findViewById(R.id.textViewMore);

        setTitle("");

        // In-app launches carry "id_baul"; anything else is treated as a link whose data URI holds
        // the id.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("id_baul")) {
            idBaul = getIntent().getExtras().getString("id_baul");

            // baul is still null at this point, so the details request always runs on this path.
            if(baul == null){
                getSepyaApp().setRefreshMyProfile(true);
                callDetailsBaulServices(idBaul);
            }
        }else{
            // Link path: the user must be logged in to the server before details can be fetched,
            // because the later calls read the Sepya user.
            Intent auxIntent = getIntent();

            Uri data = auxIntent.getData();

            idBaul = data.getQueryParameter("idBaul");

            // With a Facebook profile already present, the Graph request fetches the fields needed
            // for the server login; otherwise the login screen opens and this screen closes.
            if(Profile.getCurrentProfile() != null){
                getInfoFacebook();
            }else{
                goToLoginPage();
            }
        }
        // afterClipsDownloaded lifts this lock once playback starts, so rotating to landscape can
        // then open full screen through onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

    /**
     * finish() runs the override below, which on the link path (no "id_baul" extra) also starts
     * HomeActivity after the login screen.
     */
    private void goToLoginPage(){
        Intent intent = new Intent(BaulActivity.this, LoginFacebookActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Registers a view of this baul by the current Sepya user. On success the views list is
     * rebuilt from the "vistos" array of the response and the lists are redrawn, which also
     * updates the view count.
     */
    private void addViewedBaul() {

        Log.d("View service", "starting call....");
        viewedBaulService = WSSepya.getInstance().viewedsBaul(idBaul, Sepya.getInstance().user.getId(), new WebResponsable() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(WebObject response) {
               Log.d("View sucess", response.getData());

                if(response.getJSONObject() != null){
                    baul.createViewsFromJSONArray(response.getJSONObject().optJSONArray("vistos"));

                    refreshFavsCommentsAndViews();
                }

                viewedBaulService = null;
            }

            @Override
            public void onFailure(WebObject response) {
                Log.d("View failure", response.getData());
            }

            @Override
            public void onFinish(WebObject response) {
            }
        });
    }

	/**
	 * Shows a progress dialog, then asks Facebook for id, name, link, picture and email with the
	 * current access token. A null result shows an alert whose confirm button closes the screen; a
	 * good result goes on to loginSepya.
	 */
	public void getInfoFacebook(){
        AndroUI.getInstance().startProgressDialog(this);

        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        AndroUI.getInstance().stopProgressDialog();

                        if(object != null){
                            loginSepya(object);
                        }else{
                            AndroUI.getInstance().showAlertMessage(BaulActivity.this, "Error de conexión", "Error al conectar con facebook", "Salir", new YesNoDecisive() {
                                @Override
                                public void actionYes() {
                                    BaulActivity.this.finish();
                                }

                                @Override
                                public void actionNo() {

                                }
                            });
                        }

                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,picture,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Logs in with the Facebook id, name and email, plus a photo URL built from the Facebook id
     * with a 400 by 400 size. The progress dialog opens in onPreExecute and closes in onFinish.
     */
    public void loginSepya(JSONObject responseFB){
        String photo = "http://graph.facebook.com/" + responseFB.optString("id") + "/picture?width=400&height=400";

        WSSepya.getInstance().loginSepya(responseFB.optString("id"),
                responseFB.optString("name"),
                responseFB.optString("email"),
                photo, new WebResponsable() {
                    @Override
                    public void onPreExecute() {
                        AndroUI.getInstance().startProgressDialog(BaulActivity.this);
                    }

                    @Override
                    public void onSuccess(WebObject response) {

                        // The Sepya user must exist before the details are fetched, since isMyBaul
                        // and addViewedBaul read Sepya.getInstance().user.
                        Sepya.getInstance().createUser(response.getJSONObject());
                        callDetailsBaulServices(BaulActivity.this.idBaul);
                    }

                    @Override
                    public void onFailure(WebObject response) {
                        // Failure shows a status error with a fixed "user not found" text and does
                        // not close the screen.
                        AndroUI.getInstance().showAlertStatusError(BaulActivity.this, response.getStatus(), false, "Usuario no encontrado");
                    }

                    @Override
                    public void onFinish(WebObject response) {
                        AndroUI.getInstance().stopProgressDialog();
                    }
                });
    }

    /**
     * Removes the first favorite whose user id matches, ignoring case, then redraws the first two
     * favorites and the "more" text.
     */
    private void removeFavorite(String idUser){
        for(Favorite f : baul.getFavs()) {
            if (f.getIdUser().equalsIgnoreCase(idUser)) {
                // Leaving the loop right after the removal means the for-each iterator is never
                // advanced over the changed list, which would otherwise throw
                // ConcurrentModificationException.
                baul.getFavs().remove(f);
                break;
            }
        }

        contFavs.removeAllViews();

        for (int i = 0; i < baul.getFavs().size() && i < 2; i++) {
            FavView viewFav = new FavView(this);
            viewFav.setFav(baul.getFavs().get(i));
            final int finalI = i;
            viewFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfileUser(baul.getFavs().get(finalI).getIdUser());
                }
            });
            contFavs.addView(viewFav);
        }

        // num is the number of favorites beyond the two shown: 5 favorites give "Ver 3 favoritos
        // más"; 1 or 2 give 0, which hides the text; 0 shows the "no favorites" string.
        int numSlice = baul.getFavs().size()-2;

        int num = numSlice < 0 ? 0 : baul.getFavs().size()-2;
        textViewMore.setText("Ver " + num + " favoritos más");

        textViewMore.setVisibility(View.VISIBLE);

        if (num <= 0) {
            if(baul.getFavs().size() == 0){
                textViewMore.setText(getString(R.string.no_favorites));
            }else{
                textViewMore.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Compares the owner id with the logged-in Sepya user id, ignoring case; a null owner id
     * counts as not mine. This decides the owner options in showOptionsBaul.
     */
    private boolean isMyBaul(){
        return baul.getIdUser() != null ? baul.getIdUser().equalsIgnoreCase(Sepya.getInstance().user.getId()) : false;
    }

	/**
	 * Appends the new favorite, then redraws the first two favorites and the "more" text exactly
	 * as removeFavorite does.
	 */
	private void addFavorite(Favorite fav){
       baul.getFavs().add(fav);

		contFavs.removeAllViews();

		for (int i = 0; i < baul.getFavs().size() && i < 2; i++) {
			FavView viewFav = new FavView(this);
			viewFav.setFav(baul.getFavs().get(i));
			final int finalI = i;
			viewFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openProfileUser(baul.getFavs().get(finalI).getIdUser());
				}
			});
			contFavs.addView(viewFav);
		}

        // For example 3 favorites give numSlice 1, so the text reads "Ver 1 favoritos más".
        int numSlice = baul.getFavs().size()-2;

		int num = numSlice < 0 ? 0 : baul.getFavs().size()-2;
		textViewMore.setText("Ver " + num + " favoritos más");

		textViewMore.setVisibility(View.VISIBLE);

		if (num <= 0) {
            if(baul.getFavs().size() == 0){
                textViewMore.setText(getString(R.string.no_favorites));
            }else{
                textViewMore.setVisibility(View.INVISIBLE);
            }

		}
	}

	/**
	 * Writes the state into baul as well, so a later paintFavsCommentsAndViews, which reads
	 * baul.isFavorite(), keeps the same icon.
	 */
	public void setFavoriteImage(boolean isFavorited){
        if(baul != null){
            baul.setFavorite(isFavorited);
        }

		if (isFavorited) {
			imageFAVBaul.setImageResource(R.drawable.icon_favs_on);
		} else {
			imageFAVBaul.setImageResource(R.drawable.icon_favs_off);
		}
	}

	/**
	 * Asks the server to flip the favorite state of this baul for the Facebook profile id. The
	 * response states the resulting state: favorited adds the returned Favorite to the list,
	 * unfavorited removes the entry with that user id. afterToggle runs only on success, after the
	 * list and icon are updated.
	 */
	public void toggleFavorite(final Runnable afterToggle) {
        WSSepya.getInstance().toggleFavorite(idBaul, Profile.getCurrentProfile().getId(), new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(BaulActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                // The Favorite is built from the response and the current Sepya user, and only its
                // user id is used on the remove path.
                Favorite fav = new Favorite(response.getJSONObject(), Sepya.getInstance().user);
                boolean isFav = Baul.isFavoriteFromJSON(response.getJSONObject());

                setFavoriteImage(isFav);

                if(isFav){
                    favCurrent = fav;
                    addFavorite(fav);
                }else{
                   favCurrent = null;
                    removeFavorite(fav.getIdUser());
                }

                if(afterToggle != null){
                    afterToggle.run();
                }

            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(BaulActivity.this, "Favorito", "Error al ejecutar la operación");
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
	}

	/**
	 * Fetches the baul and decides how to start it. Error payloads, denied access, empty clips,
	 * old bauls and bauls with a soundtrack each take a separate branch; the soundtrack branch
	 * paints only after the player reports that the audio is ready.
	 */
	public void callDetailsBaulServices(final String idBaul) {
		WSSepya.getInstance().baulDetails(Profile.getCurrentProfile().getId(), idBaul, new WebResponsable() {
			@Override
			public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(BaulActivity.this);
			}

			@Override
			public void onSuccess(WebObject response) {
                // The request's own dialog is closed first, because the audio branch opens its own
                // dialog with a different text.
                AndroUI.getInstance().stopProgressDialog();

                Log.d("Baul details", response.getData());

				baul = new Baul(response.getJSONObject());

                // A payload with an "error" key is sent to onFailure below, so every kind of
                // failure ends in the same alert that closes the screen.
                if(response != null && response.getJSONObject() != null && !response.getJSONObject().has("error")){
                    if(baul.isAccess()){
                        if (baul.getClips().isEmpty()) {
                            // The empty case still paints, so the header, counters and lists show
                            // even with nothing to play.
                            AndroUI.getInstance().showAlertMessage(BaulActivity.this, getString(R.string.clips), "No se encontraron clips en este baúl");
                            paintBaul(baul);
                        }else{
                            // Old bauls get the player initialized without a sound URL and are
                            // painted right away.
                            if(baul.isOldBaul()){
                                player.initialize();
                                paintBaul(baul);
                            }else{
                                // The first Runnable runs when audio loading starts and the second
                                // when it ends; paintBaul must wait for the second, since
                                // afterClipsDownloaded only plays once player.isPrepared() is
                                // true.
                                player.initialize(baul.getUrlSound(), new Runnable() {
                                    @Override
                                    public void run() {
                                       AndroUI.getInstance().startProgressDialog(BaulActivity.this, getString(R.string.audio), getString(R.string.gettting_audio));
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        AndroUI.getInstance().stopProgressDialog();
                                      paintBaul(baul);
                                    }
                                });
                            }
                        }
                    }else{
                        AndroUI.getInstance().showAlertMessage(BaulActivity.this, getString(R.string.access), getString(R.string.in_this_moment_you_have_not_access), new YesNoDecisive() {
                            @Override
                            public void actionYes() {
                                BaulActivity.this.finish();
                            }

                            @Override
                            public void actionNo() {

                            }
                        });
                    }

                }else{
                    onFailure(response);
                }
			}

			@Override
			public void onFailure(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
				AndroUI.getInstance().showAlertMessage(BaulActivity.this, "Error", "Error al obtenerla información", new YesNoDecisive() {
                    @Override
                    public void actionYes() {
                        BaulActivity.this.finish();
                    }

                    @Override
                    public void actionNo() {

                    }
                });
			}

            @Override
            public void onFinish(WebObject response) {

            }
        });
	}

	/**
	 * Same details endpoint as callDetailsBaulServices, with no progress dialog and no player
	 * work. It replaces baul and only redraws the favorites, comments and views.
	 */
	public void callFavsCommentsViewsServices(String idBaul){
        Log.d("Class", "call favs comments views services");
        WSSepya.getInstance().baulDetails(Profile.getCurrentProfile().getId(), idBaul, new WebResponsable() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(WebObject response) {
                baul = new Baul(response.getJSONObject());

                if(baul.isAccess()){
                    paintFavsCommentsAndViews(baul);
                }else {
                    AndroUI.getInstance().showAlertMessage(BaulActivity.this, "Acceso", "No tienes acceso a este baúl.", new YesNoDecisive() {
                        @Override
                        public void actionYes() {
                            BaulActivity.this.finish();
                        }

                        @Override
                        public void actionNo() {

                        }
                    });
                }
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(BaulActivity.this, "Error", "Error al obtenerla información", new YesNoDecisive() {
                    @Override
                    public void actionYes() {
                      BaulActivity.this.finish();
                    }

                    @Override
                    public void actionNo() {

                    }
                });
            }

            @Override
            public void onFinish(WebObject response) {

            }
        });
    }

    /**
     * Deletes this baul on the server. On success a toast names either a phrase or a baul, the
     * feeds are flagged for reload and the screen closes; on failure an alert asks the user to try
     * again.
     */
    private void callDeleteBaul() {
        WSSepya.getInstance().deleteBaul(idBaul, new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(BaulActivity.this, "Eliminar","Eliminando el baúl...");
            }

            @Override
            public void onSuccess(WebObject response) {
                if(baul.isPhrase()){
                    Toast.makeText(BaulActivity.this, "La Frase fue eliminada exitosamente!", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(BaulActivity.this, "El Baúl fue eliminado exitosamente!", Toast.LENGTH_LONG).show();
                }

                // Flags the app so that feed screens reload and drop the deleted item.
                getSepyaApp().setRefreshFeeds(true);
                BaulActivity.this.finish();
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(BaulActivity.this, "Error", "Hubo un error al tratar de eliminar el baúl.\nPor favor, inténtelo de nuevo.");
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

	/**
	 * Fills the header and view count, then either hands the clips and sound details to the player
	 * and precaches images, or, for a phrase, swaps the player for an image and reshapes the
	 * button row. It then draws the lists, selects the favorites tab and applies the current
	 * orientation.
	 */
	private void paintBaul(Baul baul) {
        setTitle(baul.getTitle());

		textNameUser.setText(baul.getNameUser());
		textDate.setText(baul.getDateModification());

		ImageLoader.getInstance().displayImage(baul.getPhotoUser(), imageUser);

		linearViews.setVisibility(View.VISIBLE);

		TextView textNumberViews = (TextView) linearViews.findViewById(R.id.textNumberViews);
		textNumberViews.setText(baul.getTotalViews() + "");

        // A baul that is neither a clip baul with clips nor a phrase takes neither branch and only
        // gets its header and lists drawn.
        if (baul.getClips().isEmpty() == false && baul.isBaul()) {
            player.setClipsShow(baul.getClips(), baul.getUrlSound(), baul.getSoundTitle(),
                    baul.getSoundArtist(), baul.getTypeSong());

            precachingImagesBaulAsync(baul.getClips());
        }else if(baul.isPhrase()){
            player.stop();

            player.setVisibility(View.GONE);
            imagePhrase.setVisibility(View.VISIBLE);

            // Posting waits until layout has run, so getWidth returns the real width; the height
            // is then set to 70% of it, e.g. 1000 px wide gives 700 px.
            imagePhrase.post(new Runnable() {
                @Override
                public void run() {
                    imagePhrase.getLayoutParams().height = (int) (imagePhrase.getWidth() * 0.7F);
                    imagePhrase.requestLayout();
                }
            });

            Log.d("Image baul",baul.getPhraseImageWithText());
            ImageLoader.getInstance().displayImage(baul.getPhraseImageWithText(), imagePhrase, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    AndroUI.getInstance().startProgressDialog(BaulActivity.this);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    AndroUI.getInstance().stopProgressDialog();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    AndroUI.getInstance().stopProgressDialog();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    AndroUI.getInstance().stopProgressDialog();
                }
            });

            seekBar.setVisibility(View.GONE);

            // With the volume button gone and given weight 0, the favorite and share buttons get
            // equal weights and split the row in half.
            LinearLayout buttonFav = (LinearLayout) findViewById(R.id.buttonAddFav);
            LinearLayout buttonVolume = (LinearLayout) findViewById(R.id.buttonVolume);
            LinearLayout buttonShare = (LinearLayout) findViewById(R.id.buttonShare);

            LinearLayout.LayoutParams layoutParamsFav = (LinearLayout.LayoutParams) buttonFav.getLayoutParams();
            layoutParamsFav.weight = 45;
            buttonFav.setLayoutParams(layoutParamsFav);

            LinearLayout.LayoutParams layoutParamsShare = (LinearLayout.LayoutParams) buttonShare.getLayoutParams();
            layoutParamsShare.weight = 45;
            buttonShare.setLayoutParams(layoutParamsShare);

            buttonVolume.setVisibility(View.GONE);

            LinearLayout.LayoutParams layoutParamsVolume = (LinearLayout.LayoutParams) buttonVolume.getLayoutParams();
            layoutParamsVolume.weight = 0;
            buttonVolume.setLayoutParams(layoutParamsVolume);

			// A phrase has no playback to wait for, so its view is registered here; clip bauls
			// register theirs in afterClipsDownloaded.
			addViewedBaul();
		}

        paintFavsCommentsAndViews(baul);

		// Makes favorites the default tab and sets textViewMore for it.
		onBaulFavs(null);
		// Calling this with the current configuration opens full screen right away when the device
		// is already in landscape.
		onConfigurationChanged(getResources().getConfiguration());
	}

	/**
	 * Clears the three containers and draws at most two favorites and two comments, plus the view
	 * count. The click listeners read the list by index at click time from the baul passed in.
	 */
	private void paintFavsCommentsAndViews(final Baul baul) {
		contFavs.removeAllViews();
		contComments.removeAllViews();
		contViews.removeAllViews();

		setFavoriteImage(baul.isFavorite());

		for (int i = 0; i < baul.getFavs().size() && i < 2; i++) {
			final FavView viewFav = new FavView(this);
			viewFav.setFav(baul.getFavs().get(i));

            final int finalI = i;
            viewFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfileUser(baul.getFavs().get(finalI).getIdUser());
                }
            });

			contFavs.addView(viewFav);
		}

        // Comments can be null here, and are then skipped rather than drawn.
        if(baul.getComments() != null){
            for (int i = 0; i < baul.getComments().size() && i < 2; i++) {
                final CommentView viewComment = new CommentView(this);
                viewComment.setComment(baul.getComments().get(i));
                viewComment.withMargins();
                final int finalI = i;
                // Comments written by the current Facebook profile open the comment dialog for
                // that comment; any other comment opens its author's profile.
                if(viewComment.getComment().getIdUser().equalsIgnoreCase(Profile.getCurrentProfile().getId())){
                    viewComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialogComments(viewComment.getComment());
                        }
                    });
                }else{
                    viewComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProfileUser(baul.getComments().get(finalI).getIdUser());
                        }
                    });
                }

                contComments.addView(viewComment);
            }
        }

		// The view count is set here as well, because addViewedBaul and onActivityResult redraw
		// through this method instead of through paintBaul.
		TextView textNumberViews = (TextView) linearViews.findViewById(R.id.textNumberViews);
		textNumberViews.setText(baul.getTotalViews() + "");
	}

	public void refreshFavsCommentsAndViews() {
		paintFavsCommentsAndViews(baul);
	}

	/**
	 * Does nothing until the baul has loaded; a baul without an owner id shows an error alert
	 * instead of opening a profile.
	 */
	public void goToProfile(View buttonProfile) {
        if(baul != null){
            if(baul.getIdUser() != null){
                openProfileUser(baul.getIdUser());
            }else {
                AndroUI.getInstance().showAlertMessage(this, getString(R.string.error), "No es posible ingresar al perfil del usuario");
            }
        }
	}

    /**
     * The player is paused before leaving, since this screen stays underneath the profile screen.
     */
    private void openProfileUser(String idUser){
        player.pause();

        Intent intentProfile = new Intent(BaulActivity.this, ProfileActivity.class);
        intentProfile.putExtra("id_user", idUser);
        startActivity(intentProfile);
    }

    /**
     * Preloads every image clip into the ImageLoader cache. Each clip counts once: image clips
     * when their load completes or fails, other clips at once. Every count calls
     * afterClipsDownloaded; with 1 video and 2 images the video counts 1 straight away and the two
     * image callbacks bring it to 3, which equals the size and starts playback.
     */
    private void precachingImagesBaulAsync(final ArrayList<Clip> clips){
        numImageDownloaded = 0;

        // Closes any dialog still open, such as the audio one, so that only the "preparing" dialog
        // shows.
        AndroUI.getInstance().stopProgressDialog();

        AndroUI.getInstance().startProgressDialog(BaulActivity.this, getString(R.string.preparing), getString(R.string.preparing_presentation));

        for(final Clip clip: clips){
            if(clip.isImageClip()){
                ImageLoader.getInstance().loadImage(clip.getUrl(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        numImageDownloaded++;
                        afterClipsDownloaded(clips.size(), numImageDownloaded);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        numImageDownloaded++;
                        afterClipsDownloaded(clips.size(), numImageDownloaded);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }else{
                numImageDownloaded++;
                afterClipsDownloaded(clips.size(), numImageDownloaded);
            }
        }
    }

	/**
	 * A blocking variant of the precache: a background task loads each image clip synchronously
	 * and shows a horizontal percentage dialog instead of counting callbacks.
	 */
	private void precachingImagesBaul(final ArrayList<Clip> clips) {
		AsyncTask<String, Integer, String> uploadAsync = new AsyncTask<String, Integer, String>() {
			private ArrayList<Clip> list = null;
			private WebObject response = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				list = clips;

				progressBar = new ProgressDialog(BaulActivity.this);
				progressBar.setTitle(getString(R.string.preparing));
				progressBar.setMessage(getString(R.string.preparing_presentation));
				progressBar.setMax(100);
				progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressBar.setIndeterminate(false);
				progressBar.setCancelable(false);

				progressBar.show();
			}

			@Override
			protected String doInBackground(String... strings) {
                int i=0;
				for (Clip clip : list) {
                    if(clip.isImageClip()){
                        Bitmap bit = ImageLoader.getInstance().loadImageSync(clip.getUrl());

                        bit.recycle();
                    }

					i++;

					// Integer percentage of clips handled, e.g. with 3 clips the bar gets 33, 66
					// and 100.
					publishProgress((i * 100) / list.size());
				}

				return null;
			}

			@Override
			protected void onPostExecute(String string) {
				super.onPostExecute(string);
				progressBar.dismiss();

                // Passing the size for both arguments meets the num >= size test, so playback
                // setup runs once the loop ends.
                afterClipsDownloaded(clips.size(), clips.size());
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				progressBar.setProgress(values[0]);
			}
		};
		uploadAsync.execute();
	}

    /**
     * Runs only once every clip is counted. It closes the dialog, registers the view and, if the
     * audio is prepared and the screen is not paused, plays and releases the portrait lock.
     */
    private void afterClipsDownloaded(int size, int num){
        if(num >= size){
            AndroUI.getInstance().stopProgressDialog();

            addViewedBaul();

            if(player.isPrepared() && !pausedActivity){
                player.play();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

	/**
	 * Resets the tab backgrounds and hides all three containers; the onBaul* handlers then show
	 * one, and viewMore later reads which one is visible.
	 */
	private void unSelectAllTabs() {
		linearFavs.setBackgroundResource(0);
		linearComments.setBackgroundResource(0);

		contFavs.setVisibility(View.GONE);
		contComments.setVisibility(View.GONE);
		contViews.setVisibility(View.GONE);
	}

	/**
	 * Shows the favorites tab. num counts favorites beyond the two shown: 5 give "Ver 3 favoritos
	 * más", 1 or 2 hide the text, and 0 shows the "no favorites" string.
	 */
	public void onBaulFavs(View buttonBaulFavs) {
		unSelectAllTabs();

		contFavs.setVisibility(View.VISIBLE);

		int num = baul.getFavs().size() - 2;
        textViewMore.setText("Ver " + num + " favoritos más");

        if(num <= 0){
            if(baul.getFavs().size() == 0){
                textViewMore.setVisibility(View.VISIBLE);
                textViewMore.setText(getString(R.string.no_favorites));
            }else{
                textViewMore.setVisibility(View.INVISIBLE);
            }
        }else{
            textViewMore.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Shows the comments tab. With two or fewer comments the text becomes a "Comentar" prompt; 4
	 * comments give "Ver 2 comentarios más".
	 */
	public void onBaulComments(View buttonBaulComments) {
		unSelectAllTabs();

		contComments.setVisibility(View.VISIBLE);

		int num = baul.getComments().size() - 2;

		textViewMore.setVisibility(View.VISIBLE);

        if(num <= 0){
            textViewMore.setText("Comentar");
        }else{
            textViewMore.setText("Ver " + num + " comentarios más");
        }

	}

	/**
	 * Shows the views tab with the same counting as favorites: no views shows a "not yet seen"
	 * text, 1 or 2 hide it, and 5 give "Ver 3 vistos más".
	 */
	public void onBaulViews(View buttonBaulViews) {
		unSelectAllTabs();

		contViews.setVisibility(View.VISIBLE);

		int num = baul.getViews().size() - 2;
		textViewMore.setText("Ver " + num + " vistos más");

		textViewMore.setVisibility(View.VISIBLE);

		if (num <= 0) {
            if(baul.getViews().size() == 0){
                textViewMore.setText("Aún no se ha visto este baúl");
            }else{
                textViewMore.setVisibility(View.INVISIBLE);
            }
		}

	}

	/**
	 * Opens the list dialog for whichever tab container is visible.
	 */
	public void viewMore(final View textViewMore) {
        Log.d("View more", "view more");

		if (contFavs.getVisibility() == View.VISIBLE) {
            Log.d("showDialogFavs", "view more");
			showDialogFavs();
		} else if (contComments.getVisibility() == View.VISIBLE) {
			showDialogComments(contComments);
		} else if (contViews.getVisibility() == View.VISIBLE) {
			showDialogViews();
		}
	}

	/**
	 * The three showDialogComments forms all send type 1 with the comment list and request code 2.
	 * This one opens the plain list, the Comment form also passes that comment, and the
	 * no-argument form sets "edit".
	 */
	public void showDialogComments(View view) {
        player.pause();

        Intent dialogComment = new Intent(this, SepyaDialogBaulActivity.class);

        dialogComment.putExtra("id", baul.getId());
        dialogComment.putExtra("type", SepyaDialogBaulActivity.TYPE_COMMENTS);
        dialogComment.putExtra("list", baul.getComments());

        startActivityForResult(dialogComment, SepyaDialogBaulActivity.REQUEST_DIALOG_BAUL);
	}

    public void showDialogComments(Comment comment) {
        player.pause();

        Intent dialogComment = new Intent(this, SepyaDialogBaulActivity.class);

        dialogComment.putExtra("id", baul.getId());
        dialogComment.putExtra("type", SepyaDialogBaulActivity.TYPE_COMMENTS);
        dialogComment.putExtra("comment", comment);
        dialogComment.putExtra("list", baul.getComments());

        startActivityForResult(dialogComment, SepyaDialogBaulActivity.REQUEST_DIALOG_BAUL);
    }

    public void showDialogComments() {
        player.pause();

        Intent dialogComment = new Intent(this, SepyaDialogBaulActivity.class);

        dialogComment.putExtra("id", baul.getId());
        dialogComment.putExtra("type", SepyaDialogBaulActivity.TYPE_COMMENTS);
        dialogComment.putExtra("edit", true);
        dialogComment.putExtra("list", baul.getComments());

        startActivityForResult(dialogComment, SepyaDialogBaulActivity.REQUEST_DIALOG_BAUL);
    }

	/**
	 * Type 0 with the favorites list, handled on return by onActivityResult under request code 2.
	 */
	public void showDialogFavs() {
        player.pause();

        Intent dialogFavs = new Intent(this, SepyaDialogBaulActivity.class);

        dialogFavs.putExtra("id", baul.getId());
        dialogFavs.putExtra("type", SepyaDialogBaulActivity.TYPE_FAVS);
        dialogFavs.putExtra("list", baul.getFavs());

        startActivityForResult(dialogFavs, SepyaDialogBaulActivity.REQUEST_DIALOG_BAUL);
	}

	/**
	 * Type 2 with the views list, handled on return by onActivityResult under request code 2.
	 */
	public void showDialogViews() {
        player.pause();

        Intent dialogViews = new Intent(this, SepyaDialogBaulActivity.class);

        dialogViews.putExtra("id", baul.getId());
        dialogViews.putExtra("type", SepyaDialogBaulActivity.TYPE_VIEWS);
        dialogViews.putExtra("list", baul.getViews());

        startActivityForResult(dialogViews, SepyaDialogBaulActivity.REQUEST_DIALOG_BAUL);
	}

    /**
     * Opens full screen only for a loaded clip baul when none is open yet. It passes the player's
     * running state, volume, step and local sound path plus the clip list and song details, and
     * pauses this player after launching.
     */
    public void fullScreenCheck(){
        if(BaulActivity.activityFullScreen != null || baul == null || baul.isBaul() == false){
            return;
        }

        // Publishes this instance again in the static field before the full-screen screen starts.
        BaulActivity.baulActivity = this;
        Intent intentBaul = new Intent(this, FullScreenActivity.class);

        intentBaul.putExtra("is_running", player.isRunning());
        intentBaul.putExtra("volume", player.getVolume());
        intentBaul.putExtra("step", player.getStep());
        intentBaul.putExtra("state", baul.getClips());
        intentBaul.putExtra("clips_show", baul.getClips());
        intentBaul.putExtra("typeSong", baul.getTypeSong());
        intentBaul.putExtra("urlSong", player.getPathFileLocal());
        intentBaul.putExtra("artist", baul.getSoundArtist());
        intentBaul.putExtra("title", baul.getSoundTitle());

        startActivity(intentBaul);

        player.pause();
    }

	/**
	 * Landscape opens full screen through fullScreenCheck; portrait closes an open full-screen
	 * screen. paintBaul also calls this directly with the current configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreenCheck();
            super.onConfigurationChanged(newConfig);
		}else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.onConfigurationChanged(newConfig);

            if(activityFullScreen != null){
                activityFullScreen.finish();
                activityFullScreen = null;
			}
		}
	}

    private void goToHomeActivity() {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        startActivity(homeIntent);
    }

    /**
     * Copies the local baul into the feed cache, closes full screen and clears the static fields,
     * cancels a pending view call and stops the player. A screen opened without "id_baul" (the
     * link path) also starts HomeActivity.
     */
    @Override
    public void finish() {
        Sepya.getInstance().localUpdateFeed(baul);
        finishActivities();

        if(viewedBaulService != null){
            viewedBaulService.cancel(true);
            viewedBaulService = null;
        }

        player.stop();

        if (getIntent().getExtras() == null || getIntent().getExtras().containsKey("id_baul") == false) {
            goToHomeActivity();
        }

        System.gc();

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        java.lang.Runtime.getRuntime().gc();
    }

    /**
     * Closes the full-screen screen if it is open and clears both static fields that point at
     * these screens.
     */
    private void finishActivities(){
        if(activityFullScreen != null){
            activityFullScreen.finish();
            activityFullScreen = null;
        }

        if(baulActivity != null){
            baulActivity = null;
        }
    }

	/**
	 * The home arrow closes the screen through the finish() override; every item is reported as
	 * handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case  android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return true;
	}

    public void onOptionsMenu(View view){
        showOptionsBaul();
    }

	public void onAddFav(View buttonAddFav) {
		toggleFavorite(null);
	}

	/**
	 * Toggles between mute (0) and full volume (1); the label turns red while muted and white
	 * otherwise.
	 */
	public void onVolume(View buttonVolume) {
		if (player.getVolume() == 0.0f) {
			player.setVolume(1.0f);
            textLabelVolume.setTextColor(Color.WHITE);
			iconVolume.setImageResource(R.drawable.icon_volume_on);
		} else {
            textLabelVolume.setTextColor(Color.RED);
			player.setVolume(0.0f);
            iconVolume.setImageResource(R.drawable.icon_volume_off);
		}
	}

    /**
     * Request code 2 is the dialog opened by showDialogFavs, showDialogViews and
     * showDialogComments. Each list present in the result ("favs", "comments", "views") replaces
     * the one in baul before a single redraw.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SepyaDialogBaulActivity.REQUEST_DIALOG_BAUL && data != null && data.getExtras() != null) {
            Log.d("Result enter", "true");
            if (data.getExtras().containsKey("favs")) {
                ArrayList<Favorite> favs = (ArrayList<Favorite>) data.getExtras().getSerializable("favs");
                baul.setFavs(favs);

                Log.d("Result enter", "favs");
            }

            if (data.getExtras().containsKey("comments")) {
                ArrayList<Comment> comments = (ArrayList<Comment>) data.getExtras().getSerializable("comments");
                baul.setComments(comments);
                Log.d("Result enter", "comments");
            }


            if (data.getExtras().containsKey("views")) {
                ArrayList<Viewed> views = (ArrayList<Viewed>) data.getExtras().getSerializable("views");
                baul.setViews(views);
                Log.d("Result enter", "views");
            }

            refreshFavsCommentsAndViews();
        }
    }

    public void shareTextUrl(View view) {
        showOptionsShareBaul();
    }

    /**
     * Shares the baul title as the subject and its link as the text through the system chooser.
     */
    private void shareIntentsOthers(){
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, baul.getTitle());

        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getDeeplinkBaul(idBaul));

        startActivity(Intent.createChooser(sendIntent, "Compartir"));
    }

    /**
     * The owner gets Edit, Delete and Cancel; anyone else gets Report and Cancel. Index 0 is edit
     * or report, index 1 deletes only for the owner, and every other choice just closes the
     * dialog.
     */
    public void showOptionsBaul(){
        int numOptions = isMyBaul() ? 3 : 2;

        CharSequence[] options = new CharSequence[numOptions];

        options[0] = isMyBaul() ? "Editar..." : "Reportar...";

        if(isMyBaul()){
            options[1] = "Eliminar";
            options[2] = "Cancelar";
        }else{
            options[1] = "Cancelar";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Opciones");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if(which == 0){
                  player.pause();

                  if(isMyBaul()){
                      goToEditBaul();
                  }else{
                      goToReportBaul();
                  }
              }else if(which == 1 && isMyBaul()){
                  showDialogDeleteBaul();
              }

                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Index 0 shares to Facebook, 1 to Instagram and anything else through the system chooser.
     */
    public void showOptionsShareBaul(){
        int numOptions = 3;

        CharSequence[] options = new CharSequence[numOptions];

        options[0] = "Compartir en Facebook";
        options[1] = "Compartir en Instagram";
        options[2] = "Otros";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Compartir");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0){
                    generateImageBaul(BaulActivity.SHARE_BAUL_FACEBOOK);
                } else if(which == 1){
                    generateImageBaul(BaulActivity.SHARE_BAUL_INSTAGRAM);
                }else{
                    shareIntentsOthers();
                }

                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Asks the server to generate a share image for "facebook" or "instagram", then sends the
     * image URL to the matching share method. On failure the dialog is closed and nothing is
     * shared.
     */
    private void generateImageBaul(final int typeShare) {

        Log.d("IdBaul2",""+idBaul);

        String shareNetwork = typeShare == SHARE_BAUL_FACEBOOK ? "facebook" : "instagram";

        WSSepya.getInstance().generateBaulImage(idBaul, shareNetwork, new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(BaulActivity.this, BaulActivity.this.getString(R.string.loading), "Generando imagen...");
            }

            @Override
            public void onSuccess(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
                Log.d("Success", "sucess");
                Log.d("Generate Image", response.getData());
                Log.d("Image url", response.getData());

                String urlImagen = getUrlImageFromJSON(response.getJSONObject());

                if(typeShare == BaulActivity.SHARE_BAUL_FACEBOOK) {
                    shareFacebookBaul(urlImagen);
                }else if(typeShare == BaulActivity.SHARE_BAUL_INSTAGRAM){
                    shareInstagramBaul(urlImagen);
                }
            }

            @Override
            public void onFailure(WebObject response) {
                Log.d("Failure", response.getData());

                Log.d("Failure", "sucess");

                AndroUI.getInstance().stopProgressDialog();
            }

            @Override
            public void onFinish(WebObject response) {
                Log.d("OnFinishImage", response.getData());
            }
        });
    }

    /**
     * The response carries a relative path in "imagen", which is appended to the service host.
     */
    private String getUrlImageFromJSON(JSONObject jsonObject){
         return "http://services.app-host.example/" + jsonObject.optString("imagen");
    }

    /**
     * Shares a link post with the baul title, the generated image, this baul's link and a fixed
     * description.
     */
    private void shareFacebookBaul(String urlImageBaul){
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(baul.getTitle())
                .setImageUrl(Uri.parse(urlImageBaul))
                .setContentUrl(Uri.parse(getDeeplinkBaul(idBaul)))
                .setContentDescription("Yo atesoro y revivo mis mejores momentos en Sepya  #BaúlDeRecuerdos.")
                .build();

        ShareDialog.show(this, content);
    }

    /**
     * Downloads the generated image and, once it has loaded, saves it to a file and hands the path
     * to shareIntentInstagram; failed or cancelled loads share nothing.
     */
    private void shareInstagramBaul(String urlImageBaul) {

       final String urlImage = urlImageBaul;

       ImageLoader.getInstance().loadImage(urlImage, new ImageLoadingListener() {
           @Override
           public void onLoadingStarted(String s, View view) {

           }

           @Override
           public void onLoadingFailed(String s, View view, FailReason failReason) {

           }

           @Override
           public void onLoadingComplete(String s, View view, Bitmap bitmap) {
               String mediaPath = saveToInternalSorage(bitmap, s);

               // an image that could not be written is not shared
               if (mediaPath != null) {
                   Log.d("Sepya: ", mediaPath);

                   shareIntentInstagram(mediaPath);
               }
           }

           @Override
           public void onLoadingCancelled(String s, View view) {

           }
       });
    }

    /**
     * Builds an image send intent aimed at the Instagram package and pins it to the first matching
     * activity found by the package manager; if none is found, a toast says Instagram is not
     * installed.
     */
    private void shareIntentInstagram(String mediaPath){
        Intent instagramIntent = new Intent(Intent.ACTION_SEND);
        instagramIntent.setType("image/*");

        File media = new File(mediaPath);
        Uri uri = Uri.fromFile(media);

        instagramIntent.putExtra(Intent.EXTRA_STREAM, uri);
        instagramIntent.putExtra(Intent.EXTRA_TITLE, "YOUR TEXT TO SHARE IN INSTAGRAM");

        instagramIntent.setPackage("com.instagram.android");

        // Verify if the intent will resolve to have the app installed

        PackageManager pm = getPackageManager();

        List<ResolveInfo> resolvedInfoList = pm.queryIntentActivities(
                instagramIntent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean resolved = false;

        for(ResolveInfo resolveInfo : resolvedInfoList){
            if(resolveInfo.activityInfo.packageName.startsWith("com.instagram.android")){
                instagramIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name );
                resolved = true;
                break;
            }
        }

        if(resolved){
            startActivity(instagramIntent);
        }else{
            Toast.makeText(this, getString(R.string.instagram_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to a file named "profile" plus the URL's extension
     * in the external storage root, overwriting it each time, and returns its path; on an error it
     * returns null.
     */
    private String saveToInternalSorage(Bitmap bitmapImage, String urlImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        cw.getDir("imageDir", Context.MODE_PRIVATE);

        File mypath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/profile" + Util.getExtensionFile(urlImage));

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return mypath.getAbsolutePath();
    }

    /**
     * The same link goes into shares and is read back by onCreate through its "idBaul" query
     * parameter.
     */
    public static String getDeeplinkBaul(String idBaul){
        return "http://www.app-host.example/deeplink.php?idBaul=" + idBaul;
    }

    /**
     * Returns the URL of the first image clip, or a fixed default image when there is none.
     */
    public String getUrlImageBaulShare(){
        return getUrlImageFirstClip();
    }

    /**
     * Pauses playback and asks for confirmation, worded for a phrase or a baul; only the yes
     * answer calls callDeleteBaul.
     */
    private void showDialogDeleteBaul() {
        player.pause();

        String title = getString(R.string.title_confirm_delete);
        String message = getString(R.string.confirm_delete_baul);

        if(baul.isPhrase()){
            title = getString(R.string.title_confirm_delete_phrase);
            message = getString(R.string.confirm_delete_phrase);
        }

        AndroUI.getInstance().showYesNoDialog(BaulActivity.this,
                title,
                message,
                new YesNoDecisive() {
                    @Override
                    public void actionYes() {
                        callDeleteBaul();
                    }

                    @Override
                    public void actionNo() {

                    }
        });
    }

    /**
     * Hands the baul's feed entry to the report screen under "clip_report".
     */
    private void goToReportBaul(){
        Intent intentReport = new Intent(this, ReportBaulActivity.class);
        Log.d("IUs phrase", "" + baul.isPhrase());
        intentReport.putExtra("clip_report", baul.getFeed());
        startActivity(intentReport);
    }

    /**
     * Closes this screen first (stopping the player and updating the feed cache), then opens the
     * baul editor or, for anything else, the phrase editor, in edit mode (type_action 1) with this
     * id.
     */
    private void goToEditBaul() {
        finish();

        if(baul.isBaul()){
            Intent intentEdit = new Intent(this, CreateBaulActivity.class);
            intentEdit.putExtra("type_action", CreateBaulActivity.TYPE_EDIT_BAUL);
            intentEdit.putExtra("id_baul", baul.getId());
            startActivity(intentEdit);
        }else{
            Intent intentEdit = new Intent(this, CreatePhraseActivity.class);
            intentEdit.putExtra("type_action", CreatePhraseActivity.TYPE_EDIT_PHRASE);
            intentEdit.putExtra("id_baul", baul.getId());
            startActivity(intentEdit);
        }
    }

    /**
     * Setting pausedActivity before pausing keeps an image precache that is still running from
     * starting playback in the background. Ends the timed analytics event begun in onResume.
     */
    @Override
    protected void onPause() {
        Log.d("On pause", "On pause baul activity");
        pausedActivity = true;
        player.pause();
        super.onPause();

        FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_DETAIL_BAUL);
    }

    /**
     * Walks the clips in order and stops at the first image clip.
     */
    private String getUrlImageFirstClip() {
        String urlImage = "http://www.studio-site.example/img/11_StickyNote.png";

        for (Clip clip : baul.getClips()) {
            if (clip.isImageClip()) {
                urlImage = clip.getUrl();

                break;
            }
        }

        return urlImage;
    }

    /**
     * Clears the pause flag and starts a timed analytics event, which onPause ends.
     */
    @Override
    protected void onResume() {
        Log.d("On resume", "On resume baul activity");
        pausedActivity = false;

        if(baul != null){
        }

        super.onResume();

        FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_DETAIL_BAUL, true);
    }

   public SepyaPlayerView getPlayer(){
       return player;
   }

    /**
     * Returns null until a details response has been parsed.
     */
    public Baul getBaul(){
        return baul;
    }
}
