/*
 * Shows a weather page in a WebView for the current user. onCreate reads session values from the
 * "USER_DATA" preferences, parses the stored user JSON and asks for camera permission if it is
 * missing. It then builds url_to_compare from the R.string.local base, the country id, optional
 * coordinates and optional email and token. declareFields binds the title, the back and share
 * controls and the WebView, after which onCreate loads the URL, and onConfigurationChanged repeats
 * the binding on a fresh layout. onActivityResult hands a picked or captured file back to
 * mFilePathCallback.
 */
package co.sysadex.agronetoapp.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.objects.User;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {

    WebView webview;
    public SharedPreferences.Editor editor;
    SharedPreferences settings;
    String session_token, session_username, session_email;
    String session_user_id, session_lat, session_lng, session_country_id;
    boolean payment_ready = false;
    /**
     * url_to_compare is built once in onCreate and then reused by declareFields, the share button
     * and the "Pagar" button of modalPayment, so it must be set before declareFields runs.
     */
    public String ID_ORDER, url_to_compare;
    String session_json_user;
    String fb_email = "", fb_id = "";
    Context context;
    CountDownTimer waitTimer;
    String tag = "WebviewActivity";
    String referal_url;
    int periodicity = 0;
    private Tracker mTracker;
    private static final String TOKEN_NULL = "";
    boolean session_receive_notifications;
    boolean session_confirmed;
    boolean session_first_order;
    User user;
    TextView tv_title;
    ImageView iv_back;
    RelativeLayout rl_back, rl_share;
    /**
     * Only results with this request code and a pending mFilePathCallback are handled in
     * onActivityResult; every other result goes to the superclass.
     */
    int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Set while a file request is open and cleared in onActivityResult once it has been answered,
     * so a later result is not delivered to a callback that was already used.
     */
    ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Used as the answer when the file request ends with RESULT_OK but returns no Intent data.
     */
    String mCameraPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // The screen view is sent on every onCreate, so an activity that is recreated reports a
        // second view.
        mTracker.setScreenName("Pantalla~Clima");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Kept so that the share listener's anonymous class can build its error toast.
        context = this;
        setContentView(R.layout.activity_web_view);

        // The keys read below must match the ones used by whatever code writes this file.
        settings = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        // Missing keys give "" or false, which the URL logic below treats as having no coordinates
        // and no credentials.
        session_token = settings.getString("TOKEN", "");
        session_email = settings.getString("EMAIL", "");
        session_username = settings.getString("USERNAME", "");
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", "");
        session_country_id = settings.getString("COUNTRY_ID", "");

        session_lat = settings.getString("LAT", "");
        session_lng = settings.getString("LNG", "");
        session_json_user = settings.getString("JSON_USER", "");
        // When JSON_USER is absent the stored value is "", which JSONObject rejects with a
        // JSONException, so user stays null.
        try {
            user = new User(new JSONObject(session_json_user));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The permission request does not block: the page is built and loaded right away, whatever
        // the user answers.
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(this, permissions, 1);
        }


        final Resources res = getResources();
        String local = res.getString(R.string.local);
        // Coordinates are added only when both are present; with country 1, lat 4.6 and lng -74.1
        // the query becomes
        // "weather?native_app=true&country_id=1&lat=4.6&lng=-74.1&platform=android". An empty
        // country id still produces "country_id=" with no value.
        if (!session_lat.isEmpty() && !session_lng.isEmpty()) {
            url_to_compare = local + "consults/v1/weather?native_app=true&country_id=" + session_country_id + "&lat=" + session_lat + "&lng=" + session_lng + "&platform=android";
        } else {
            url_to_compare = local + "consults/v1/weather?native_app=true&country_id=" + session_country_id + "&platform=android";
        }

        // Credentials go last, so splitting on "&user_token=" keeps everything before the token
        // for logging and sharing. The email is encoded, so a "+" in it reaches the server as is.
        if (!session_email.isEmpty() && !session_token.isEmpty()) {
            url_to_compare = url_to_compare + "&user_email=" + Uri.encode(session_email, "@") + "&user_token=" + session_token;
        }
        // Log the URL without the user token
        Log.e(tag, "urlPayUActivity===>" + url_to_compare.split("&user_token=")[0]);
        // declareFields has to run before the next line because it is what assigns webview;
        // calling loadUrl earlier would hit a null field.
        declareFields();

        webview.loadUrl(url_to_compare);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_web_view);
        // The new layout gets its listeners and its WebView, which loads the page again.
        declareFields();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void declareFields() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title is fixed text, so it stays the same whatever page the WebView ends up on.
        tv_title.setText("El clima hoy");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splitting on the token marker gives the whole URL when no token was appended, so
                // the share text is never empty.
                String message = url_to_compare.split("&user_token=")[0];
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);

                // Shows an error if no app can handle the share
                try {
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException ex) {
                    String error_toast = WebViewActivity.this.context.getResources().getString(R.string.error_sharing);
                    Toast toast = Toast.makeText(WebViewActivity.this.context, error_toast, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        webview = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        // JavaScript is switched on for each new WebView, including the one created after a
        // configuration change.
        webSettings.setJavaScriptEnabled(true);

        // A freshly inflated WebView has no URL yet, so this loads the page both on first creation
        // and after onConfigurationChanged replaces the layout.
        if(webview.getUrl()==null){
            webview.loadUrl(url_to_compare);
        }
    }

    //MODAL ALERT DIALOG
    private void modalPayment() {
        // The dialog cannot be dismissed by tapping outside it: "Pagar" reloads url_to_compare in
        // the WebView, while "Cancelar" closes the dialog and then leaves through onBackPressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
        builder.setTitle("Información")
                .setMessage("Al dar click en Comprar te redireccionaremos a la pasarela de PayU, sino terminas este proceso de pago o si tu pago es rechazado tu orden de compra será anulada.")
                .setCancelable(false)
                .setPositiveButton("Pagar", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        webview.loadUrl(url_to_compare);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        onBackPressed();
                    }
                });
        builder.show();
    }

    private void modalConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
        // "Si" leaves the screen through onBackPressed, while "Cancelar" only closes the dialog
        // and keeps the page open.
        builder.setTitle("Confirmación")
                .setMessage("¿Estás seguro(a)? al no terminar el pago tu pedido será anulado!.")
                .setCancelable(false)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        onBackPressed();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    private void modalConfirmation2(String title, String message, final boolean uniq_response) {

    }

    // Para cargar imagen
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null callback means no file request is open, so a matching request code on its own is
        // not enough to handle the result.
        if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Stays null on cancel or when no URI can be found, and the callback is still given that
        // null so the page's file request is closed.
        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            // With no data Intent, a captured photo is assumed and its saved path is used; if that
            // path is null too, results stays null.
            if (data == null) {
                // If there is not data, then we may have taken a photo
                if (mCameraPhotoPath != null) {
                    results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                }
            } else {
                String dataString = data.getDataString();
                // A result whose data string is null also leaves results null rather than passing
                // an empty array.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        mFilePathCallback.onReceiveValue(results);
        mFilePathCallback = null;
        return;
    }
}
