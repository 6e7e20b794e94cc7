/*
 * Hosts the main screen, where a bottom navigation bar swaps fragments into the content frame.
 * Location permission handling sets up a SimpleLocation whose updates run between onResume and
 * onPause. onCreate asks for location permissions first, reads the stored session from the
 * USER_DATA preferences that SessionActivity writes, and creates every fragment once. It then
 * wires the navigation, whose initial selection loads the questions list. Tabs that need a
 * logged-in user check sessionRequest and, without a session, start its login instead of
 * switching. Any fragment can be pushed with changeFragment.
 */
package co.sysadex.agronetoapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import co.sysadex.agronetoapp.objects.PublicityRequest;
import co.sysadex.agronetoapp.objects.SessionRequest;
import co.sysadex.agronetoapp.objects.User;
import co.sysadex.agronetoapp.options.AnswerFragment;
import co.sysadex.agronetoapp.options.AsksFragment;
import co.sysadex.agronetoapp.options.CategoriesFragment;
import co.sysadex.agronetoapp.options.ChatFragment;
import co.sysadex.agronetoapp.options.CommoditiesFragment;
import co.sysadex.agronetoapp.options.DetailAskFragment;
import co.sysadex.agronetoapp.options.DetailNoticeFragment;
import co.sysadex.agronetoapp.options.NoticesFragment;
import co.sysadex.agronetoapp.options.ProfileFragment;
import co.sysadex.agronetoapp.options.QuestionFragment;
import co.sysadex.agronetoapp.options.SettingsFragment;
import co.sysadex.agronetoapp.utils.AnalyticsApplication;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;

import im.delight.android.location.SimpleLocation;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MenuMainActivity extends AppCompatActivity {


    public Context context;
    String tag = "MenuMainActivity";
    GoogleApiClient mGoogleApiClient = null;

    Double val_lat = 0.0;
    Double val_lng = 0.0;

    /**
     * Created once in onCreate and reused, so returning to a tab shows the same fragment instance
     * again rather than a new one.
     */
    public Fragment fragmentAsks, fragmentQuestion, fragmentNotices, fragmentCommodities, fragmentProfile, fragmentDetailNotice, fragmentAnswer, fragmentDetailQuestion, fragmentSettings, fragmentCategories, fragmentChat;
    public FragmentManager fragmentManager;
    private static final String TOKEN_NULL = "";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * The session values are filled in onCreate from the USER_DATA preferences; each defaults to
     * an empty string when no login has been stored.
     */
    String session_email, session_username, session_token, session_user_id, device_token;
    String lat = "0";
    String lng = "0";
    String address_geolocation = "";
    String fb_email = "";
    String fb_id = "";
    public ImageView fabWeather;
    public Tracker mTracker;
    public SessionRequest sessionRequest;
    /**
     * Editor over the USER_DATA preferences, created once in onCreate from settings.
     */
    public SharedPreferences.Editor editor;
    public User user;
    SharedPreferences settings;
    public BottomNavigationView bottomNavigationView;
    public static final int REQUEST_CODE_RESOLUTION = 1;

    /**
     * Request code that ties the permission request in methodRequiresTwoPermission to its
     * AfterPermissionGranted annotation.
     */
    public static final int ACTIVE_GPS_RESULT = 1000;
    private SimpleLocation location;
    /**
     * hasPermissions needs every entry granted, so location work runs only when both coarse and
     * fine location are allowed.
     */
    public String[] perms = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        context = this;

        // Runs before the rest of setup; if permissions are missing it only launches the request,
        // and location stays null until they are granted.
        methodRequiresTwoPermission();

        sessionRequest = new SessionRequest(this,"");

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        settings = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        session_username = settings.getString("USERNAME", "");
        session_email = settings.getString("EMAIL", "");
        session_token = settings.getString("TOKEN", "");
        session_user_id = settings.getString("USERID", "");

        fabWeather = (ImageView) findViewById(R.id.fabWeather);
        fragmentManager = getSupportFragmentManager();
        fragmentAsks = new AsksFragment();
        fragmentQuestion = new QuestionFragment();
        fragmentNotices = new NoticesFragment();
        fragmentCommodities = new CommoditiesFragment();
        fragmentProfile = new ProfileFragment();
        fragmentDetailNotice = new DetailNoticeFragment();
        fragmentAnswer  = new AnswerFragment();
        fragmentDetailQuestion = new DetailAskFragment();
        fragmentSettings = new SettingsFragment();
        fragmentCategories = new CategoriesFragment();
        fragmentChat = new ChatFragment();

        initUI();

        // Shows the backend's ad, if it has one, once the menu opens.
        new PublicityRequest(this, null);
    }

    public void initUI() {

        bottomNavigationView =  (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // Each branch replaces the content frame and adds the change to the back stack, so Back
        // walks through earlier tabs. Returning true marks the tapped item as selected; returning
        // false leaves the previous item highlighted.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                switch (item.getItemId())
                {
                    case R.id.action_questions: {
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragmentAsks, "asks").addToBackStack("asks").commit();
                        return  true;
                    }
                    case R.id.action_question: {

                        // Asking a question needs a session; without one, login is started with a
                        // title for this action and the tab stays unselected.
                        if (sessionRequest.check()) {
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, fragmentQuestion, "question").addToBackStack("question").commit();
                            return  true;

                        } else {

                            sessionRequest.setTitle("Preguntar");
                            sessionRequest.login();
                            return  false;
                        }
                    }
                    case R.id.action_notices: {
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragmentNotices, "notices").addToBackStack("notices").commit();
                        return  true;
                    }
                    case R.id.action_commodities: {
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragmentCommodities, "commodities").addToBackStack("commodities").commit();
                        return  true;
                    }
                    case R.id.action_settings: {
                        // Settings also needs a session; without one, login is started with the
                        // profile title instead.
                        if (sessionRequest.check()) {
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, fragmentSettings, "settings").addToBackStack("profile").commit();
                            return  true;
                        } else {
                            sessionRequest.setTitle("Perfil");
                            sessionRequest.login();
                            return  false;
                        }
                    }
                }
                // Items not handled above are not selected.
                return false;
            }
        });
        // Selecting the item in code runs the listener above, which loads the asks fragment as the
        // first screen.
        bottomNavigationView.setSelectedItemId(R.id.action_questions);
    }
    public void changeFragment(Fragment targetFragment){
    // Unlike the tab switches, this always uses the tag "fragment" and a fade transition; the
    // change is still added to the back stack, so Back returns to the previous screen.
    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, targetFragment, "fragment").addToBackStack("fragment").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
}

    @Override
    protected void onResume() {
        super.onResume();

        // location is only created once permissions are granted; when they were granted from the
        // system settings while this screen was away, it is created here.
        if (EasyPermissions.hasPermissions(this, this.perms) && this.location == null) {
            this.location = new SimpleLocation(this);
        }
        // Updates only start when the device's location is switched on; otherwise nothing is
        // requested until the next resume.
        if (EasyPermissions.hasPermissions(this, this.perms) && this.location.hasLocationEnabled()) {
            this.location.beginUpdates();
        }
    }

    @Override
    protected void onPause() {
        // Stops the updates started in onResume, even if location was turned off meanwhile.
        if (EasyPermissions.hasPermissions(this, this.perms)) {
            this.location.endUpdates();
        }
        super.onPause();
    }

    /**
     * EasyPermissions calls this method again once every permission requested under
     * ACTIVE_GPS_RESULT is granted, through the forwarding in onRequestPermissionsResult. So one
     * method covers both the first check and the later grant.
     */
    @AfterPermissionGranted(ACTIVE_GPS_RESULT)
    private void methodRequiresTwoPermission() {

        if (EasyPermissions.hasPermissions(this, this.perms)) {
            this.location = new SimpleLocation(this);
            // With permission granted but location switched off, opens the system location
            // settings; onResume then starts updates when the user comes back with it enabled.
            if (!this.location.hasLocationEnabled()) {
                SimpleLocation.openSettings(this);
            }
            return;
        }
        // The message is the rationale shown to the user; the result arrives in
        // onRequestPermissionsResult with code ACTIVE_GPS_RESULT.
        EasyPermissions.requestPermissions(this, "Agroneto requiere tus permisos de ubicación para mostrar información del Clima", ACTIVE_GPS_RESULT, this.perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what lets it run the annotated method when the grant
        // succeeds.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
