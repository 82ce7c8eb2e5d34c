package com.syderel.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syderel.logic.Comment;

import java.util.ArrayList;

public class AdapterComments extends BaseAdapter {

    private ArrayList<Comment> listComments;
    private Activity context;

    public AdapterComments(Activity context) {
        super();
        this.context = context;
    }

    public void setListComments(ArrayList<Comment> listComments) {
        this.listComments = listComments;
        notifyDataSetChanged();
    }


    public int getCount() {
        return listComments.size();
    }

    public Object getItem(int position) {
        return listComments.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View collection, ViewGroup parent) {
        View layoutApartament = null;
        Comment newEvent = listComments.get(position);

        if (collection == null) {
            layoutApartament = new CommentView(context);
            ((CommentView) layoutApartament).setComment(newEvent);
        } else {
            layoutApartament = (CommentView) collection;
            ((CommentView) layoutApartament).setComment(newEvent);
        }
        return layoutApartament;
    }
}
