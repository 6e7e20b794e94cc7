/*
 * Registers a new account in one of two ways: from the email form, or from a Facebook login whose
 * profile is fetched from the Graph API. Either way the details go to the server through a
 * ServerAPIAsyncTask, which is given this activity as register_activity. The device token and
 * country id are read once in onCreate and sent with both kinds of request. after_register and
 * after_register_fb pass a server reply to store_session, which writes the user into the USER_DATA
 * preferences and replaces this screen with the main menu. The two error methods show a message
 * instead. Facebook results reach the callback only because onActivityResult forwards them to
 * callbackManager.
 */
package co.sysadex.agronetoapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up screen, SessionActivity's counterpart: email form (step 2) or Facebook (step 33). On
 * success the session is stored as after_login does and the main menu opens.
 */
public class RegisterActivity extends AppCompatActivity {
    Button btn_register;
    EditText ed_name, ed_email, ed_password;
    LoginButton loginButton;
    RelativeLayout rl_back;
    Context context;
    CallbackManager callbackManager;
    /**
     * Taken once in onCreate and reused by store_session; nothing it holds is saved until commit
     * is called.
     */
    public SharedPreferences.Editor editor;
    SharedPreferences settings;
    /**
     * Empty when no country has been stored yet, and sent to the server as that empty string.
     */
    String session_country_id;
    private String device_token;
    private String tag = "RegisterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The Facebook SDK is initialised by the Application before the LoginButton inflates.
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_register);

        // This is the same preferences file that ReportRequest, SessionRequest and UserRequest
        // read, so the token stored here is the one they see.
        settings = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();
        device_token = settings.getString("tokenDevice", "");
        session_country_id = settings.getString("COUNTRY_ID", "");

        loginButton = (LoginButton) findViewById(R.id.login_button);
        // The email permission is needed because the Graph callback below refuses to register
        // without an email.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The reply arrives later in onCompleted, after executeAsync at the end of
                // onSuccess.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // A null object or a missing email stops here: the user only sees a
                            // toast, and no server request is made.
                            if (object == null || object.isNull("email")) {
                                Toast.makeText(context, getString(R.string.no_data_fb), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // getString throws if id is missing; the catch below only logs it, so
                            // no request is sent.
                            String fb_id = object.getString("id");
                            APIRequest apiRequest = new APIRequest(APIRequest.FACEBOOK_REGISTER, RestClient.RequestMethod.POST);
                            ServerAPIAsyncTask server = new ServerAPIAsyncTask(apiRequest);
                            server.register_activity = RegisterActivity.this;
                            // Called before any AddParam, the same order every request in this
                            // document uses.
                            server.init_client();
                            server.client.AddParam("email", object.getString("email"));
                            // The picture address is built from the Facebook id rather than
                            // requested as a Graph field.
                            server.client.AddParam("fb_image", "http://graph.facebook.com/" + fb_id + "/picture");
                            server.client.AddParam("fb_id", fb_id);
                            // optString gives an empty string when name is absent, so a missing
                            // name does not stop the registration.
                            server.client.AddParam("name", object.optString("name"));
                            server.client.AddParam("device_token", device_token);
                            // The same device token is sent under both device_token and imei.
                            server.client.AddParam("imei", device_token);
                            server.client.AddParam("country_id", session_country_id);
                            server.client.AddParam("locale", "es");
                            server.execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // The Graph reply is limited to the three fields the callback reads.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancel and error are only logged, so the user gets no on-screen feedback.
                Log.i(tag, "RegisterFB=cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.i(tag, "RegisterFB=error " + exception.toString());
            }
        });

        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_email = (EditText) findViewById(R.id.ed_email);
        ed_password = (EditText) findViewById(R.id.ed_password);
        btn_register = (Button) findViewById(R.id.btn_register);

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow behaves like the system back button.
                onBackPressed();
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * Sends the form fields exactly as typed, including empty ones. Any check on them is left to
     * the server's reply. Unlike the Facebook path, this request also sends the platform.
     */
    public void register() {
        APIRequest apiRequest = new APIRequest(APIRequest.REGISTER, RestClient.RequestMethod.POST);
        ServerAPIAsyncTask server = new ServerAPIAsyncTask(apiRequest);
        server.register_activity = RegisterActivity.this;
        server.init_client();
        server.client.AddParam("name", ed_name.getText().toString());
        server.client.AddParam("email", ed_email.getText().toString());
        server.client.AddParam("password", ed_password.getText().toString());
        server.client.AddParam("device_token", device_token);
        server.client.AddParam("imei", device_token);
        server.client.AddParam("platform", "android");
        server.client.AddParam("locale", "es");
        server.client.AddParam("country_id", session_country_id);
        server.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the LoginButton's result never reaches the FacebookCallback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both sign-up paths store the session the same way.
     */
    public void after_register(JSONObject result) {
        store_session(result);
    }

    public void after_register_fb(JSONObject result) {
        store_session(result);
    }

    /**
     * The message is shown as a long toast and the screen stays open for another try.
     */
    public void after_register_error(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void after_register_fb_error(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the session exactly as SessionActivity.after_login does, then opens the main menu.
     */
    private void store_session(JSONObject result) {
        try {
            // A reply without a user is ignored: nothing is stored and the screen stays open.
            if (result.has("user")) {
                JSONObject result_user = result.getJSONObject("user");
                // If id, email or authentication_token is missing, getString throws, so commit and
                // navigation are both skipped.
                editor.putString("USERID", result_user.getString("id"));
                if (result_user.has("name")) {
                    editor.putString("USERNAME", result_user.getString("name"));
                }
                editor.putString("EMAIL", result_user.getString("email"));
                editor.putString("TOKEN", result_user.getString("authentication_token"));
                // COMPLETED and CONFIRMED start out false; UserRequest overwrites them when it
                // later fetches the session user.
                editor.putBoolean("NOTIFICATIONS", true);
                editor.putBoolean("SHOWINFORMATION", true);
                editor.putBoolean("SHOWLOADER", true);
                editor.putBoolean("COMPLETED", false);
                editor.putBoolean("CONFIRMED", false);
                editor.putString("JSON_USER", result_user.toString());
                // commit writes synchronously, so the menu started next already sees the new
                // token.
                editor.commit();

                startActivity(new Intent(this, MenuMainActivity.class));
                // finish removes this screen, so pressing back in the menu does not return to
                // sign-up.
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
