/*
 * Loads the full list of interests from the server and marks the ones the user already has. The
 * constructor reads the stored session from the USER_DATA preferences. It then starts an
 * asynchronous GET to the interests endpoint with the session email and token, and gives the task
 * a reference back to this object. result_data turns a JSON array into Interest objects and flags
 * matches with my_interests through is_my. When the hosting activity is MenuMainActivity, it hands
 * the list to that activity's profile fragment.
 */
package co.sysadex.agronetoapp.objects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.options.ProfileFragment;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class InterestRequest {

    /**
     * Default used for TOKEN when no token is stored; the request then sends this value as
     * user_token.
     */
    private static final String TOKEN_NULL = "";
    String tag = "InterestRequest";
    SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public String session_token;
    public String session_email;
    public String session_user_id;
    public String session_username;
    public String session_json_user;
    public String session_json_plan;
    public String session_img_profile;
    boolean session_receive_notifications, session_confirmed;

    public Activity context;

    public String user_id;

    /**
     * Filled only by result_data, which appends without clearing, so a second call adds to the
     * earlier results.
     */
    public ArrayList<Interest> interests = new ArrayList<Interest>();
    /**
     * Replaced by the constructor argument, which may be null or empty; each case takes its own
     * branch in result_data.
     */
    public ArrayList<Interest> my_interests = new ArrayList<Interest>();

    public InterestRequest(Activity activity, String user_id, ArrayList<Interest> _my_interests) {
        Log.i(tag, "interests_constructor_param======>" + _my_interests.size());
        this.context = activity;
        this.settings = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);

        this.editor = settings.edit();

        this.session_token = settings.getString("TOKEN", TOKEN_NULL);
        this.session_email = settings.getString("EMAIL", "");
        this.session_user_id = settings.getString("USERID", "");
        this.session_username = settings.getString("USERNAME", "");
        this.session_json_user = settings.getString("JSON_USER", "");
        this.session_json_plan = settings.getString("JSON_PLAN", "");
        this.session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);

        // Without a user id argument, the session's user is used.
        if (user_id == null) {
            this.user_id = session_user_id;
        } else {
            this.user_id = user_id;
        }

        this.my_interests = _my_interests;

        APIRequest request = new APIRequest(APIRequest.INTERESTS, RestClient.RequestMethod.GET);
        ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
        // The task gets this object, then client is used only after init_client, and execute runs
        // last, once all four parameters have been added.
        api_server.interestRequest = this;
        api_server.init_client();

        api_server.client.AddParam("user_email", session_email);
        api_server.client.AddParam("user_token", session_token);
        api_server.client.AddParam("platform", "android");
        api_server.client.AddParam("locale", "es");
        api_server.execute();
    }

    /**
     * Each array element becomes an Interest; an element that fails to parse is skipped, and the
     * rest are still processed. Only the branch where my_interests is non-null and non-empty
     * checks entries with is_my; the other two branches add them unflagged. Example: with three
     * results and my_interests holding one interest whose id matches the second, the list gets
     * three entries and only the second has is_self set.
     */
    public void result_data(JSONArray result) {

        Log.i(tag, "interests_request======>" + result.toString());
        if (my_interests != null) {
            if (my_interests.size() > 0) {
                Log.i(tag, "validate my specialities======>" + my_interests.size());
                for (int i = 0; i < result.length(); i++) {
                    try {
                        Interest specialty = new Interest(result.getJSONObject(i));

                        if (is_my(specialty)) {
                            Log.i(tag, "validate my specialities==is self====>" + specialty.getId());
                            specialty.setIs_self(true);
                        }

                        interests.add(specialty);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.i(tag, "validate my specialities==0====>");
                for (int i = 0; i < result.length(); i++) {
                    try {
                        Interest specialty = new Interest(result.getJSONObject(i));
                        interests.add(specialty);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.i(tag, "validate my specialities==null====>");
            for (int i = 0; i < result.length(); i++) {
                try {
                    Interest specialty = new Interest(result.getJSONObject(i));
                    interests.add(specialty);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i(tag, "interests_request=class_name=====>"+context.getClass().getSimpleName());
        // Compares the simple class name rather than using instanceof, so a subclass of
        // MenuMainActivity would not match. The fragment receives this same list object, not a
        // copy.
        if (context.getClass().getSimpleName().equals("MenuMainActivity")){
            Log.i(tag, "interests_request=class_name=====>"+context.getLocalClassName());
            ProfileFragment profileFragment = (ProfileFragment) ((MenuMainActivity) context).fragmentProfile;
            profileFragment.interests = this.interests;

        }
    }

    /**
     * Scans my_interests in order and stops at the first id match; an empty list gives false. It
     * is only reached while my_interests is non-null and non-empty.
     */
    private boolean is_my(Interest specialty){
        boolean i_have = false;
        for (int i= 0; i < my_interests.size(); i++){
            if (specialty.getId() == my_interests.get(i).getId()){
                i_have = true;
                break;
            }
        }
        return i_have;
    }

}
