/*
 * Browses the user's Facebook photos in a grid through Graph API requests that each rebuild or
 * extend one shared list, imagesGallery, and then rebind it with setListImagesGallery. The root
 * level shows a friends cell, the user's albums and then their timeline photos; tapping a friend
 * lists that friend's albums, and tapping an album lists its photos. history works as a navigation
 * stack of tapped cells: back pops the top one and replays the request of the cell below it, or
 * rebuilds the root once the stack is empty. Photo cells that can be animated are handed to the
 * activity, which also reports whether each photo is already selected. The current list is saved
 * in instance state and restored on view re-creation instead of being queried again.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syderel.logic.CellMedia;
import com.syderel.utils.AndroUI;
import com.syderel.views.AdapterCellMedia;
import com.syderel.views.CellMediaView;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link GalleryFaceFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link GalleryFaceFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */

public class GalleryFaceFragment extends MediaFragment {

    private GridView gridGallery;
    private AdapterCellMedia adapterMedia;
    /**
     * Navigation stack of tapped friends, albums and the friends cell, newest last; the back cell
     * and photo cells are never pushed.
     */
    private ArrayList<CellMedia> history = new ArrayList<>();
    /**
     * Cells currently shown; reset by showFirstMainLevel or clearAndAddBack, filled by the Graph
     * callbacks and saved under "list_face".
     */
    private ArrayList<CellMedia> imagesGallery;



    private OnFragmentInteractionListener mListener;


    // TODO: Rename and change types and number of parameters
    public static GalleryFaceFragment newInstance() {
        GalleryFaceFragment fragment = new GalleryFaceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    private View viewRoot;
    public GalleryFaceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // viewRoot is reused, so it is detached from any previous parent before being returned
        // again; if inflation throws, the earlier view is kept.
        if (viewRoot != null) {
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if (parent != null)
                parent.removeView(viewRoot);
        }
        try {
            viewRoot = inflater.inflate(R.layout.fragment_gallery_face, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }
        // A saved list takes priority, so after re-creation the grid is rebuilt from it without
        // new Graph requests.
        if(savedInstanceState != null){
            imagesGallery = (ArrayList<CellMedia>)savedInstanceState.getSerializable("list_face");
        }
        gridGallery = (GridView) viewRoot.findViewById(R.id.gridviewGalleryFace);
        gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                CellMediaView cellMediaView = (CellMediaView) view;
                final CellMedia cellMedia = cellMediaView.getCellMedia();
                // Animable items go to the activity; the back cell pops history; any other cell is
                // pushed before its request is sent, so back can later replay the level beneath
                // it.
                if(cellMedia.isItemAnimable()){
                    activity().clickToItemMedia(cellMediaView);
                }else{
                    if(cellMedia.getType() == CellMedia.TYPE_BACK){
                        back();
                    }else{
                        history.add(cellMedia);
                        clickItemFacebook(cellMedia);
                    }
                }
            }
        });

        // No list yet means a first visit, so the root level is built and queried; otherwise the
        // existing list is rebound.
        if(imagesGallery == null){
            imagesGallery = new ArrayList<>();
            showFirstMainLevel();
        }else{
            setListImagesGallery();
        }
        return viewRoot;
    }
    private void showFirstMainLevel(){
        // Clearing history here means back at the root finds an empty stack and does nothing.
        history.clear();
        if(imagesGallery != null){
            imagesGallery.clear();
        }else{
            imagesGallery = new ArrayList<>();
        }
        // The friends cell goes in first; the album and photo requests append after it without
        // clearing.
        imagesGallery.add(new CellMedia(getResources().getString(R.string.facebook_friends), null, CellMedia.TYPE_FRIENDS));

        getMeAlbums();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            if (getActivity() != null && adapterMedia != null) {
                adapterMedia.notifyDataSetChanged();
            }
        }
    }

    public void clickItemFacebook(CellMedia cellMedia){
        // Only the friends, album and friend types navigate; any other type does nothing here.
        if(cellMedia.getType() == CellMedia.TYPE_FRIENDS){
            goToFriendsCell();
        }else  if(cellMedia.getType() == CellMedia.TYPE_FACEBOOK_ALBUM){
            getPhotosFromAlbum(cellMedia.getIdAlbum());
        }else if(cellMedia.getType() == CellMedia.TYPE_FACEBOOK_FRIEND){
            getAlbumsFromUser(cellMedia.getIdFriend());
        }
    }

    public void back(){
        // Example: history [Friends, FriendA, AlbumB]; back drops AlbumB and replays FriendA,
        // reloading that friend's albums. With only [Friends], the pop empties the stack and the
        // root is rebuilt.
        if(!history.isEmpty()){
            history.remove(history.size() - 1);
            if(history.isEmpty()){
                showFirstMainLevel();
            }else{
                final CellMedia current = history.get(history.size() - 1);
                clickItemFacebook(current);
            }
        }
    }

    /****************
     * Get photos from facebook
     ********************************/
    private void getMeAlbums(){
        // Uses the logged-in profile's id, which also makes getAlbumsFromUser keep the friends
        // cell and chain to the timeline photos.
        getAlbumsFromUser(Profile.getCurrentProfile().getId());
    }

    private  void getPhotosTimeline(String idUser){
        AndroUI.getInstance().startProgressDialog(getActivity());
        // Requests up to 250 of the user's photos and appends them after the albums without
        // clearing; each cell's selected flag comes from the activity.
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
                idUser + "/photos",  new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                AndroUI.getInstance().stopProgressDialog();

                // On a missing response body an alert is shown and the list is left as it was.
                if(response.getJSONObject() == null){
                    AndroUI.getInstance().showAlertMessage(activity(), "Error", "Error al obtener la información de Facebook");
                    return;
                }
                JSONArray array = response.getJSONObject().optJSONArray("data");
                for(int i = 0 ; i < array.length(); i++){
                    JSONObject image = array.optJSONObject(i);
                    CellMedia cm = new CellMedia(image, CellMedia.TYPE_FACEBOOK);
                    cm.setSelected(activity().cellMediaSelected(cm));
                    imagesGallery.add(cm);
                }
                setListImagesGallery();
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("limit", "250");

        request.setParameters(parameters);
        request.executeAsync();
    }


    private void getAlbumsFromUser(final String idUser){
        AndroUI.getInstance().startProgressDialog(getActivity());
        // Requests up to 10 albums. For another user the list is first reset to a single back
        // cell; for the current user the friends cell is kept and the grid is only bound after the
        // chained timeline request.
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
                idUser + "/albums",  new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                AndroUI.getInstance().stopProgressDialog();

                if(response.getJSONObject() != null){
                    // Clearing happens only after a response arrives, so a failed request keeps
                    // the current grid on screen.
                    if(!idUser.equalsIgnoreCase(Profile.getCurrentProfile().getId())){
                        clearAndAddBack();
                    }
                    JSONArray array = response.getJSONObject().optJSONArray("data");
                    for(int i = 0 ; i < array.length(); i++){
                        JSONObject album = array.optJSONObject(i);
                        imagesGallery.add(new CellMedia(album, CellMedia.TYPE_FACEBOOK_ALBUM));
                    }
                    if(idUser.equalsIgnoreCase(Profile.getCurrentProfile().getId())){
                        getPhotosTimeline(idUser);
                    }else{
                        setListImagesGallery();
                    }
                }else{
                    AndroUI.getInstance().showAlertMessage(activity(), "Error", "Error al obtener la información de Facebook");
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("limit", "10");
        request.setParameters(parameters);
        request.executeAsync();
    }


    private void clearAndAddBack(){
        // The back cell always sits at position 0 of any level below the root.
        imagesGallery.clear();
        imagesGallery.add(new CellMedia(getResources().getString(R.string.back), null, CellMedia.TYPE_BACK));
    }

    /**
     * Go to friends cell
     */
    private void goToFriendsCell() {
        AndroUI.getInstance().startProgressDialog(activity());
        // Requests up to 50 friends with id, name, picture and albums fields; a null array shows
        // an error, an empty one shows a no-friends alert and leaves the grid unchanged.
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted( JSONArray jsonArray, GraphResponse graphResponse) {
                        AndroUI.getInstance()
                                .stopProgressDialog();
                        if(jsonArray == null){
                            AndroUI.getInstance().showAlertMessage(activity(), "Error", "Error al obtener la información de Facebook");
                        }else if(jsonArray.length() > 0){
                            // Only a non-empty result replaces the list: back cell first, then one
                            // cell per friend.
                            clearAndAddBack();
                            for(int i = 0; i < jsonArray.length() ; i++){
                                imagesGallery.add(new CellMedia(jsonArray.optJSONObject(i), CellMedia.TYPE_FACEBOOK_FRIEND));
                            }
                            setListImagesGallery();
                        }else{
                            AndroUI.getInstance()
                                    .showAlertMessage(activity(),
                                            "No hay Amigos",
                                            getResources().getString(R.string.no_fb_friends_sepya));
                        }
                    }
                });

        Bundle params = new Bundle();
        params.putString("fields", "id, name, picture,albums");
        params.putString("limit","50");
        request.setParameters(params);
        request.executeAsync();
    }

    public void getPhotosFromAlbum(String idAlbum){
        AndroUI.getInstance().startProgressDialog(activity());
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
                idAlbum + "/photos",  new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                AndroUI.getInstance().stopProgressDialog();
                // The null check runs before clearAndAddBack, so a failed album request leaves the
                // previous level visible.
                if(response.getJSONObject() == null){
                    AndroUI.getInstance().showAlertMessage(activity(), "Error", "Error al obtener la información de Facebook");
                    return;
                }
                JSONArray array = response.getJSONObject().optJSONArray("data");
                clearAndAddBack();
                for(int i = 0 ; i < array.length(); i++){
                    JSONObject image = array.optJSONObject(i);
                    CellMedia cm = new CellMedia(image, CellMedia.TYPE_FACEBOOK);
                    // Selection state is asked from the activity per photo so previously chosen
                    // photos appear selected when the album is revisited.
                    cm.setSelected(activity().cellMediaSelected(cm));
                    imagesGallery.add(cm);
                }
                setListImagesGallery();
            }
        });
        Bundle parameters = new Bundle();
        // Up to 250 photos are requested from the album.
        parameters.putString("limit", "250");
        request.setParameters(parameters);
        request.executeAsync();
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }


    public void setListImagesGallery(){
        // A new adapter is created on each call but attached to the grid only when imagesGallery
        // exists.
        adapterMedia = new AdapterCellMedia(getActivity());
        if(imagesGallery != null){
            adapterMedia.setListCell(imagesGallery);
            gridGallery.setAdapter(adapterMedia);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onCreateView reads, so the current level survives re-creation.
        outState.putSerializable("list_face",imagesGallery);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flurry timed event started on resume and ended in onPause, measuring time spent on this
        // screen.
        FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_FACEBOOK,true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_FACEBOOK);
    }
}
