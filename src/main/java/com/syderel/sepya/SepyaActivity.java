/*
 * Base activity for the app's child screens. Before the platform's onCreate it runs
 * SplashActivity.initializeAppUtils, then installs a custom action bar and applies a font to the
 * title view. Each start and stop opens and closes a Flurry analytics session. It implements the
 * two search fragment listener interfaces with an empty handler.
 */
package com.syderel.sepya;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syderel.utils.AndroUI;
import com.flurry.android.FlurryAgent;

public class SepyaActivity extends ActionBarActivity implements SearchPeopleFragment.OnFragmentInteractionListener, SearchBaulFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the app utilities are ready before any state restoration
        // in the superclass.
        SplashActivity.initializeAppUtils(getApplication());
        super.onCreate(savedInstanceState);
        inflateActionBar();
        // The title view is looked up after inflateActionBar, since the custom bar is installed
        // there.
        AndroUI.getInstance().setFont(this, (TextView)findViewById(R.id.titleActivityModule), "GrandHotel-Regular.otf");
    }

    /*
    * Method in charge of inflating the action bar.
     */
    private void inflateActionBar(){
        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout has no layout params of its own; they are set
        // on the next line.
        View actionbarCustom = li.inflate(R.layout.home_child_action_bar_layout, null);
        actionbarCustom.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(actionbarCustom);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        Drawable drawBackground = getResources().getDrawable(R.drawable.top_bar);
        actionBar.setBackgroundDrawable(drawBackground);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * This is an overload for String and not Activity.setTitle(CharSequence), so calls with a
     * String write straight into the custom bar's title view.
     */
    protected void setTitle(String title){
        TextView textTitle = (TextView) findViewById(R.id.titleActivityModule);
        textTitle.setText(title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each start and stop of this screen opens and
        // closes one analytics session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    public SepyaApp getSepyaApp() {
        return (SepyaApp) this.getApplication();
    }
}
