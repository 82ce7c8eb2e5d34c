/*
 * Receives Parse push intents, logs the payload of incoming pushes and then lets the Parse base
 * class handle them. When a notification is opened, it cancels every notification and sets the
 * notifications flag in SepyaApp. It then asks SepyaApp whether the app is started and whether
 * home is in front, and either brings home forward or falls back to the base class's default open
 * behaviour.
 */
package com.syderel.sepya;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class SepyaBroadcastReceiver extends ParsePushBroadcastReceiver {

    NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored in a field because onPushOpen uses it, which works only when onPushOpen is
        // reached through onReceive on the same receiver instance.
        mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Log.i("TAG", "Received intent: " + intent.toString());
        String action = intent.getAction();
        Log.d("TEST", action.toString());
        // Only the receive action is parsed; a missing "alert" key or bad JSON is caught and
        // printed, and the intent still reaches the base class.
        if (action.equals("com.parse.push.intent.RECEIVE")) {
            Log.d("Nueva notificacion", intent.getStringExtra("com.parse.Data"));
            try {
                JSONObject json = new JSONObject(intent.getStringExtra("com.parse.Data"));
                Log.i("TAG", "Received push notification. Alert: " + json.getString("alert"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Always delegates, so the base class still builds the notification and dispatches the
        // open event.
        super.onReceive(context, intent);
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        Log.e("Push", "Clicked");
        // If clicked, cancel all notifications.
        mNotificationManager.cancelAll();
        SepyaApp gc = (SepyaApp) context.getApplicationContext();
        // Cleared first, then set again on each of the three branches below.
        gc.setToNotifications(false);
        if (gc.isStarted()) {
            Log.d("Enter here", "App started");
            // If home is in front it is brought forward and switched to the notifications tab; if
            // the app is in the background it is only sent home.
            if (gc.isInForeground()) {
                Log.d("Is in foreground", "foreground");
                gc.setToNotifications(true);
                gc.goToHome();
                gc.getHomeActivity().goToNotiTab(null);
            } else {
                Log.d("Is in background", "foreground");
                gc.setToNotifications(true);
                gc.goToHome();
            }
        }else {
            Log.d("Enter here", "App not started started");
            gc.setToNotifications(true);
            // No activity has been resumed yet, so the default open behaviour starts the app, and
            // the flag set above is left for the app to read.
            super.onPushOpen(context, intent);
        }
    }

    @Override
    protected Notification getNotification(Context context, Intent intent) {
        return super.getNotification(context, intent);
    }
}
