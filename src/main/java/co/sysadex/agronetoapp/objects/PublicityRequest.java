/*
 * Fetches one ad from the server and shows it in a borderless dialog over the given activity. The
 * constructor first builds the dialog and finds its image and close views. It then reads the
 * session from the USER_DATA preferences and starts an asynchronous GET to the ad endpoint with
 * the session email and token; the task keeps a reference to this object. result_data parses the
 * response into an Ad, loads its image with Glide, shows the dialog and wires up its clicks.
 */
package co.sysadex.agronetoapp.objects;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

public class PublicityRequest {

    private static final String TOKEN_NULL = "";
    String tag = "PublicityRequest";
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
    public Context _context;
    Ad ad;
    Dialog dialog_ad;

    ImageView iv_ad;
    TextView tv_close;

    public PublicityRequest(Activity activity, String user_id) {
        this.context = activity;

        // The dialog and its views are created up front, so result_data only has to fill them and
        // show the dialog.
        dialog_ad = new Dialog(context);
        dialog_ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_ad.setContentView(R.layout.dialog_ad);
        // A transparent window background means only the layout's own content is drawn around the
        // ad.
        dialog_ad.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        iv_ad = (ImageView)dialog_ad.findViewById(R.id.iv_ad);
        tv_close = (TextView) dialog_ad.findViewById(R.id.tv_close);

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

        APIRequest request = new APIRequest(APIRequest.GET_AD, RestClient.RequestMethod.GET);
        ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
        api_server.publicityRequest = this;
        api_server.init_client();

        api_server.client.AddParam("user_email", session_email);
        api_server.client.AddParam("user_token", session_token);
        api_server.client.AddParam("platform", "android");
        api_server.client.AddParam("locale", "es");
        api_server.execute();
    }

    public void result_data(JSONObject result) {

        // Ad leaves image null when the response has no image key, and the check below relies on
        // that.
        ad = new Ad(result);
        // Without an image, or once the activity is closing, no dialog is shown and no listeners
        // are attached.
        if (ad.getImage() != null && !context.isFinishing()){
            // Glide loads the image asynchronously, so the dialog can appear before the picture
            // fills the view.
            Glide.with(context)
                    .load(ad.getImage())
                    .into(iv_ad);
            dialog_ad.show();
            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog_ad.isShowing()){
                        // The isShowing test means a tap on an already closed dialog does nothing.
                        dialog_ad.dismiss();
                    }
                }
            });
            iv_ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String url = ad.getLink_android();
                        if (!url.startsWith("http://") && !url.startsWith("https://")){
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        context.startActivity(i);

                    }catch (Exception e){
                        Log.e(tag, "exception_link===>"+e.toString() );
                    }
                }
            });
        }

        Log.i(tag, "ad_request=class_name=====>"+context.getClass().getSimpleName());
    }
}
