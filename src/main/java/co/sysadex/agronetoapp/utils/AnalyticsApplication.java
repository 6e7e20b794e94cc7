package co.sysadex.agronetoapp.utils;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application class: initialises the Facebook SDK at start-up and holds the Google Analytics
 * tracker.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        // super.onCreate runs first. The SDK is then initialised before any activity starts.
        super.onCreate();
        // Done here so LoginManager also works when SessionActivity never ran (logout in Settings).
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * This is synchronized so two threads calling at once can't each create a tracker. The tracker
     * is built on first call and reused after that.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            // Placeholder tracking id.
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-0000000-1");
        }
        return mTracker;
    }
}
