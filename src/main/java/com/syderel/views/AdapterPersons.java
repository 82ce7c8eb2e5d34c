/*
 * Adapts a list of people into PersonView rows. Each row is bound to its person and told whether
 * to show a checkbox, using the flag fixed when the adapter was built. A view is created only when
 * none is offered for reuse. setListPersons must run before the list is shown, since the count
 * reads the list directly.
 */
package com.syderel.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syderel.logic.Person;

import java.util.ArrayList;

public class AdapterPersons extends BaseAdapter {

    private ArrayList<Person> listPersons;
    private Activity context;
    /**
     * Whether each PersonView shows a checkbox; it is applied on every bind, so recycled rows
     * always match the adapter.
     */
    private boolean withCheckBox = false;

    public AdapterPersons(Activity context, boolean withCheck) {
        super();
        this.context = context;
        withCheckBox=withCheck;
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
            view = new PersonView(context);
            ((PersonView) view).setPerson(person);
            ((PersonView) view).withCheckbox(withCheckBox);
        } else {
            view = collection;
            ((PersonView) view).setPerson(person);
            ((PersonView) view).withCheckbox(withCheckBox);
        }
        return view;
    }
}
