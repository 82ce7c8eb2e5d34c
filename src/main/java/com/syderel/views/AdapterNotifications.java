/*
 * Adapts a list of notifications into NotificationView rows. A view is created only when none is
 * offered for reuse; otherwise the recycled view is rebound to the notification at that position.
 * setListNotifications must run before the list is shown, because the count reads the list
 * directly.
 */
package com.syderel.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syderel.logic.Notification;

import java.util.ArrayList;

public class AdapterNotifications extends BaseAdapter {

    private ArrayList<Notification> listNotifications;
    private Activity context;

    public AdapterNotifications(Activity context) {
        super();
        this.context = context;
    }

    public void setListNotifications(ArrayList<Notification> listNotifications) {
        this.listNotifications = listNotifications;
        // Stores the caller's list object itself and asks attached views to rebind.
        notifyDataSetChanged();
    }


    public int getCount() {
        return listNotifications.size();
    }

    public Object getItem(int position) {
        return listNotifications.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View collection, ViewGroup parent) {
        View view = null;
        Notification notification = listNotifications.get(position);

        if (collection == null) {
            view = new NotificationView(context);
            ((NotificationView) view).setNoti(notification);
        } else {
            view = collection;
            ((NotificationView) view).setNoti(notification);
        }
        return view;
    }
}
