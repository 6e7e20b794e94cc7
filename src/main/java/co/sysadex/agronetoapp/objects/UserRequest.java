/*
 * Fetches one user, defaulting to the session user, and routes the result to whichever screen is
 * showing. The constructor reads the session from USER_DATA and executes the GET at once.
 * result_data builds a User from the reply. If it is the session user, result_data refreshes
 * JSON_USER, CONFIRMED and COMPLETED. When the host is MenuMainActivity, it also hands the user to
 * the profile, settings or chat fragment in content_frame.
 */
package co.sysadex.agronetoapp.objects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.Log;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.options.ChatFragment;
import co.sysadex.agronetoapp.options.ProfileFragment;
import co.sysadex.agronetoapp.options.SettingsFragment;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import org.json.JSONObject;

/**
 * Fetches one user (the session user when user_id is null) and passes it to the profile,
 * settings or chat fragment on display; the request starts from the constructor.
 */
public class UserRequest {

    private static final String TOKEN_NULL = "";
    String tag = "UserRequest";
    SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public String session_token;
    public String session_email;
    public String session_user_id;

    public Activity context;

    public String user_id;
    public User user;

    /**
     * Passing null for user_id means the session user.
     */
    public UserRequest(Activity activity, String user_id) {
        this.context = activity;
        this.settings = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);

        this.editor = settings.edit();
        this.session_token = settings.getString("TOKEN", TOKEN_NULL);
        this.session_email = settings.getString("EMAIL", "");
        // Empty when no one is logged in; result_data relies on that empty value to skip the
        // session update.
        this.session_user_id = settings.getString("USERID", "");

        // The id goes into the URL, so it is always set.
        if (user_id == null) {
            this.user_id = session_user_id;
        } else {
            this.user_id = user_id;
        }

        // The session email and token go as request parameters, and an empty token is sent as is.
        APIRequest request = new APIRequest(APIRequest.PROFILE, RestClient.RequestMethod.GET);
        ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
        api_server.userRequest = this;
        api_server.init_client();

        api_server.client.AddParam("user_email", session_email);
        api_server.client.AddParam("user_token", session_token);
        api_server.client.AddParam("platform", "android");
        api_server.client.AddParam("locale", "es");
        api_server.execute();
    }

    /**
     * Call it with the user object itself as the reply. All of the reply's keys are parsed into
     * the User, so a reply without id leaves user.id null.
     */
    public void result_data(JSONObject result) {

        Log.i(tag, "user_request_result======>" + result.toString());

        this.user = new User(result);

        // An empty stored id never matches, so a fetch made while logged out leaves the stored
        // flags alone.
        boolean is_session_user = !session_user_id.equals("") && session_user_id.equals(String.valueOf(user.id));
        if (is_session_user) {
            // The login stores these as false; the fetched user has the live values.
            boolean completed = false;
            try {
                // A percent of "100" or "120" gives true and "85" gives false. A non-numeric value
                // such as "85.5" throws, is logged, and leaves completed false.
                completed = user.getPercent() != null && Integer.parseInt(user.getPercent()) >= 100;
            } catch (NumberFormatException e) {
                Log.e(tag, "percent===>" + user.getPercent());
            }
            // JSON_USER is replaced by the fetched object, which may carry more keys than the one
            // stored at sign-up.
            editor.putString("JSON_USER", result.toString());
            editor.putBoolean("CONFIRMED", user.confirmed);
            editor.putBoolean("COMPLETED", completed);
            editor.commit();
        }

        Log.i(tag, "user_request=class_name=====>" + context.getClass().getSimpleName());
        // The comparison is by simple class name, so any other host activity gets no UI update.
        if (context.getClass().getSimpleName().equals("MenuMainActivity")) {
            if (is_session_user) {
                ((MenuMainActivity) context).user = user;
            }
            // Only the fragment in content_frame at the moment the reply arrives receives the
            // user. If that fragment is none of these three, nothing on screen changes.
            if (((MenuMainActivity) context).fragmentManager != null) {
                Fragment f = ((MenuMainActivity) context).fragmentManager.findFragmentById(R.id.content_frame);
                if (f instanceof ProfileFragment) {
                    ProfileFragment pf = (ProfileFragment) f;
                    pf.user = user;
                    pf.initUI();
                    // For the profile, interests are requested only after the user has been
                    // assigned and the UI filled.
                    pf.callInterests();
                } else if (f instanceof SettingsFragment) {
                    SettingsFragment sf = (SettingsFragment) f;
                    sf.user = user;
                    sf.initUI();
                } else if (f instanceof ChatFragment) {
                    ChatFragment cf = (ChatFragment) f;
                    cf.user = user;
                    cf.initUI();
                }
            }
        }
    }
}
