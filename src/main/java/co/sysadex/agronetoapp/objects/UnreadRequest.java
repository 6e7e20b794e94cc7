package co.sysadex.agronetoapp.objects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.options.AsksFragment;
import co.sysadex.agronetoapp.options.ChatFragment;
import co.sysadex.agronetoapp.options.CommoditiesFragment;
import co.sysadex.agronetoapp.options.ConversationsFragment;
import co.sysadex.agronetoapp.options.NoticesFragment;
import co.sysadex.agronetoapp.options.QuestionFragment;
import co.sysadex.agronetoapp.options.SettingsFragment;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the unread notification count and puts it in the badge of the screen on display; the
 * request starts from the constructor.
 */
public class UnreadRequest {

    private static final String TOKEN_NULL = "";
    String tag = "UnreadRequest";
    SharedPreferences settings;
    public String session_token;
    public String session_email;

    public Activity context;

    public int count = 0;

    public UnreadRequest(Activity activity, String user_id) {
        this.context = activity;
        this.settings = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);

        this.session_token = settings.getString("TOKEN", TOKEN_NULL);
        this.session_email = settings.getString("EMAIL", "");

        // Sent with or without a session: the server answers {"count":0} to a logged-out user.
        APIRequest request = new APIRequest(APIRequest.UNREAD_BY_USER, RestClient.RequestMethod.GET);
        ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
        api_server.unreadRequest = this;
        api_server.init_client();

        api_server.client.AddParam("user_email", session_email);
        api_server.client.AddParam("user_token", session_token);
        api_server.client.AddParam("platform", "android");
        api_server.client.AddParam("locale", "es");
        api_server.execute();
    }

    public void result_data(JSONObject result) {

        Log.i(tag, "unread_request_result======>" + result.toString());
        try {
            // A missing or non-integer count returns early without touching any badge. count then
            // keeps its previous value, 0 on a fresh instance.
            count = result.getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The match is by simple name, so only MenuMainActivity itself passes, not a subclass. The
        // casts below rely on this.
        if (context.getClass().getSimpleName().equals("MenuMainActivity")) {
            // fragmentManager may still be null, and then the result is dropped.
            if (((MenuMainActivity) context).fragmentManager != null) {
                // Only the fragment now in content_frame gets the count; any other screen keeps
                // the value it had.
                Fragment f = ((MenuMainActivity) context).fragmentManager.findFragmentById(R.id.content_frame);
                // SettingsFragment gets the whole reply instead of the count, and no badge is set
                // here.
                if (f instanceof SettingsFragment) {
                    ((SettingsFragment) f).after_unread_ok(result);
                } else if (f instanceof AsksFragment) {
                    ((AsksFragment) f).amount_noti_unread = count;
                    show_badge(((AsksFragment) f).tv_amount_noti);
                } else if (f instanceof NoticesFragment) {
                    ((NoticesFragment) f).amount_noti_unread = count;
                    show_badge(((NoticesFragment) f).tv_amount_noti);
                } else if (f instanceof CommoditiesFragment) {
                    ((CommoditiesFragment) f).amount_noti_unread = count;
                    show_badge(((CommoditiesFragment) f).tv_amount_noti);
                } else if (f instanceof QuestionFragment) {
                    ((QuestionFragment) f).amount_noti_unread = count;
                    show_badge(((QuestionFragment) f).tv_amount_noti);
                } else if (f instanceof ConversationsFragment) {
                    // ConversationsFragment never binds its tv_amount_noti; show_badge skips null.
                    ((ConversationsFragment) f).amount_noti_unread = count;
                    show_badge(((ConversationsFragment) f).tv_amount_noti);
                } else if (f instanceof ChatFragment) {
                    ((ChatFragment) f).amount_noti_unread = count;
                }
            }
        }
    }

    /**
     * A count of 0 or less hides the badge; for example, 3 shows "3".
     */
    private void show_badge(TextView tv_amount_noti) {
        if (tv_amount_noti == null) return;
        if (count > 0) {
            tv_amount_noti.setText(String.valueOf(count));
            tv_amount_noti.setVisibility(View.VISIBLE);
        } else {
            tv_amount_noti.setVisibility(View.GONE);
        }
    }
}
