/*
 * Adapts a list of image address strings into ThumbnailView cells, one image per cell. A view is
 * created only when none is offered for reuse; otherwise the recycled view is rebound to the new
 * address. setListCell must be called before the grid is shown, since the count reads the list
 * directly.
 */
package com.syderel.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class AdapterThumbnails extends BaseAdapter {

    private ArrayList<String> listCell;
    private Activity context;

    public AdapterThumbnails(Activity context) {
        super();
        this.context = context;
    }

    public void setListCell(ArrayList<String> listThumnails) {
        this.listCell = listThumnails;
        notifyDataSetChanged();
    }


    public int getCount() {
        return listCell.size();
    }

    public Object getItem(int position) {
        return listCell.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View collection, ViewGroup parent) {
        View view = collection;
        // Past the end of the list, the offered view, which may be null, is returned unbound.
        if (listCell.size()>position) {
            String urlImage = listCell.get(position);
            if (collection == null) {
                view = new ThumbnailView(context);
                ((ThumbnailView) view).setUrlImage(urlImage);
            } else {
                view = collection;
                ((ThumbnailView) view).setUrlImage(urlImage);
            }
        }
        return view;
    }
}
