/*
 * Signs the user in either with email and password or through Facebook, and stores the resulting
 * session in the USER_DATA preferences that MenuMainActivity reads. Both paths build a POST
 * APIRequest and load its parameters, including the device token and country id kept in
 * preferences, into a ServerAPIAsyncTask that is given this activity before it executes.
 * after_login takes a server JSON reply, saves account and user fields, and opens the main menu,
 * while after_login_error shows a message. Facebook login results reach the registered callback
 * only because onActivityResult forwards them to the callback manager.
 */
package co.sysadex.agronetoapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.AnalyticsApplication;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionActivity extends AppCompatActivity{
    Button btn_signin;
    EditText ed_email, ed_password;
    LoginButton loginButton;
    Context context;
    TextView tv_forget_password;
    RelativeLayout rl_back;
    boolean session_confirmed;
    CallbackManager callbackManager;
    public SharedPreferences.Editor editor;
    SharedPreferences settings;
    /**
     * Session values read back from preferences after a login; session_email and
     * session_img_profile are also set from the Facebook profile.
     */
    String session_email, session_username, session_token, session_user_id, session_country_id, session_img_profile;
    private String device_token;
    private String tag ="LoginActivity";
    String fb_email = "";
    boolean session_receive_notifications;
    String fb_id ="";
    String fb_name ="";
    String fb_image="";
    MenuMainActivity menuMainActivity;
    private Tracker mTracker;

    private static final String TOKEN_NULL = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Runs before setContentView because the layout inflates the Facebook LoginButton, which
        // needs the SDK set up.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_session);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Login");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        settings= getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();
        // Read once here; it is an empty string when nothing is stored under tokenDevice.
        device_token = settings.getString("tokenDevice" ,"");
        session_country_id = settings.getString("COUNTRY_ID", "");

        // This second manager replaces the first; it is the one registered with the login button
        // and used in onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Email is requested because the profile step below stops the login when the reply has no
        // email.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i("LoginFB", "LoginComplete=");
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.i("TOKEN", "response=" + response.toString());
                        try {
                            // Facebook may withhold email even with the permission, or the request
                            // may fail and give no object; login stops here in either case.
                            if (object == null || object.isNull("email")) {
                                String no_data_fb = context.getResources().getString(R.string.no_data_fb);
                                Toast.makeText(context, no_data_fb, Toast.LENGTH_LONG).show();
                            } else {
                                Log.i("TOKEN", "object" + object.getString("email"));
                                fb_email = object.getString("email");
                                fb_name = object.getString("name");
                                session_email = fb_email;
                                fb_id = object.getString("id");
                                // Builds the profile picture address from the user id, so an id of
                                // 123 gives a path ending in /123/picture.
                                fb_image = "http://graph.facebook.com/" + fb_id + "/picture";
                                session_img_profile = fb_image;
                                // getString throws JSONException for a missing field such as
                                // first_name; the catch below then ends the login without
                                // committing or calling the backend.
                                editor.putString("FBNAME", object.getString("name"));
                                editor.putString("FBFIRSTNAME", object.getString("first_name"));
                                editor.putString("FBLASTNAME", object.getString("last_name"));
                                editor.putString("FBEMAIL", object.getString("email"));
                                editor.putString("FBIMAGE", fb_image);
                                editor.putString("FBID", object.getString("id"));
                                editor.commit();
                                // Both branches send the same FACEBOOK_LOGIN parameters; the else
                                // branch first reads tokenDevice from preferences again, so a
                                // token stored since onCreate is used.
                                if(!device_token.equals("") && device_token!=null) {
                                    APIRequest apiRequest = new APIRequest(APIRequest.FACEBOOK_LOGIN, RestClient.RequestMethod.POST);
                                    ServerAPIAsyncTask server = new ServerAPIAsyncTask(apiRequest);
                                    server.session_activity = SessionActivity.this;
                                    server.init_client();
                                    server.client.AddParam("email", fb_email);
                                    server.client.AddParam("fb_image", fb_image);
                                    server.client.AddParam("fb_id", fb_id);
                                    server.client.AddParam("name", fb_name);
                                    server.client.AddParam("device_token", device_token);
                                    server.client.AddParam("imei", device_token);
                                    server.client.AddParam("country_id", session_country_id);
                                    server.client.AddParam("locale", "es");
                                    server.execute();
                                }else{
                                    device_token=settings.getString("tokenDevice" ,"");
                                    Log.v("sessionActivity", "deviceTokenSessionActivityIntent2="+device_token);
                                    APIRequest apiRequest = new APIRequest(APIRequest.FACEBOOK_LOGIN, RestClient.RequestMethod.POST);
                                    ServerAPIAsyncTask server = new ServerAPIAsyncTask(apiRequest);
                                    server.session_activity = SessionActivity.this;
                                    server.init_client();
                                    server.client.AddParam("email", fb_email);
                                    server.client.AddParam("fb_image", fb_image);
                                    server.client.AddParam("fb_id", fb_id);
                                    server.client.AddParam("name", fb_name);
                                    server.client.AddParam("device_token", device_token);
                                    server.client.AddParam("imei", device_token);
                                    server.client.AddParam("country_id", session_country_id);
                                    server.client.AddParam("locale", "es");
                                    server.execute();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Only these fields are requested; email, name, id, first_name and last_name are
                // read from the reply above.
                parameters.putString("fields", "id,name,link, email, first_name, last_name");
                request.setParameters(parameters);
                request.executeAsync();
            }
            @Override
            public void onCancel() {
                Log.i("LoginFB", "LoginOnCancel=");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.i("LoginFB", "LoginOnError=");
            }
        });

        // A null country id leaves the screen through onBackPressed; initializeInputs below still
        // runs in that case.
        if(session_country_id == null){
            onBackPressed();
        }
        initializeInputs();
    }

    private void initializeInputs() {
        rl_back = (RelativeLayout)findViewById(R.id.rl_back);
        tv_forget_password = (TextView)findViewById(R.id.tv_forget_password);
        ed_email = (EditText)findViewById(R.id.ed_email);
        ed_password = (EditText)findViewById(R.id.ed_password);
        btn_signin = (Button)findViewById(R.id.btn_signin);
        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("click","clickRegister");
                validateInputs();
            }
        });

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tv_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Login")
                        .setAction("Tap")
                        .setLabel("Forgot password")
                        .build());
                // The page is opened in a browser at an address made from two string resources
                // joined together, local followed by url_forget_pass.
                String local = getResources().getString(R.string.local);
                String url_forget = getResources().getString(R.string.url_forget_pass);
                String url = local+url_forget;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    /**
     * Sends the typed email and password in a LOGIN POST, together with the device token read in
     * onCreate, the platform, the locale and the country id. The platform parameter is not part of
     * the Facebook request.
     */
    public void validateInputs() {

        String email = ed_email.getText().toString();
        String password = ed_password.getText().toString();

        Log.i("device_token", "device_token="+device_token);
        APIRequest apiRequest = new APIRequest(APIRequest.LOGIN, RestClient.RequestMethod.POST);
        ServerAPIAsyncTask server = new ServerAPIAsyncTask(apiRequest);
        server.session_activity = SessionActivity.this;
        server.init_client();
        server.client.AddParam("email", email);
        server.client.AddParam("password", password);
        server.client.AddParam("device_token", device_token);
        server.client.AddParam("imei", device_token);
        server.client.AddParam("platform","android");
        server.client.AddParam("locale","es");
        server.client.AddParam("country_id",session_country_id);
        server.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // data or its extras can be null, such as when a started activity is cancelled; the
        // Facebook callback is forwarded either way.
        Bundle bundle = data != null ? data.getExtras() : null;
        Log.e("result", "data="+bundle);
        // Facebook's login screen returns here; without this forwarding, the LoginButton callback
        // registered in onCreate would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles a server reply: the account part marks the purchase as valid, and the user part
     * stores the session and moves on to the main menu. A reply with neither key commits nothing
     * and leaves the user on this screen.
     */
    public void after_login(JSONObject result) {

        // The result carries the authentication token, so it is not logged.
        Log.i(tag, "afterLogin");

        try {

            // PURCHASE_VALID is set to true whether or not raw_time is present; these edits are
            // only written by the commit in the user branch below, since the editor holds them
            // until then.
            if(result.has("account")){
                JSONObject jsonAccount = result.getJSONObject("account");
                if(jsonAccount.has("raw_time")){
                    Log.e(tag, "afterLogin==with_raw_time");
                    editor.putString("PURCHASE_RAWTIME", jsonAccount.getString("raw_time"));
                    editor.putBoolean("PURCHASE_VALID",true);
                }else{
                    Log.e(tag, "afterLogin==without_raw_time");
                    editor.putBoolean("PURCHASE_VALID",true);
                }
            }

            if (result.has("user")) {
                JSONObject result_user = result.getJSONObject("user");
                // getString throws JSONException when id, email or authentication_token is
                // missing; the catch then skips the commit and the navigation, while name is
                // optional.
                editor.putString("USERID", result_user.getString("id"));
                if(result_user.has("name")) {
                    editor.putString("USERNAME", result_user.getString("name"));
                }
                editor.putString("EMAIL", result_user.getString("email"));
                editor.putString("TOKEN", result_user.getString("authentication_token"));
                // Every login resets these flags: notifications, information and loader are turned
                // on, and COMPLETED and CONFIRMED are turned off.
                editor.putBoolean("NOTIFICATIONS", true);
                editor.putBoolean("SHOWINFORMATION",true);
                editor.putBoolean("SHOWLOADER",true);
                editor.putBoolean("COMPLETED", false);
                editor.putBoolean("CONFIRMED", false);
                editor.putString("JSON_USER", result_user.toString());
                // commit writes synchronously, so the reads just below and MenuMainActivity's
                // onCreate see the new values.
                editor.commit();

                session_token = settings.getString("TOKEN", "");
                session_email = settings.getString("EMAIL", "");
                session_username = settings.getString("USERNAME", "");
                session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
                session_user_id = settings.getString("USERID", "");
                Intent intent = new Intent(this, MenuMainActivity.class);
                startActivity(intent);
                // finish removes the login screen, so Back from the menu does not return to it.
                finish();
             }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void after_login_error(String message) {
        // Shows the given message as a long Toast; the user stays on this screen and can try
        // again.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
