/*
 * Adapts a list of people into PersonFollowView rows. Each row is bound to its person and handed
 * the adapter's Followable, which is set separately after construction. A view is created only
 * when none is offered for reuse. setListPersons must run before the list is shown, because the
 * count reads the list directly.
 */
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
    /**
     * Null until setFollowable is called; it is handed to every row as that row is bound.
     */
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
        View view = null;
        Person person = listPersons.get(position);

        if (collection == null) {
            view = new PersonFollowView(context);
            ((PersonFollowView) view).setPerson(person);
            ((PersonFollowView) view).setFollowable(followable);
        } else {
            view = collection;
            ((PersonFollowView) view).setPerson(person);
            ((PersonFollowView) view).setFollowable(followable);
        }
        return view;
    }

    public Followable getFollowable() {
        return followable;
    }

    public void setFollowable(Followable followable) {
        // Rows already bound keep the earlier value until they are bound again, since nothing here
        // triggers a rebind.
        this.followable = followable;
    }
}
