/*
 * Lists people search results on one search page, mirroring the baul page. When created, and
 * whenever its page becomes visible, setFeedsInGUI either searches or rebuilds the list from
 * persons kept earlier. The search sends the current user's id and the shared
 * SearchActivity.searchQuery. The response array becomes Person objects shown through an
 * AdapterPersonsFollow, which the activity wraps so the tab row can hide on scroll. Tapping a
 * person row starts ProfileActivity for that person. The host must be a SearchActivity
 * implementing OnFragmentInteractionListener, since the fragment casts to both.
 */
package com.syderel.sepya;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syderel.logic.Person;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.views.AdapterPersonsFollow;
import com.syderel.views.AlertView;
import com.syderel.views.PersonFollowView;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Activities that contain this fragment must implement the
 * {@link com.syderel.sepya.SearchPeopleFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link com.syderel.sepya.SearchPeopleFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class SearchPeopleFragment extends SepyaFragment {

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed is a no-op while detached.
     */
    private OnFragmentInteractionListener mListener;

    private AdapterPersonsFollow adapterPersons;
    private ListView listFeeds;

    /**
     * Last people results received. It starts empty, so the first display triggers a search.
     */
    private ArrayList<Person> persons = new ArrayList<Person>();

    /**
     * The inflated view, kept between onCreateView calls of this instance.
     */
    private View viewRoot;
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchPeopleFragment.
     */
    public static SearchPeopleFragment newInstance(String param1, String param2) {
        // The parameters are unused and the bundle stays empty.
        SearchPeopleFragment fragment = new SearchPeopleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SearchPeopleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(viewRoot != null){
            // The kept view may still sit in a container from an earlier call, and a view
            // can have only one parent, so it is removed first.
            ViewGroup parent = (ViewGroup) viewRoot.getParent();
            if(parent != null)
                parent.removeView(viewRoot);
        }
        try{
            // An InflateException is swallowed, and the previously inflated view stays in
            // viewRoot.
            viewRoot  = inflater.inflate(R.layout.fragment_search_people, container, false);
        }catch (InflateException e){}

        listFeeds = (ListView)viewRoot.findViewById(R.id.listViewSearch);
        // An empty 50dp header row is placed above the results. It is not a PersonFollowView, so
        // tapping it only logs.
        View myButton = new View(getSearchActivity());
        myButton.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroUI.dp2Px(getSearchActivity(), 50)));
        listFeeds.addHeaderView(myButton);
        // Added beside the list and set as its empty view, so the list can show it when there are
        // no rows to list.
        AlertView alert = new AlertView(getActivity());
        alert.setStringAlert("Ninguna persona encontrada");
        alert.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup)listFeeds.getParent()).addView(alert);
        listFeeds.setEmptyView(alert);
        setFeedsInGUI();
        return viewRoot;


    }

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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Runs as the page is shown or hidden. The getActivity() check skips calls made before
        // attachment, since setFeedsInGUI needs the host activity.
        if(menuVisible && getActivity() != null){
            setFeedsInGUI();
        }
    }

    private void setFeedsInGUI(){
        // No results yet means a search is attempted. Kept results are rebuilt into the list only
        // while listFeeds reports a count of 0, as after a fresh onCreateView before an adapter is
        // set.
        if(persons.isEmpty()){
            searchPersons();
        }
        else {
            if(listFeeds.getCount() == 0)
                setListPeople(persons);
        }
    }
    public void searchPersons(){
        // An empty query sends nothing, so the page stays as it was until a query is submitted.
        if(!SearchActivity.searchQuery.isEmpty()){
            WSSepya.getInstance().searchPeople(Sepya.getInstance().user.getId(), SearchActivity.searchQuery, new WebResponsable() {
                @Override
                public void onPreExecute() {
                    AndroUI.getInstance().startProgressDialog(getActivity());
                }

                @Override
                public void onSuccess(WebObject response) {
                    // the screen may have been left before the answer came
                    if (getActivity() == null) {
                        return;
                    }
                    // Overwrites the earlier results and rebuilds the list, so only the latest
                    // query's people are shown.
                    persons = listFromJSON(response.getJSONArray());
                    setListPeople(persons);
                }

                @Override
                public void onFailure(WebObject response) {
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(),"Error al buscar las personas", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish(WebObject response) {
                    AndroUI.getInstance().stopProgressDialog();
                }
            });
        }

    }

    private ArrayList<Person> listFromJSON(JSONArray array){
        // This local list shadows the persons field; the field changes only where onSuccess
        // assigns the returned list.
        ArrayList<Person> persons = new ArrayList<Person>();
        // One Person per array element, in order. An empty array yields an empty list.
        for(int i = 0; i < array.length(); i++){
            persons.add(new Person(array.optJSONObject(i)));
        }

        return persons;
    }

    private void setListPeople(ArrayList<Person> persons){

        // A fresh adapter is built each time. addQuickReturnToAbsListView wraps it and sets the
        // wrapper on listFeeds.
        adapterPersons = new AdapterPersonsFollow(getActivity());
        adapterPersons.setListPersons(persons);

        this.getSearchActivity().addQuickReturnToAbsListView(listFeeds, adapterPersons);
        listFeeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only PersonFollowView rows open a profile. Any other row, such as the header
                // spacer, is just logged.
                if(view instanceof PersonFollowView){
                    Log.d("Abre el perfil","abre el perfil");

                    PersonFollowView pv = (PersonFollowView)view;
                    Person p = pv.getPerson();

                    // Passes the tapped row's Person id, which openProfileUser forwards as the
                    // id_user extra.
                    openProfileUser(p.getId());

                }else {
                    Log.d("Not instance","mno es una instancia");
                }
            }
        });

    }

    private void openProfileUser(String idUser){
        // ProfileActivity receives the person id under the id_user key.
        Intent intentProfile = new Intent(getSearchActivity(),ProfileActivity.class);
        intentProfile.putExtra("id_user",idUser);
        startActivity(intentProfile);
    }

    public SearchActivity getSearchActivity(){
        // A direct cast, so hosting this fragment anywhere but SearchActivity raises
        // ClassCastException here.
        return (SearchActivity)getActivity();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
