package com.syderel.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syderel.logic.Person;

import java.util.ArrayList;

public class AdapterPersonsFollow extends BaseAdapter {

    private ArrayList<Person> listPersons;
    private Activity context;
    private Followable followable;

    public AdapterPersonsFollow(Activity context) {
        super();
        this.context = context;
    }

    public void setListPersons(ArrayList<Person> listPersons) {
        this.listPersons = listPersons;
        notifyDataSetChanged();
    }


    public int getCount() {
        return listPersons.size();
    }

    public Object getItem(int position) {
        return listPersons.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View collection, ViewGroup parent) {
        View layoutApartament = null;
        Person newEvent = listPersons.get(position);

        if (collection == null) {
            layoutApartament = new PersonFollowView(context);
            ((PersonFollowView) layoutApartament).setPerson(newEvent);
            ((PersonFollowView) layoutApartament).setFollowable(followable);
        } else {
            layoutApartament = (PersonFollowView) collection;
            ((PersonFollowView) layoutApartament).setPerson(newEvent);
            ((PersonFollowView) layoutApartament).setFollowable(followable);
        }
        return layoutApartament;
    }

    public Followable getFollowable() {
        return followable;
    }

    public void setFollowable(Followable followable) {
        this.followable = followable;
    }
}
