/*
 * Callback FavView invokes with the new follow state after a successful toggle.
 */
package com.syderel.views;

import android.view.View;

public interface Followable {

    public void afterResponseFollow(boolean following, View v);
}
