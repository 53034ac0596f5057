/*
 * Keeps a static reference to the running Application and, at start-up, sets MyProperties' current
 * country from a string resource. Events go to the log with the last view count given to
 * setNbView.
 */
package com.zenvovex.android.tracker;

import android.app.Application;
import android.util.Log;

import com.zenvovex.android.R;
import com.zenvovex.android.dao.MyProperties;
import com.zenvovex.android.model.Country;

public class MyApplication extends Application {

    private static MyApplication instance;

    private int nbView;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        instance = this;
        // Screens and Utils that read the current country depend on this being set before they
        // run.
        MyProperties.getInstance().setCurrentCountry(new Country(getString(R.string.senegal)));
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public void setNbView(int nbView) {
        this.nbView = nbView;
    }

    /** The analytics service can't be had here: the event is logged. */
    public void trackEvent(String category, String action, String label) {
        Log.i("Tracker", category + " / " + action + " / " + label + " (views: " + nbView + ")");
    }
}
