/*
 * Covers the location permission request, the start and stop of location updates with the screen's
 * lifecycle, the weather page URL and its share text, and the location test screen. Robolectric's
 * ShadowLocationManager switches both providers and sets a last known GPS position. Counting the
 * distinct registered update listeners shows whether updates run. The weather screen is built from
 * the intent the menu starts, its URL is read from the shadow WebView, and the page is fetched
 * over HTTP to check what the backend serves.
 */
package co.sysadex.agronetoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import co.sysadex.agronetoapp.utils.WebViewActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Location permission, the weather page and its sharing, and the location test screen. */
public class LocationTest extends AppTest {

    static ShadowLocationManager locationManager() {
        // The same shadow is used for the whole test, so settings made here are seen by the app's
        // LocationManager.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Location on (GPS and network), with the given last known position, or none when null. */
    static void locationOn(Double lat, Double lng) {
        ShadowLocationManager lm = locationManager();
        // Both providers are enabled, but a last known position is set only for GPS. lng is
        // unboxed too, so it must be non-null whenever lat is.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        if (lat != null) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setTime(System.currentTimeMillis());
            lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        }
    }

    static void locationOff() {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    static int listeners() {
        // The HashSet removes a listener that is registered more than once, so the count is of
        // distinct listeners.
        return new HashSet<Object>(locationManager().getLocationUpdateListeners()).size();
    }

    /** Taps the weather button and returns the weather screen it opens. */
    static WebViewActivity tapWeather(MenuMainActivity menu) {
        // Pulls started intents until one targets WebViewActivity. An intent without an explicit
        // component compares as null and is skipped.
        menu.fabWeather.performClick();
        Intent next;
        do {
            next = shadowOf(menu).getNextStartedActivity(); // skips the location settings screen, if opened
        } while (!WebViewActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        // Building the screen from the captured intent gives it the extras the menu put in.
        return Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
    }

    static String loadedUrl(Activity weather) {
        return shadowOf((WebView) weather.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes the whole UTF-8 body a single token. An empty body makes
            // next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    static String token() {
        synchronized (BackendServer.class) {
            // The first user's token is the one the weather URL is expected to carry alongside
            // EMAIL.
            return BackendServer.users.get(0).token;
        }
    }

    /**
     * The order matters, because assertArrayEquals compares the requested permissions position by
     * position.
     */
    static final String[] PERMS = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    /** Opens the app with location on but its permission not (yet) granted. */
    static ActivityController<MenuMainActivity> openWithoutPermission() {
        // Denying the permissions before the app starts makes the menu ask for them. Location is
        // on, so only the permission is lacking.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        locationOn(4.60, -74.08);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu is built from the intent MainActivity starts.
        return Robolectric.buildActivity(MenuMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void permissionIsAskedAtStartAndUpdatesRunWhileInFront() {
        ActivityController<MenuMainActivity> c = openWithoutPermission();
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        assertEquals(MenuMainActivity.ACTIVE_GPS_RESULT, asked.requestCode);
        assertArrayEquals(PERMS, asked.requestedPermissions);
        // No updates run before the permission is granted.
        assertEquals(0, listeners());

        // The user grants them in the system dialog, which pauses the screen meanwhile.
        c.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // The permission result callback is invoked directly, with both permissions granted.
        c.get().onRequestPermissionsResult(asked.requestCode, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        c.resume();
        assertEquals(2, listeners()); // the menu's SimpleLocation and the questions tab's
        c.pause();
        // Pausing removes both listeners.
        assertEquals(0, listeners());
        c.resume();
        assertEquals(2, listeners());

        // Location turned off while in front: leaving still ends the updates begun on resume.
        locationOff();
        c.pause();
        assertEquals(0, listeners());
        locationOn(4.60, -74.08);
        c.resume();
        assertEquals(2, listeners());
    }

    @Test
    public void permissionGrantedLaterInTheSystemSettingsStartsTheUpdatesOnReturn() {
        ActivityController<MenuMainActivity> c = openWithoutPermission();
        c.pause().stop(); // denied in the dialog, then the user opens the system settings
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // Restart and resume alone start the updates, with no permission result callback.
        c.restart().resume();
        assertEquals(2, listeners());
        c.pause();
        assertEquals(0, listeners());
    }

    @Test
    public void weatherButtonOpensTheWeatherOfTheKnownPosition() throws Exception {
        signIn();
        locationOff();
        MenuMainActivity menu = openApp();
        // country_id is empty in every expected URL.
        String page = getString(R.string.local) + "consults/v1/weather?native_app=true&country_id=";
        // With location off and no position, the URL has no lat or lng, only the platform, email
        // and token.
        assertEquals(page + "&platform=android&user_email=" + EMAIL + "&user_token=" + token(), loadedUrl(tapWeather(menu)));

        locationOn(4.60, -74.08);
        String url = loadedUrl(tapWeather(menu));
        // lat and lng go between country_id and platform. 4.60 prints as 4.6.
        assertEquals(page + "&lat=4.6&lng=-74.08&platform=android&user_email=" + EMAIL + "&user_token=" + token(), url);
        String html = fetch(url);
        // The fetched page must show the coordinates and greet the signed-in user by name.
        assertTrue(html, html.contains("El clima en 4.6, -74.08") && html.contains("Hola, Ana Gómez"));
    }

    @Test
    public void shareSendsTheWeatherUrlWithoutTheToken() {
        signIn();
        locationOn(4.60, -74.08);
        WebViewActivity weather = tapWeather(openApp());
        weather.findViewById(R.id.rl_share).performClick();
        Intent share = shadowOf(weather).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the same URL, ending at user_email, so no user_token is shared.
        assertEquals(getString(R.string.local) + "consults/v1/weather?native_app=true&country_id=&lat=4.6&lng=-74.08&platform=android&user_email=" + EMAIL,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void testScreenShowsTheHeldPosition() {
        locationOn(4.60, -74.08);
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        screen.findViewById(R.id.textView).performClick();
        // Two toasts are shown; showedToast finds the latitude among them, and the longitude must
        // be the latest.
        assertTrue(ShadowToast.showedToast("Latitude: 4.6"));
        assertEquals("Longitude: -74.08", ShadowToast.getTextOfLatestToast());
    }

    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
