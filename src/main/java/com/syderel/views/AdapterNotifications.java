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
        View layoutApartament = null;
        Notification newEvent = listNotifications.get(position);

        if (collection == null) {
            layoutApartament = new NotificationView(context);
            ((NotificationView) layoutApartament).setNoti(newEvent);
        } else {
            layoutApartament = (NotificationView) collection;
            ((NotificationView) layoutApartament).setNoti(newEvent);
        }
        return layoutApartament;
    }
}
