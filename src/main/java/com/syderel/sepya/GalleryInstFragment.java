/*
 * Shows the signed-in person's Instagram photos as a grid page of the media picker. onCreateView
 * either restores the list saved under "list_inst" by onSaveInstanceState, or starts
 * getInstagramMedia. On success, getInstagramMedia refills imagesGallery and passes it to
 * setListImagesGallery, which puts it on the grid through a new AdapterCellMedia. The hosting
 * picker, reached through activity(), handles taps on animable cells and decides each photo's
 * selected state. onResume and onPause open and close a timed Flurry event for as long as the page
 * runs.
 */
package com.syderel.sepya;

import android.net.Uri;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syderel.logic.CellMedia;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.views.AdapterCellMedia;
import com.syderel.views.CellMediaView;
import com.facebook.Profile;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Instagram page of the media picker: a cell with the Instagram user name, then the user's
 * photos.
 * Activities that contain this fragment must implement the
 * {@link GalleryInstFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link GalleryInstFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GalleryInstFragment extends MediaFragment {

    private GridView gridGallery;
    private AdapterCellMedia adapterMedia;
    /**
     * Either restored from saved state or created empty just before the request. The success
     * handler clears and refills this same list rather than replacing it.
     */
    private ArrayList<CellMedia> imagesGallery;


    public static GalleryInstFragment newInstance() {
        GalleryInstFragment fragment = new GalleryInstFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Kept across onCreateView calls so that an earlier view can be detached and reused.
     */
    private View viewRoot;
    public GalleryInstFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view from an earlier onCreateView may still hang in its old container, and a view with
        // a parent cannot be added again. Removing it first avoids that.
        if (viewRoot != null) {
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if (parent != null)
                parent.removeView(viewRoot);
        }
        // When inflation throws InflateException, the view from the earlier call stays in use.
        try {
            viewRoot = inflater.inflate(R.layout.fragment_gallery_inst, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }
        // The cast holds because onSaveInstanceState stores this ArrayList<CellMedia> under the
        // same key.
        if(savedInstanceState != null){
            imagesGallery = (ArrayList<CellMedia>)savedInstanceState.getSerializable("list_inst");
        }
        gridGallery = (GridView) viewRoot.findViewById(R.id.gridviewGalleryInst);
        gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                CellMediaView cellMediaView = (CellMediaView) view;
                // Taps on cells that are not animable do nothing.
                if(cellMediaView.getCellMedia().isItemAnimable()){
                    activity().clickToItemMedia(cellMediaView);
                }
            }
        });

        // A restored list skips the network request. Otherwise an empty list is made first, so
        // that the success handler has a list to clear and fill.
        if(imagesGallery == null){
            imagesGallery = new ArrayList<>();
            getInstagramMedia();
        }else{
            setListImagesGallery();
        }
        return viewRoot;
    }

    /**
     * Asks for the Instagram photos of the signed-in user.
     */
    private void getInstagramMedia(){
        // Needs a current Facebook profile, because its id is what the request is made for.
        WSSepya.getInstance().instagramMedia(Profile.getCurrentProfile().getId(), new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(getActivity());
            }

            @Override
            public void onSuccess(WebObject response) {
                JSONObject jo = response.getJSONObject();
                // A missing body or a missing "data" array counts as a failure. An empty array
                // instead gives an empty grid.
                JSONArray array = jo != null ? jo.optJSONArray("data") : null;
                if(array == null){
                    showError();
                    return;
                }
                imagesGallery.clear();
                if(array.length() > 0){
                    // The user-name cell comes from the first item's "user" object. For example,
                    // three items whose first has a user give four cells: the name, then three
                    // photos.
                    JSONObject user = array.optJSONObject(0).optJSONObject("user");
                    if(user != null){
                        imagesGallery.add(CellMedia.instagramUser(user.optString("username")));
                    }
                }
                for(int i = 0 ; i < array.length(); i++){
                    CellMedia cm = new CellMedia(array.optJSONObject(i));
                    // The picker says whether this photo is already picked, so cells that were
                    // picked before show as selected.
                    cm.setSelected(activity().cellMediaSelected(cm));
                    imagesGallery.add(cm);
                }
                setListImagesGallery();
            }

            @Override
            public void onFailure(WebObject response) {
                showError();
            }

            @Override
            public void onFinish(WebObject response) {
                // Closes the progress dialog opened in onPreExecute.
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    private void showError(){
        AndroUI.getInstance().showAlertMessage(activity(), "Error", getString(R.string.error_to_get_instagram_photos));
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    public void setListImagesGallery(){
        // A new adapter is built on each call. With a null list the grid is left untouched.
        adapterMedia = new AdapterCellMedia(getActivity());
        if(imagesGallery != null){
            adapterMedia.setListCell(imagesGallery);
            gridGallery.setAdapter(adapterMedia);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the list lets a recreated fragment skip the network request.
        outState.putSerializable("list_inst",imagesGallery);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The true flag makes this a timed event; onPause ends it.
        FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_INSTAGRAM,true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_INSTAGRAM);
    }
}
