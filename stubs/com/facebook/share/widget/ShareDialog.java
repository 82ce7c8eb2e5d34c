// Stand-in for the Facebook SDK 4.x class com.facebook.share.widget.ShareDialog: hands the link content to the
// system share sheet (ACTION_SEND, text/plain) instead of Facebook's share screen.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        StringBuilder text = new StringBuilder();
        if (content.getContentTitle() != null) {
            text.append(content.getContentTitle()).append('\n');
        }
        if (content.getContentDescription() != null) {
            text.append(content.getContentDescription()).append('\n');
        }
        text.append(content.getContentUrl());
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, "Compartir"));
    }
}
