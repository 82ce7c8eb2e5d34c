/*
 * Adapts a list of CellMedia items into CellMediaView cells. A new view is made only when none is
 * offered for reuse; otherwise the recycled one is rebound. setListCell must be called before the
 * list is shown, since the count reads the list directly.
 */
package com.syderel.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syderel.logic.CellMedia;

import java.util.ArrayList;

public class AdapterCellMedia extends BaseAdapter {

    private ArrayList<CellMedia> listCell;
    private Activity context;

    public AdapterCellMedia(Activity context) {
        super();
        this.context = context;
    }

    public void setListCell(ArrayList<CellMedia> listCell) {
        this.listCell = listCell;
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
        // For a position past the end of the list, the offered view, possibly null, is returned
        // unchanged and unbound.
        if (listCell.size()>position) {
            CellMedia cellMedia = listCell.get(position);
            if (collection == null) {
            view = new CellMediaView(context);
            ((CellMediaView) view).setCellMedia(cellMedia);
            } else {
            view = collection;
            ((CellMediaView) view).setCellMedia(cellMedia);
            }
        }
        return view;
    }
}
