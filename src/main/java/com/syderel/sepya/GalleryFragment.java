package com.syderel.sepya;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * The device gallery page of the media picker: the camera cell, then the photos of the device,
 * newest first.
 * Activities that contain this fragment must implement the
 * {@link GalleryFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link GalleryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GalleryFragment extends MediaFragment {

    private GridView gridGallery;
    private AdapterCellMedia adapterMedia;
    private ArrayList<CellMedia> imagesGallery;


    public static GalleryFragment newInstance() {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    private View viewRoot;
    public GalleryFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (viewRoot != null) {
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if (parent != null)
                parent.removeView(viewRoot);
        }
        try {
            viewRoot = inflater.inflate(R.layout.fragment_gallery, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }
        if(savedInstanceState != null){
            imagesGallery = (ArrayList<CellMedia>)savedInstanceState.getSerializable("list_gallery");
        }
        gridGallery = (GridView) viewRoot.findViewById(R.id.gridviewGalleryLocal);
        gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                CellMediaView cellMediaView = (CellMediaView) view;
                CellMedia cellMedia = cellMediaView.getCellMedia();
                if(cellMedia.isItemAnimable()){
                    activity().clickToItemMedia(cellMediaView);
                }else if(cellMedia.isSourceCamera()){
                    takePhoto(view);
                }
            }
        });

        if(imagesGallery == null){
            loadImagesGallery();
        }else{
            setListImagesGallery();
        }
        return viewRoot;
    }

    /**
     * The photos picked so far go to the timeline, the picker closes and the editor opens the
     * camera.
     */
    private void takePhoto(View view){
        CreateBaulActivity createActivity = SepyaDialogMediaActivity.createActivity;
        activity().addClipsToTimeline(view);
        if(createActivity != null){
            createActivity.openCamera();
        }
    }

    /**
     * Reads the device photos from the MediaStore on a worker thread.
     */
    private void loadImagesGallery(){
        final ContentResolver resolver = getActivity().getContentResolver();
        final ArrayList<CellMedia> images = new ArrayList<>();
        AndroUI.getInstance().executeAsync(null, new Runnable() {
            @Override
            public void run() {
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if(cursor != null){
                    int columnId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int columnData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    while(cursor.moveToNext()){
                        images.add(new CellMedia(cursor.getString(columnData), cursor.getLong(columnId)));
                    }
                    cursor.close();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if(!isAdded()){
                    return;
                }
                imagesGallery = new ArrayList<>();
                imagesGallery.add(CellMedia.cameraSource());
                for(CellMedia cm : images){
                    cm.setSelected(activity().cellMediaSelected(cm));
                    imagesGallery.add(cm);
                }
                setListImagesGallery();
            }
        });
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
        adapterMedia = new AdapterCellMedia(getActivity());
        if(imagesGallery != null){
            adapterMedia.setListCell(imagesGallery);
            gridGallery.setAdapter(adapterMedia);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("list_gallery",imagesGallery);
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_GALLERY,true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_GALLERY);
    }
}
