/*
 * Fetches one question from the server and, when the user is on the question detail screen, feeds
 * it into that screen. The constructor loads session data from the USER_DATA preferences and
 * records the question id. It then starts an asynchronous GET to the question endpoint with the
 * session email and token, giving the task a reference to this object. result_data parses the
 * response into a Question. Only when the activity is MenuMainActivity and its content frame holds
 * a DetailAskFragment does it set that fragment's question and call declare_fields.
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
import co.sysadex.agronetoapp.options.DetailAskFragment;
import co.sysadex.agronetoapp.options.ProfileFragment;
import co.sysadex.agronetoapp.options.SettingsFragment;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import org.json.JSONObject;

public class QuestionRequest {

    private static final String TOKEN_NULL = "";
    String tag = "UserRequest";
    SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public String session_token;
    public String session_email;
    public String session_user_id;
    public String session_username;
    public String session_json_user;
    public String session_json_plan;
    public String session_img_profile;
    boolean session_receive_notifications, session_confirmed, session_completed;

    public Activity context;
    Fragment fragment;

    public String user_id, question_id;
    public Question question;
    ProfileFragment profileFragment;

    public QuestionRequest(Activity activity, String user_id, String _question_id) {
        this.context = activity;

        this.settings = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);

        this.editor = settings.edit();
        this.session_token = settings.getString("TOKEN", TOKEN_NULL);
        this.session_email = settings.getString("EMAIL", "");
        this.session_user_id = settings.getString("USERID", "");
        this.session_username = settings.getString("USERNAME", "");
        // Unlike the other request classes in this package, this one also reads the CONFIRMED and
        // COMPLETED flags, which default to false when absent.
        this.session_confirmed = settings.getBoolean("CONFIRMED", false);
        this.session_completed = settings.getBoolean("COMPLETED", false);
        this.session_json_user = settings.getString("JSON_USER", "");
        this.session_json_plan = settings.getString("JSON_PLAN", "");
        this.session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);

        // A null user id falls back to the user id stored in the session.
        if (user_id == null) {
            this.user_id = session_user_id;
        } else {
            this.user_id = user_id;
        }


        // question_id stays null when no id is given; init_client puts it in the request's path.
        if (_question_id != null){
            this.question_id = _question_id;
        }

         APIRequest request = new APIRequest(APIRequest.QUESTION_REQUEST, RestClient.RequestMethod.GET);
        ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
        api_server.questionRequest = this;
        // question_id is assigned before this call, so its value is already set when init_client
        // runs.
        api_server.init_client();

        api_server.client.AddParam("user_email", session_email);
        api_server.client.AddParam("user_token", session_token);
        api_server.client.AddParam("platform", "android");
        api_server.client.AddParam("locale", "es");
        api_server.execute();
    }

    public void result_data(JSONObject result) {

        Log.i(tag, "question_request_result======>" + result.toString());

        // The parsed Question is kept on this object and is also what getQuestion returns.
        this.question = new Question(result);

        Log.i(tag, "user_request=class_name=====>"+context.getClass().getSimpleName());
        if (context.getClass().getSimpleName().equals("MenuMainActivity")){
            // With a null fragmentManager, no screen is updated and the question is only stored
            // here.
            if (((MenuMainActivity) context).fragmentManager != null) {
                Fragment f = ((MenuMainActivity) context).fragmentManager.findFragmentById(R.id.content_frame);
                // The type test looks at the fragment now in content_frame, while the update goes
                // to the activity's fragmentDetailQuestion field.
                if (f instanceof DetailAskFragment) {
                    DetailAskFragment daf = (DetailAskFragment) ((MenuMainActivity) context).fragmentDetailQuestion;
                    daf.question = this.question;
                    // declare_fields runs after the assignment above, so it works with the newly
                    // parsed question.
                    daf.declare_fields();

                }
                else if (f instanceof SettingsFragment){

                } else if (f instanceof ChatFragment){

                }
            }
        }
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }
}
