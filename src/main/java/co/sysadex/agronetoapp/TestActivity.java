package co.sysadex.agronetoapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import im.delight.android.location.SimpleLocation;

public class TestActivity extends Activity {

    private SimpleLocation mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // SimpleLocation is built before the settings check and the click handler, because both of
        // them read this field.
        mLocation = new SimpleLocation(this);

        // if we can't access the location yet
        if (!mLocation.hasLocationEnabled()) {
            // ask the user to enable location access
            SimpleLocation.openSettings(this);
        }

        findViewById(R.id.textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get location
                double latitude = mLocation.getLatitude();
                // These return whatever fix the library holds when tapped; nothing here waits for
                // a fresh update.
                double longitude = mLocation.getLongitude();

                // show a message
                Toast.makeText(TestActivity.this, "Latitude: " + latitude, Toast.LENGTH_SHORT).show();
                Toast.makeText(TestActivity.this, "Longitude: " + longitude, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // start listening for location changes
        mLocation.beginUpdates();
    }

    /**
     * Updates stop before super.onPause(), the reverse of onResume, so that location listening
     * runs only while the activity is in the foreground.
     */
    @Override
    protected void onPause() {
        // stop listening for location changes
        mLocation.endUpdates();

        super.onPause();
    }
}
