/*
 * Reports one question to the server, signed with the stored email and token, and shows the
 * server's message when a reply arrives. The constructor does all the work: it reads the session
 * from USER_DATA, fills in the parameters and executes the task. Creating the object therefore
 * sends the report, and result_data is the only other entry point.
 */
package co.sysadex.agronetoapp.objects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a question through the feedback endpoint; the request starts from the constructor.
 */
public class ReportRequest {

    /**
     * A missing TOKEN reads as an empty string, and that empty string is what gets sent when no
     * one is logged in.
     */
    private static final String TOKEN_NULL = "";
    String tag = "ReportRequest";
    SharedPreferences settings;
    public String session_token;
    public String session_email;

    public Activity context;

    public String question_id;

    public ReportRequest(Activity activity, String user_id, String _question_id) {
        this.context = activity;
        this.settings = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);

        this.session_token = settings.getString("TOKEN", TOKEN_NULL);
        this.session_email = settings.getString("EMAIL", "");

        this.question_id = _question_id;

        APIRequest request = new APIRequest(APIRequest.REPORT_REQUEST, RestClient.RequestMethod.POST);
        ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
        // A back-reference to this object is handed to the task before it runs.
        api_server.reportRequest = this;
        api_server.init_client();

        api_server.client.AddParam("user_email", session_email);
        api_server.client.AddParam("user_token", session_token);
        api_server.client.AddParam("platform", "android");
        api_server.client.AddParam("locale", "es");
        // The URL carries no question id, so it goes in the params.
        api_server.client.AddParam("feedback[subject]", "Reporte de pregunta");
        // Subject and details are fixed text, and details ends with the id: question id 15 gives
        // "Pregunta 15".
        api_server.client.AddParam("feedback[details]", "Pregunta " + question_id);
        api_server.client.AddParam("question_id", question_id);
        api_server.execute();
    }

    /**
     * A reply without a message gives the user no feedback; it only appears in the log.
     */
    public void result_data(JSONObject result) {
        Log.i(tag, "report_request_result======>" + result.toString());
        if (result.has("message")) {
            try {
                Toast.makeText(context, result.getString("message"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
