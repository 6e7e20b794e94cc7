// Stand-in for the SimpleLocation library (im.delight.android.location), which no registry here
// serves. It holds only the members the app calls (MenuMainActivity, AsksFragment, TestActivity).
package im.delight.android.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

public class SimpleLocation {

    private static final String TAG = "SimpleLocation";
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 10;

    private final LocationManager locationManager;
    private Location position;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            position = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public SimpleLocation(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /** True when the GPS or the network provider is switched on. */
    public boolean hasLocationEnabled() {
        return isEnabled(LocationManager.GPS_PROVIDER) || isEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void openSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public void beginUpdates() {
        // Listens to GPS and network at once, while the library registers one provider, chosen by
        // its accuracy setting.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!isEnabled(provider)) continue;
            try {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener);
            } catch (SecurityException e) {
                Log.i(TAG, "no permission for " + provider);
            }
        }
    }

    public void endUpdates() {
        try {
            locationManager.removeUpdates(listener);
        } catch (SecurityException e) {
            Log.i(TAG, "no permission to remove updates");
        }
    }

    public double getLatitude() {
        Location l = latest();
        return l == null ? 0.0 : l.getLatitude();
    }

    public double getLongitude() {
        Location l = latest();
        return l == null ? 0.0 : l.getLongitude();
    }

    /** The listener's last fix, else the newest last known location of the two providers. */
    private Location latest() {
        if (position != null) return position;
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException | IllegalArgumentException e) {
                Log.i(TAG, "no last location from " + provider);
            }
        }
        return best;
    }

    private boolean isEnabled(String provider) {
        try {
            return locationManager != null && locationManager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
