/*
 * Shows a full-screen list of favorites, comments or views for one baul, with the baul id and the
 * list kind taken from the launching intent extras. onCreate sets the title, icon and tap handling
 * for the chosen kind and starts one web request. That request's success callback builds the
 * matching adapter and installs it on the list, and onResume repeats the request once an adapter
 * exists. In comments mode, tapping your own comment opens an inline editor whose update and
 * cancel buttons call the update and delete services and then return to the list. Favorite
 * toggling goes through the static BaulActivity.baulActivity and is mirrored into the local favs
 * list, and finish always hands the loaded lists back to the caller.
 */
package com.syderel.sepya;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syderel.logic.Comment;
import com.syderel.logic.Favorite;
import com.syderel.logic.Sepya;
import com.syderel.logic.Viewed;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.utils.YesNoDecisive;
import com.syderel.views.AdapterComments;
import com.syderel.views.AdapterFavs;
import com.syderel.views.AdapterViews;
import com.syderel.views.CommentView;
import com.syderel.views.FavView;
import com.syderel.views.ViewedView;
import com.facebook.Profile;

import java.util.ArrayList;

import org.json.JSONArray;

public class SepyaDialogBaulActivity extends ActionBarActivity{

    private TextView textTitle;
    private ImageView imageTitle;
    private Button buttonAddFav;
    private LinearLayout linearFav;
    private LinearLayout linearComment;
    private LinearLayout linearEditComment;
    private ListView listView;
    private EditText editComment;
    /**
     * Editor view inside linearEditComment that holds the comment being edited; the update and
     * cancel handlers read that comment's id from here.
     */
    private CommentView commentToEdit;

    private String idBaul;
    /**
     * Chooses which of the three lists the screen shows; read from the "type" extra and reused by
     * refreshActivity, so a value outside the TYPE_ constants sends no request at all.
     */
    private int type = 0;
    /**
     * Used as the result code passed to setResult in finish, and by BaulActivity as the request
     * code that opens this screen.
     */
    public static final int REQUEST_DIALOG_BAUL = 2;
    public final static int TYPE_FAVS = 0;
    public final static int TYPE_COMMENTS = 1;
    public final static int TYPE_VIEWS = 2;

    /**
     * Only the list matching type is ever filled; the other two stay null, and finish relies on
     * that null to decide which extras to return.
     */
    private ArrayList<Comment> comments;
    private ArrayList<Favorite> favs;
    private ArrayList<Viewed> views;
    /**
     * Stays null until the first successful load, and each load replaces it with a new adapter
     * over a new list, so the add and remove helpers below must only run after a load has
     * completed.
     */
    private BaseAdapter adapterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sepya_dialog_baul);

        // Set the layout width/height to fullscreen
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps every other window setting and overrides only
        // the size.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        textTitle = (TextView) findViewById(R.id.textTitleDialog);
        imageTitle = (ImageView) findViewById(R.id.imageTitleDialog);
        linearFav = (LinearLayout) findViewById(R.id.linearViewFavs);
        buttonAddFav = (Button) findViewById(R.id.addToFavsButton);
        linearComment = (LinearLayout) findViewById(R.id.linearViewComment);
        linearEditComment = (LinearLayout) findViewById(R.id.linearEditComment);
        commentToEdit = (CommentView) findViewById(R.id.commentToEdit);
        editComment = (EditText) findViewById(R.id.editTextComment);

        // Both the "type" and "id" extras are required in the launch intent; getExtras is
        // dereferenced without a check.
        type = getIntent().getExtras().getInt("type");
        idBaul = getIntent().getExtras().getString("id");

        listView = (ListView) findViewById(R.id.listDialogActivity);

        // Each branch starts its request before any adapter exists; the result arrives later in
        // the callback, which sets adapterList and installs it on the list.
        if(type == TYPE_FAVS){
            callFavsBaul(null);
            textTitle.setText("Favoritos");
            imageTitle.setImageResource(R.drawable.icon_favs_on);
            // The favorite state is read from the static BaulActivity.baulActivity, which must be
            // set whenever this screen opens in favorites mode.
            if(BaulActivity.baulActivity.getBaul().isFavorite())
                buttonAddFav.setText("Quitar de Favoritos");
            else
                buttonAddFav.setText("Agregar a Favoritos");

            linearFav.setVisibility(View.VISIBLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FavView favView = (FavView) view;
                    Favorite fav = favView.getFav();
                    openProfileUser(fav.getIdUser());
                }
            });
        }
        else if(type == TYPE_COMMENTS){
            // The follow-up runs only after the comments have loaded, because getComment searches
            // the loaded comments list to match the passed comment.
            callCommentsBaul(new Runnable() {
                @Override
                public void run() {
                    // A "comment" extra opens the editor directly on that comment, while an "edit"
                    // extra only focuses the new-comment field.
                    if(getIntent().getExtras().containsKey("comment")){
                        Comment commEdit = (Comment) getIntent().getExtras().getSerializable("comment");
                        // Swaps the deserialized copy for the loaded instance with the same id, so
                        // the edit and the later delete act on the object the adapter displays.
                        commEdit = getComment(commEdit);
                        convertEditComment(commEdit);
                    }
                    else if(getIntent().getExtras().containsKey("edit")){
                        editComment.requestFocus();
                    }
                }
            });
            textTitle.setText("Comentarios");
            imageTitle.setImageResource(R.drawable.icon_comments_on);

            linearComment.setVisibility(View.VISIBLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CommentView commView = (CommentView) view;
                    Comment comm = commView.getComment();
                    // User ids are compared ignoring case; your own comment opens the editor, and
                    // anyone else's opens their profile.
                    if(comm.getIdUser().equalsIgnoreCase(Profile.getCurrentProfile().getId())){
                        convertEditComment(comm);
                    }
                    else{
                        openProfileUser(comm.getIdUser());
                    }
                }
            });
        }
        else if(type == TYPE_VIEWS){
            callViewsBaul(null);
            textTitle.setText("Vistos");
            imageTitle.setImageResource(R.drawable.icon_views_on);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ViewedView viewedView = (ViewedView) view;
                    Viewed viewed = viewedView.getViewed();
                    openProfileUser(viewed.getIdUser());
                }
            });
        }

        // Unless a load has already completed, adapterList is still null here; the success
        // callbacks install the real adapter.
        listView.setAdapter(adapterList);
    }

    /**
     * Loads the baul's comments for the current user, rebuilds comments and the adapter from the
     * "comentarios" array, and then runs the optional follow-up. A progress dialog spans the
     * request from onPreExecute to onFinish, and on failure the alert's yes action closes the
     * screen through finish.
     */
    private void callCommentsBaul(final Runnable afterCallComments) {
        WSSepya.getInstance().getBaulComments(this.idBaul, Sepya.getInstance().user.getId(), new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(SepyaDialogBaulActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                Log.d("Response call comments", response.getData());
                // optJSONArray yields null when the key is missing or is not an array, and
                // jsonArray2Comments turns that null into an empty list.
                comments = jsonArray2Comments(response.getJSONObject().optJSONArray("comentarios"));
                // A new adapter is created on every load, including onResume refreshes, so any
                // earlier comments list and adapter are replaced rather than updated.
                adapterList = new AdapterComments(SepyaDialogBaulActivity.this);
                ((AdapterComments)adapterList).setListComments(comments);
                listView.setAdapter(adapterList);
                if(afterCallComments != null)
                    afterCallComments.run();
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(SepyaDialogBaulActivity.this, "Error", "Error al obtener los comentarios", new YesNoDecisive() {
                    @Override
                    public void actionYes() {
                        finish();
                    }

                    @Override
                    public void actionNo() {
                    }
                });
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    /**
     * Same flow as callCommentsBaul, reading the "favoritos" array into favs behind an
     * AdapterFavs.
     */
    private void callFavsBaul(final Runnable afterCall) {
        WSSepya.getInstance().getBaulFavs(idBaul, Sepya.getInstance().user.getId(), new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(SepyaDialogBaulActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                Log.d("Response call favs", response.getData());
                favs = jsonArray2Favs(response.getJSONObject().optJSONArray("favoritos"));
                adapterList = new AdapterFavs(SepyaDialogBaulActivity.this);
                ((AdapterFavs)adapterList).setListFavs(favs);
                listView.setAdapter(adapterList);
                if(afterCall != null)
                    afterCall.run();
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(SepyaDialogBaulActivity.this, "Error", "Error al obtener los favoritos", new YesNoDecisive() {
                    @Override
                    public void actionYes() {
                        finish();
                    }

                    @Override
                    public void actionNo() {
                    }
                });
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    /**
     * Same flow as callCommentsBaul, reading the "vistos" array into views behind an AdapterViews.
     */
    private void callViewsBaul(final Runnable afterCall){
        WSSepya.getInstance().getBaulViews(idBaul, Sepya.getInstance().user.getId(), new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(SepyaDialogBaulActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                Log.d("Response call views", response.getData());
                views = jsonArray2Vieweds(response.getJSONObject().optJSONArray("vistos"));
                adapterList = new AdapterViews(SepyaDialogBaulActivity.this);
                ((AdapterViews)adapterList).setListViews(views);
                listView.setAdapter(adapterList);
                if(afterCall != null)
                    afterCall.run();
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(SepyaDialogBaulActivity.this, "Error", "Error al obtener los favoritos", new YesNoDecisive() {
                    @Override
                    public void actionYes() {
                        finish();
                    }

                    @Override
                    public void actionNo() {
                    }
                });
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    /**
     * Builds one Comment per array element in order; for example, a three-element array gives a
     * list of size 3. A null array gives an empty list, never null. optJSONObject passes null to
     * the constructor for any element that is not an object.
     */
    public static ArrayList<Comment> jsonArray2Comments(JSONArray array) {
        ArrayList<Comment> comms = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                comms.add(new Comment(array.optJSONObject(i)));
            }
        }
        return comms;
    }

    /**
     * Same conversion as jsonArray2Comments, producing Favorite items.
     */
    public static ArrayList<Favorite> jsonArray2Favs(JSONArray array) {
        ArrayList<Favorite> fvs = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                fvs.add(new Favorite(array.optJSONObject(i)));
            }
        }
        return fvs;
    }

    /**
     * Same conversion as jsonArray2Comments, producing Viewed items.
     */
    public static ArrayList<Viewed> jsonArray2Vieweds(JSONArray array) {
        ArrayList<Viewed> views = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                views.add(new Viewed(array.optJSONObject(i)));
            }
        }
        return views;
    }

    /**
     * Returns the first loaded comment whose id matches ignoring case, or the argument itself when
     * nothing matches; comments must already be loaded.
     */
    public Comment getComment(Comment comment){
        Comment passed = comment;

        for(Comment current : comments){
            if(current.getId().equalsIgnoreCase(comment.getId())){
                passed = current;
                break;
            }
        }

        return passed;
    }

    /**
     * Asks BaulActivity to toggle the favorite, then updates the local list and the button label
     * from the new state in its callback. When the baul is now a favorite, BaulActivity's
     * favCurrent is appended; otherwise the current profile's entry is removed.
     */
    public void onFavorite(View v) {
        BaulActivity.baulActivity.toggleFavorite(new Runnable() {
            @Override
            public void run() {

                if (BaulActivity.baulActivity.getBaul().isFavorite())
                    addFavorite(BaulActivity.baulActivity.favCurrent);
                else
                    removeFavorite(Profile.getCurrentProfile().getId());

                if (BaulActivity.baulActivity.getBaul().isFavorite())
                    buttonAddFav.setText("Quitar de Favoritos");
                else
                    buttonAddFav.setText("Agregar a Favoritos");
            }
        });
    }

    /**
     * Removes only the first favorite whose user id matches ignoring case. The break right after
     * the removal ends the for-each before its iterator is used again on the changed list.
     */
    public void removeFavorite(String idUser){
        for(Favorite fav : favs){
            if(fav.getIdUser().equalsIgnoreCase(idUser)){
                favs.remove(fav);
                break;
            }
        }
        adapterList.notifyDataSetChanged();
    }

    /**
     * Appends at the end; adapterList is expected to be the AdapterFavs backed by this same favs
     * list.
     */
    public void addFavorite(Favorite fav){
        favs.add(fav);
        adapterList.notifyDataSetChanged();
    }

    public void addComment(View view) {
        // Whitespace-only input counts as empty; the check uses the trimmed text, but the
        // untrimmed text is posted.
        if(editComment.getText().toString().trim().length() == 0){
            AndroUI.getInstance().showAlertMessage(this, "Vacío", "No has escrito nada para comentar");
        }
        else{
            postCommentInBaul(Profile.getCurrentProfile().getId(), this.idBaul, editComment.getText().toString());
        }
    }

    /**
     * Sends the text currently typed in the editor view for the edited comment's id.
     */
    public void onUpdateEdit(View v) {
        updateCommentInBaul(commentToEdit.getComment().getId(), commentToEdit.getTextComment());
    }

    /**
     * The cancel button deletes the edited comment on the server; it does not merely discard the
     * edit.
     */
    public void onCancelEdit(View v) {
        deleteCommentInBaul(commentToEdit.getComment().getId());
    }

    private void postCommentInBaul(String idUser, String idBaul, String comment) {
        // The keyboard is hidden before the request so the progress dialog and the refreshed list
        // are not covered.
        AndroUI.hideKeyboard(this, editComment);
        WSSepya.getInstance().addComment(idUser, idBaul, comment, new WebResponsable() {

            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(SepyaDialogBaulActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                editComment.setText("");
                Comment newComme = new Comment(response.getJSONObject());
                // Inserting at index 0 puts the new comment first, using the comment object the
                // server returns.
                comments.add(0, newComme);
                adapterList.notifyDataSetChanged();
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(SepyaDialogBaulActivity.this, "Error", "Error al publicar el comentario");
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    private void updateCommentInBaul(String idComment, String comment) {
        AndroUI.hideKeyboard(this, editComment);
        WSSepya.getInstance().updateComment(idComment, comment, new WebResponsable() {

            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(SepyaDialogBaulActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                // Even a successful call checks that the body is valid JSON; only then is the
                // edited text committed to the view's comment and the list shown again.
                if (response.isValidJSON()) {
                    commentToEdit.commit();
                    showListComments();
                    adapterList.notifyDataSetChanged();
                }
                else{
                    AndroUI.getInstance().showAlertMessage(SepyaDialogBaulActivity.this, "Error", "Error al editar el comentario");
                }
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(SepyaDialogBaulActivity.this, "Error", "Error al editar el comentario");
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    private void deleteCommentInBaul(String idComment) {
        WSSepya.getInstance().deleteComment(idComment, new WebResponsable() {

            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(SepyaDialogBaulActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                Log.d("Response to delete comment", ""+response.getData());
                if (response.isValidJSON()) {
                    // Removes the comment held by the editor; because it came from the list itself
                    // or was matched through getComment, it refers to an entry the adapter shows.
                    comments.remove(commentToEdit.getComment());
                    showListComments();
                    adapterList.notifyDataSetChanged();
                }
                else{
                    AndroUI.getInstance().showAlertMessage(SepyaDialogBaulActivity.this, "Error", "Error al eliminar el comentario");
                }
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(SepyaDialogBaulActivity.this, "Error", "Error al eliminar el comentario");
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    /**
     * Hides the list and both bottom panels so that only the edit panel is visible.
     */
    private void showEditComment(){
        listView.setVisibility(View.GONE);
        linearComment.setVisibility(View.GONE);
        linearFav.setVisibility(View.GONE);

        linearEditComment.setVisibility(View.VISIBLE);
    }

    private void showListComments(){
        listView.setVisibility(View.VISIBLE);
        linearComment.setVisibility(View.VISIBLE);
        // The favorites panel stays hidden because this switch is only used in comments mode.
        linearFav.setVisibility(View.GONE);

        linearEditComment.setVisibility(View.GONE);
    }

    /**
     * The editor is made visible first, then it is given the comment and turned editable.
     */
    private void convertEditComment(Comment commedit) {
        showEditComment();
        commentToEdit.setComment(commedit);
        commentToEdit.convertInEditable();
    }

    @Override
    public void finish() {
        Intent pass = new Intent();
        // Only the lists that were loaded are attached; the result is set on every close,
        // including the back key, since onBackPressed reaches finish.
        if(favs != null)
            pass.putExtra("favs", favs);
        if(comments != null)
            pass.putExtra("comments", comments);
        if(views != null)
            pass.putExtra("views", views);

        setResult(REQUEST_DIALOG_BAUL, pass);
        super.finish();
    }

    private void openProfileUser(String idUser){
        Intent intentProfile = new Intent(SepyaDialogBaulActivity.this, ProfileActivity.class);
        intentProfile.putExtra("id_user", idUser);
        startActivity(intentProfile);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume after onCreate normally finds adapterList still null and is skipped;
        // later resumes, such as returning from a profile, reload the list.
        if(adapterList != null && listView != null){
            refreshActivity();
        }
    }

    /**
     * Passes no follow-up, so the intent's "comment" or "edit" action applies only to the first
     * load.
     */
    private void refreshActivity(){
        if(type == TYPE_FAVS){
            callFavsBaul(null);
        }
        else if(type == TYPE_COMMENTS){
            callCommentsBaul(null);
        }
        else if(type == TYPE_VIEWS){
            callViewsBaul(null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
