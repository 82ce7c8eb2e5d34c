/*
 * Adapts a list of comments into CommentView rows. A view is created only when none is offered for
 * reuse; otherwise the recycled view is rebound to the comment at that position. setListComments
 * must be called before the list is shown, since the count and lookups read the list directly.
 */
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
        // The id is the position, so ids shift when the list is replaced.
        return position;
    }

    public View getView(final int position, View collection, ViewGroup parent) {
        View view = null;
        Comment comment = listComments.get(position);

        if (collection == null) {
            view = new CommentView(context);
            ((CommentView) view).setComment(comment);
        } else {
            view = collection;
            ((CommentView) view).setComment(comment);
        }
        return view;
    }
}
