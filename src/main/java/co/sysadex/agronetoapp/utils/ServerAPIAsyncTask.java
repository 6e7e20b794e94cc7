/*
 * Runs one server call per instance for the app's screens and adapters, off the UI thread, and
 * hands the parsed JSON back to whichever screen asked for it. The caller builds it with an
 * APIRequest, sets the public callback field that matches the request's step, calls init_client on
 * the UI thread and then execute. init_client picks the endpoint and the progress dialog from the
 * step. doInBackground sends either a RestClient request or, for the four upload steps, a
 * multipart POST, and returns a status/body pair or null. onPostExecute dispatches on the same
 * step, checks for status "200", and calls the matching *_ok hook or error(), which closes the
 * dialog and reports the failure.
 */
package co.sysadex.agronetoapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import co.sysadex.agronetoapp.MainActivity;
import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.RegisterActivity;
import co.sysadex.agronetoapp.SessionActivity;
import co.sysadex.agronetoapp.adapters.AdapterAnswers;
import co.sysadex.agronetoapp.adapters.AdapterAsks;
import co.sysadex.agronetoapp.adapters.AdapterCategories;
import co.sysadex.agronetoapp.adapters.AdapterChat;
import co.sysadex.agronetoapp.adapters.AdapterCommodities;
import co.sysadex.agronetoapp.adapters.AdapterConversations;
import co.sysadex.agronetoapp.adapters.AdapterNotices;
import co.sysadex.agronetoapp.adapters.AdapterNotifications;
import co.sysadex.agronetoapp.adapters.CityAdapter;
import co.sysadex.agronetoapp.objects.InterestRequest;
import co.sysadex.agronetoapp.objects.PublicityRequest;
import co.sysadex.agronetoapp.objects.QuestionRequest;
import co.sysadex.agronetoapp.objects.ReportRequest;
import co.sysadex.agronetoapp.objects.UnreadRequest;
import co.sysadex.agronetoapp.objects.UserRequest;
import co.sysadex.agronetoapp.options.AnswerFragment;
import co.sysadex.agronetoapp.options.ChatFragment;
import co.sysadex.agronetoapp.options.ContactFragment;
import co.sysadex.agronetoapp.options.DetailAskFragment;
import co.sysadex.agronetoapp.options.DetailCommodityFragment;
import co.sysadex.agronetoapp.options.NotificationsFragment;
import co.sysadex.agronetoapp.options.ProfileFragment;
import co.sysadex.agronetoapp.options.QuestionFragment;
import co.sysadex.agronetoapp.options.SettingsFragment;

import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para implementar las APIs rest usadas en la App
 */
public class ServerAPIAsyncTask extends AsyncTask<String, Integer, String[]> {

    /**
     * Log tag for some of the messages; many other log calls pass literal tags instead, so
     * searching logs by this tag alone misses them.
     */
    String tag = "ServerAPIAsyncTask";
    /**
     * Descriptor for the single call this task makes: its step selects the endpoint in init_client
     * and the handler block in onPostExecute, and its method is handed to client.Execute for the
     * non-multipart steps.
     */
    APIRequest thisAPIRequest;
    /**
     * Set by init_client only for RestClient steps; it stays null for the multipart steps and for
     * steps without a branch there, and onPostExecute and error() both test it for null before
     * use.
     */
    public RestClient client;
    /**
     * Built per step in init_client and shown there; it stays null for the steps that load
     * silently. It is closed either by error() or by the check at the end of onPostExecute.
     */
    ProgressDialog progressDialog;
    static String from_calling = null;
    /**
     * Failure text written by doInBackground when a request throws; onPostExecute shows it only
     * when the result is null and the device is not reported offline, otherwise it falls back to a
     * generic message.
     */
    public String control_response = null;
    /**
     * The four multipart fields are created together in init_client for the upload, profile, ask
     * and answer steps and used only in doInBackground; for every other step they stay null.
     */
    public HttpClient httpClient;
    public HttpContext localContext;
    public HttpPost httpPost;
    /**
     * Starts empty in init_client and is attached to httpPost only when doInBackground runs, so
     * form parts have to be added to this public entity between init_client and execute to be
     * sent.
     */
    public MultipartEntity entity;

    //fragments and activities used ti callbacks
    public SessionActivity session_activity;
    /**
     * The callback fields are public and filled in by the caller; each step reads only its own one
     * (or two, for the profile steps) in init_client and in its *_ok hook, so leaving that field
     * null ends in a NullPointerException there.
     */
    public RegisterActivity register_activity;
    public AdapterAsks adapterAsks;
    public AdapterNotices adapterNotices;
    public AnswerFragment answerFragment;
    public QuestionFragment questionFragment;
    public CityAdapter cityAdapter;
    public AdapterCommodities adapterCommodities;
    public DetailCommodityFragment detailCommodityFragment;
    public AdapterNotifications adapterNotifications;
    public ChatFragment chatFragment;
    public UnreadRequest unreadRequest;
    public AdapterChat adapterChat;
    public AdapterConversations adapterConversations;
    public DetailAskFragment detailAskFragment;
    public QuestionRequest questionRequest;
    public NotificationsFragment notificationsFragment;
    public PublicityRequest publicityRequest;
    public SettingsFragment settings_fragment;
    public ContactFragment contactFragment;
    public AdapterAnswers adapterAnswers;
    public ReportRequest reportRequest;
    public UserRequest userRequest;
    public InterestRequest interestRequest;
    public AdapterCategories adapterCategories;
    public ProfileFragment profileFragment;
    /**
     * Read only by the FACEBOOK_LOGIN_MAIN step, for the RestClient context and the dialog;
     * onPostExecute never forwards that step's result back to it.
     */
    public MainActivity main_activity;
    public MenuMainActivity menu_activity;

    /**
     * Only stores the request; no client, dialog or connection exists until init_client runs, so
     * that call has to come before execute.
     */
    public ServerAPIAsyncTask(APIRequest apiRequest) {
        this.thisAPIRequest = apiRequest;
    }

    /**
     * iniciamos el web client y habilitamos la barra de progress dialog si fuera necesario
     */
    public void init_client() {

        // Each step is tested in its own if, in sequence; a step with no block here leaves client,
        // progressDialog and the multipart fields unset, which doInBackground then reaches as a
        // failed request.
        if (thisAPIRequest.step == APIRequest.FACEBOOK_LOGIN) {
            // RestClient steps pass a path relative to the API with a .json suffix plus a Context,
            // which also serves as the owner of the progress dialog.
            this.client = new RestClient("account/v1/sessions/facebook_login.json", session_activity);
            this.progressDialog = MyCustomProgressDialog.ctor(session_activity);
        }
        // Same endpoint as the plain Facebook login but launched from main_activity; because
        // onPostExecute only forwards FACEBOOK_LOGIN, a success for this step just closes the
        // dialog.
        if (thisAPIRequest.step == APIRequest.FACEBOOK_LOGIN_MAIN) {
            this.client = new RestClient("account/v1/sessions/facebook_login.json", main_activity);
            this.progressDialog = MyCustomProgressDialog.ctor(main_activity);
        }
        // Facebook sign-up from the register screen posts to the same facebook_login endpoint; the
        // difference is only in which activity receives the result and errors.
        if (thisAPIRequest.step == APIRequest.FACEBOOK_REGISTER) {
            this.client = new RestClient("account/v1/sessions/facebook_login.json", register_activity);
            this.progressDialog = MyCustomProgressDialog.ctor(register_activity);
        }
        if (thisAPIRequest.step == APIRequest.LOAD_NOTIFICATIONS) {
            // The adapter's context is used both for the request and for the dialog, so the
            // adapter must already hold a live context when the task is set up.
            this.client = new RestClient("account/v1/notifications.json", adapterNotifications.context);
            this.progressDialog = MyCustomProgressDialog.ctor(adapterNotifications.context);
        }
        if (thisAPIRequest.step == APIRequest.LOGIN) {
            this.client = new RestClient("account/v1/sessions/login.json", session_activity);
            this.progressDialog = MyCustomProgressDialog.ctor(session_activity);
        }
        if (thisAPIRequest.step == APIRequest.REGISTER) {
            this.client = new RestClient("account/v1/sessions/register.json", register_activity);
            this.progressDialog = MyCustomProgressDialog.ctor(register_activity);
        }
        if (thisAPIRequest.step == APIRequest.QUESTIONS_ADAPTER) {
            Log.i(tag, "inside==>wsQuestions");
            // Loads the question list; the reply is expected to be a JSON array, which
            // onPostExecute passes to adapterAsks.
            this.client = new RestClient("consults/v1/questions.json", adapterAsks.context);
            this.progressDialog = MyCustomProgressDialog.ctor(adapterAsks.context);
        }
        if (thisAPIRequest.step == APIRequest.NOTICES_ADAPTER) {
            this.client = new RestClient("blog/v1/posts.json", adapterNotices.context);
            this.progressDialog = MyCustomProgressDialog.ctor(adapterNotices.context);
        }

        if (thisAPIRequest.step == APIRequest.COMMODITIES_ADAPTER) {
            this.client = new RestClient("market/v1/commodities.json", adapterCommodities.context);
            this.progressDialog = MyCustomProgressDialog.ctor(adapterCommodities.context);
        }
        if (thisAPIRequest.step == APIRequest.HISTORY_COMMODITY) {
            // The commodity id is read from a static field of DetailCommodityFragment, not from
            // the instance in detailCommodityFragment, so it must be set before this call; with id
            // 7 the path is market/v1/commodities/7.json. No dialog is created, so this loads
            // silently.
            this.client = new RestClient("market/v1/commodities/" + DetailCommodityFragment.commodity_id + ".json", detailCommodityFragment.context);
        }

        if (thisAPIRequest.step == APIRequest.LIKE_ASK) {
            // The path embeds the question id taken from the detail screen, e.g. id 12 gives
            // consults/v1/questions/12/voted.json.
            this.client = new RestClient("consults/v1/questions/" + detailAskFragment.question.getId() + "/voted.json", detailAskFragment.context);
            this.progressDialog = MyCustomProgressDialog.ctor(detailAskFragment.context);
        }
        if (thisAPIRequest.step == APIRequest.LIKE_ANSWER) {
            // Both ids come from adapterAnswers, so temp_answer must point at the answer being
            // voted before init_client runs; question 3 and answer 9 give
            // consults/v1/questions/3/answers/9/voted.json.
            this.client = new RestClient("consults/v1/questions/" + adapterAnswers.question.getId() + "/answers/" + adapterAnswers.temp_answer.getId() + "/voted.json", adapterAnswers.context);
            this.progressDialog = MyCustomProgressDialog.ctor(adapterAnswers.context);
        }
        if (thisAPIRequest.step == APIRequest.CONTACT_USER) {
            // Same contacts endpoint as CONVERSATIONS_ADAPTER; this step expects a JSON object
            // back, whereas the list step expects a JSON array.
            this.client = new RestClient("account/v1/contacts.json", chatFragment.context);
            this.progressDialog = MyCustomProgressDialog.ctor(chatFragment.context);
        }
        if (thisAPIRequest.step == APIRequest.SEARCH_CITIES_ADAPTER) {
            // No dialog is created for city search, so typing does not block the screen while
            // results load.
            this.client = new RestClient("account/v1/cities.json", cityAdapter.context);
        }
        if (thisAPIRequest.step == APIRequest.CONTACT_US) {
            // Contact-us and REPORT_REQUEST both post to the feedbacks endpoint and differ only in
            // the screen that receives the reply.
            this.client = new RestClient("account/v1/feedbacks.json", settings_fragment.context);
            this.progressDialog = MyCustomProgressDialog.ctor(settings_fragment.context);
        }
        if (thisAPIRequest.step == APIRequest.CONVERSATION_ADAPTER) {
            // Path built from adapterChat.user_id, e.g. user 5 gives account/v1/contacts/5.json;
            // the reply is parsed as a JSON array of messages.
            this.client = new RestClient("account/v1/contacts/" + adapterChat.user_id + ".json", adapterChat.context);
            this.progressDialog = MyCustomProgressDialog.ctor(adapterChat.context);
        }
        if (thisAPIRequest.step == APIRequest.CONVERSATIONS_ADAPTER) {
            this.client = new RestClient("account/v1/contacts.json", adapterConversations.context);
            this.progressDialog = MyCustomProgressDialog.ctor(adapterConversations.context);
        }
        if (thisAPIRequest.step == APIRequest.REPORT_REQUEST) {
            this.client = new RestClient("account/v1/feedbacks.json", reportRequest.context);
            this.progressDialog = MyCustomProgressDialog.ctor(reportRequest.context);
        }
        if (thisAPIRequest.step == APIRequest.QUESTION_REQUEST) {
            // Single question fetched by questionRequest.question_id, read at this moment, so
            // later changes to that field do not affect this request.
            this.client = new RestClient("consults/v1/questions/" + questionRequest.question_id + ".json", questionRequest.context);
            this.progressDialog = MyCustomProgressDialog.ctor(questionRequest.context);
        }
        if (thisAPIRequest.step == APIRequest.READ_NOTIFICATION) {
            // notification_id is read when init_client runs, so the adapter can move on to another
            // item without changing this request's path.
            this.client = new RestClient("account/v1/notifications/" + adapterNotifications.notification_id + "/read.json", adapterNotifications.context);
            this.progressDialog = MyCustomProgressDialog.ctor(adapterNotifications.context);
        }
        if (thisAPIRequest.step == APIRequest.READ_ALL_NOTIFICATIONS) {
            this.client = new RestClient("account/v1/notifications/read_all.json", notificationsFragment.context);
            this.progressDialog = MyCustomProgressDialog.ctor(notificationsFragment.context);
        }
        if (thisAPIRequest.step == APIRequest.UNREAD_BY_USER) {
            // Unread counters load without a dialog, like the ad, profile, interests, categories,
            // history and city steps below.
            this.client = new RestClient("account/v1/notifications/unread_by_user.json", unreadRequest.context);
        }
        if (thisAPIRequest.step == APIRequest.GET_AD) {
            this.client = new RestClient("ads.json", publicityRequest.context);
        }
        if (thisAPIRequest.step == APIRequest.CONFIRM_EMAIL) {
            // Confirmation request for the session user held by the settings fragment; the reply
            // is a JSON object passed to result_confirmir_email.
            this.client = new RestClient("account/v1/users/" + settings_fragment.session_user_id + "/confirm_email.json", settings_fragment.context);
            this.progressDialog = MyCustomProgressDialog.ctor(settings_fragment.context);
        }
        if (thisAPIRequest.step == APIRequest.PROFILE) {
            // Profile of userRequest.user_id, fetched silently and returned through
            // userRequest.result_data.
            this.client = new RestClient("account/v1/users/" + userRequest.user_id + ".json", userRequest.context);
        }
        if (thisAPIRequest.step == APIRequest.INTERESTS) {
            this.client = new RestClient("account/v1/interests.json", interestRequest.context);
        }
        if (thisAPIRequest.step == APIRequest.CATEGORIES_ADAPTER) {
            this.client = new RestClient("blog/v1/categories.json", adapterCategories.context);
        }
        // Upload steps skip RestClient and build an absolute URL from two string resources, so
        // R.string.local and R.string.api must already carry their own separators.
        if (thisAPIRequest.step == APIRequest.UPDATE_PHOTO) {
            Log.i("UPDATE_PROFILE", "UPDATE_PROFILE=USERID==>" + profileFragment.session_user_id);
            httpClient = new DefaultHttpClient();
            localContext = new BasicHttpContext();
            // With session_user_id 42 the URL is local + "account/" + api +
            // "users/42/upload_image.json".
            String url_request = profileFragment.context.getString(R.string.local) + "account/"+ profileFragment.context.getString(R.string.api)+ "users/" + profileFragment.session_user_id + "/upload_image.json";
            httpPost = new HttpPost(url_request);
            // BROWSER_COMPATIBLE is HttpMime's browser-style multipart mode; no parts are added
            // here.
            entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            this.progressDialog = MyCustomProgressDialog.ctor(profileFragment.context);
        }
        if (thisAPIRequest.step == APIRequest.UPDATE_PROFILE) {
            Log.i("UPDATE_PROFILE", "UPDATE_PROFILE=USERID==>" + profileFragment.session_user_id);
            httpClient = new DefaultHttpClient();
            localContext = new BasicHttpContext();
            // Same base as the photo upload but without the upload_image segment, e.g. user 42
            // gives local + "account/" + api + "users/42.json".
            String url_request = profileFragment.context.getString(R.string.local) + "account/"+ profileFragment.context.getString(R.string.api)+ "users/" + profileFragment.session_user_id + ".json";
            Log.i("UPDATE_PROFILE", "UPDATE_PROFILE=URL==>" + url_request);
            httpPost = new HttpPost(url_request);
            entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            this.progressDialog = MyCustomProgressDialog.ctor(profileFragment.context);
        }
        if (thisAPIRequest.step == APIRequest.ASK) {
            httpClient = new DefaultHttpClient();
            localContext = new BasicHttpContext();
            // Fragment.getString needs the fragment attached to an activity, so ASK and ANSWER
            // must be set up while their fragment is on screen.
            String url_request = questionFragment.getString(R.string.local) + "consults/v1/questions.json";
            httpPost = new HttpPost(url_request);
            entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            this.progressDialog = MyCustomProgressDialog.ctor(questionFragment.context);
        }
        if (thisAPIRequest.step == APIRequest.ANSWER) {

            httpClient = new DefaultHttpClient();
            localContext = new BasicHttpContext();
            // Question id is read from answerFragment.question directly; the answer is posted
            // under that question's answers.json path.
            String url_request = answerFragment.getString(R.string.local) + "consults/v1/questions/" + answerFragment.question.id + "/answers.json";
            httpPost = new HttpPost(url_request);
            entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            this.progressDialog = MyCustomProgressDialog.ctor(answerFragment.context);
        }
        // The dialog is shown here, on the caller's thread, before execute starts the background
        // work; calling init_client from a worker thread would break this.
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
    }

    /**
     * Runs on the worker thread and ignores params; all input comes from fields set before
     * execute. It returns {status, body} as strings, or null with control_response possibly set,
     * and onPostExecute treats the null as failure.
     */
    @Override
    protected String[] doInBackground(String... params) {

        // steps 25, 26, 6 and 15 send a multipart POST, the rest go through the RestClient
        if (thisAPIRequest.step == APIRequest.UPDATE_PHOTO || thisAPIRequest.step == APIRequest.UPDATE_PROFILE || thisAPIRequest.step == APIRequest.ASK || thisAPIRequest.step == APIRequest.ANSWER)
        {
            try {
                // The entity is attached only now, so whatever parts callers placed in it after
                // init_client are included in the POST.
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost, localContext);
                // The body is read as UTF-8 regardless of the charset the server declares.
                String responseStr = EntityUtils.toString(response.getEntity(),"UTF-8");
                Log.i("ServerAPIAsyncTask", "response: =" + responseStr);
                // Parsing acts only as a check: a body that is not a JSON object, such as "[]" or
                // an HTML error page, throws JSONException, the task returns null, and the user
                // sees the connection message.
                JSONObject aux = new JSONObject(String.valueOf(responseStr));
                Log.i("ServerAPIAsyncTask", "raw response: STATUS=" + response.getStatusLine().getStatusCode() + "--"+aux.toString());
                // The status code becomes a string so the multipart steps hand onPostExecute the
                // same {status, body} shape as RestClient, e.g. {"200", "{...}"}.
                return new String[]{String.valueOf(response.getStatusLine().getStatusCode()), responseStr};
            } catch (JSONException e) {
                try {
                    Log.e("ServerAPIAsyncTask", "ExceptionStepOne1: =" + e.toString());
                    e.printStackTrace();
                    // Stored for onPostExecute, which runs on the UI thread and is where the
                    // message is shown.
                    this.control_response = "Revisa tu conexión a internet!";
                } catch (Exception s) {
                    Log.e("ServerAPIAsyncTask", "ExceptionStepOne3: =" + s.toString());
                    error("Ha ocurrido un error inesperado");
                }
            } catch (Exception e) {
                try {
                    // Other failures, such as an IOException while sending, are only logged;
                    // control_response stays null, so onPostExecute shows the generic
                    // unexpected-error text.
                    Log.e("ServerAPIAsyncTask", "ExceptionStepOne2: =" + e.toString());
                } catch (Exception s) {
                    Log.e("ServerAPIAsyncTask", "ExceptionStepOne3: =" + s.toString());
                    error("Ha ocurrido un error inesperado");
                }
            }
        } else {
            try {
                // If init_client set no client for this step, this line throws
                // NullPointerException, which the catch below turns into the connection message.
                Log.i("ServerAPIAsyncTask", "url_request_params==>" + this.client.params.toString());
                // Execute returns the status code at index 0 and the body at index 1; every
                // handler in onPostExecute reads both positions.
                String[] raw_data = client.Execute(thisAPIRequest.method);
                // Diagnostics get an extra log line under their own tag so their raw replies can
                // be filtered separately.
                if (thisAPIRequest.step == APIRequest.DIAGNOSTICS) {
                    Log.i("ServerAPIAsyncTaskDiagnostic", "raw response: STATUS=" + raw_data[0] + " - RESULT="+raw_data[1] );
                }
                Log.i("ServerAPIAsyncTask", "raw response: STATUS=" + raw_data[0] + " - RESULT="+raw_data[1] );
                // Returned as is, even when the status is not 200; deciding what a non-200 reply
                // means is left to onPostExecute.
                return raw_data;
            } catch (JSONException e) {
                try {
                    // A JSONException from Execute is only printed, so control_response stays null
                    // and the user sees the generic message.
                    e.printStackTrace();
                } catch (Exception s) {
                    Log.e("errorApi", "errorInesperado=" + s.toString());
                    error("Ha ocurrido un error inesperado");
                }
            } catch (Exception e) {
                // Any other failure, including a null client, is reported to the user as a
                // connection problem.
                this.control_response = "Revisa tu conexión a internet!";
            }

        }
        // Reached only after a caught exception; null tells onPostExecute to show an error instead
        // of dispatching to a handler.
        return null;
    }

    /**
     * Runs on the UI thread. A null result is turned into one error message; otherwise the step
     * selects one block, which parses the body, requires status "200" and calls either its *_ok
     * hook or error(), and the dialog is closed at the end.
     */
    @Override
    protected void onPostExecute(String[] raw_result) {

        // Local copy used only by the grouped UNREAD test further down; the other blocks read
        // thisAPIRequest.step directly.
        int step = thisAPIRequest.step;
        if ( raw_result == null) {
            // multipart steps have no RestClient
            if (client != null && !client.isOnline()) {
                // Being offline takes priority over any stored message; multipart steps never
                // reach this check because their client is null.
                error("Revisa tu conexión a internet");
            } else {
                // With no stored message the generic text is used, e.g. an IOException on a
                // multipart upload leaves control_response null and ends here.
                if (this.control_response == null) {
                    error("Ha ocurrido un error inesperado");
                } else {
                    error(this.control_response);
                }
            }
        } else {
            //Method FbRegister ok
            if (thisAPIRequest.step == APIRequest.FACEBOOK_REGISTER) {
                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    return;
                }
                try {
                    Log.e("registerFB", "registerFB1");
                    // The body is parsed before the status is checked, so an error reply whose
                    // body is not JSON ends in the catch with the generic message instead of the
                    // server's own.
                    JSONObject result = new JSONObject(raw_result[1]);
                    // Status is compared as the exact text "200", so a reply with status "201"
                    // takes the error path even though HTTP counts it as success.
                    if (!raw_result[0].equals("200")) {
                        // An error body without a "message" key is reported with the generic
                        // message; error() closes the dialog either way.
                        if (result != null && result.has("message"))
                            error(result.getString("message"));
                        else
                            error("Ha ocurrido un error inesperado");
                        return;
                    }
                    Log.e("registerFB", "registerFB2");
                    // Success goes to register_activity.after_register_fb; the dialog is closed
                    // afterwards by the check at the end of onPostExecute.
                    fbregister_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                } catch (Exception e) {
                    error("Ha ocurrido un error inesperado");
                }
            }
            //Method fbLogin ok
            if (thisAPIRequest.step == APIRequest.FACEBOOK_LOGIN
                    || thisAPIRequest.step == APIRequest.FACEBOOK_LOGIN_MAIN) {
                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    return;
                }
                try {
                    JSONObject result = new JSONObject(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        // getString throws JSONException when the error body has no "message" key,
                        // so such replies fall through to the generic message.
                        error(result.getString("message"));
                        return;
                    }
                    // Only FACEBOOK_LOGIN forwards its result to session_activity; a
                    // FACEBOOK_LOGIN_MAIN success just closes the dialog.
                    if (thisAPIRequest.step == APIRequest.FACEBOOK_LOGIN)
                        fblogin_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                } catch (Exception e) {
                    error("Ha ocurrido un error inesperado");
                }
            }
            //Method Login ok
            if (thisAPIRequest.step == APIRequest.LOGIN) {
                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    return;
                }
                try {
                    if (!(raw_result instanceof String[])) {
                        error("El servidor no se encuentra disponible");
                        return;
                    }

                    // Body first, status second, as in the other handlers; a JSON error body
                    // without "message" reaches the catch through getString.
                    JSONObject result = new JSONObject(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error(result.getString("message"));
                        return;
                    }
                    // A plain login and a Facebook login end in the same
                    // session_activity.after_login callback.
                    login_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                } catch (Exception e) {
                    error("Ha ocurrido un error inesperado");
                }
            }
            //Method Register ok
            if (thisAPIRequest.step == APIRequest.REGISTER) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    return;
                }
                try {
                    // Register errors without a "message" key get the form-check text instead of
                    // the generic one, which suits a 4xx reply caused by bad form fields.
                    JSONObject result = new JSONObject(raw_result[1]);
                    Log.e("errorApi", "errorInesperadoRawResult=" + raw_result[0].toString());
                    Log.e("errorApi", "errorInesperadoResult_1=" + raw_result[1].toString());
                    Log.e("errorApi", "errorInesperadoResult=" + result.toString());
                    if (!raw_result[0].equals("200")) {
                        if (result.has("message")) {
                            error(result.getString("message"));
                        } else {
                            error("Revisa los campos en el formulario");
                        }
                        return;
                    }
                    Log.i("errorApi", "respuesta==200--NoError--");
                    // Hands the parsed object to register_activity.after_register; only a "200"
                    // status reaches this call.
                    register_ok(result);
                } catch (JSONException e) {
                    Log.e("errorApi", "errorInesperadoResult_11=" + e.toString());
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                } catch (Exception e) {
                    Log.e("errorApi", "errorInesperadoResult_22=" + e.toString());
                    error("Ha ocurrido un error inesperado");
                }
            }
            //Method contact us ok
            if (thisAPIRequest.step == APIRequest.CONTACT_US) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    return;
                }
                try {
                    // Contact-us follows the register pattern: non-200 shows the server message or
                    // the form-check text.
                    JSONObject result = new JSONObject(raw_result[1]);
                    Log.e("errorApi", "errorInesperadoRawResult=" + raw_result[0].toString());
                    Log.e("errorApi", "errorInesperadoResult_1=" + raw_result[1].toString());
                    Log.e("errorApi", "errorInesperadoResult=" + result.toString());
                    if (!raw_result[0].equals("200")) {
                        if (result.has("message")) {
                            error(result.getString("message"));
                        } else {
                            error("Revisa los campos en el formulario");
                        }
                        return;
                    }
                    Log.i("errorApi", "respuesta==200--NoError--");
                    // Passes the reply to settings_fragment.after_contact_us_ok, the same fragment
                    // that supplied the context in init_client.
                    contact_us_ok(result);
                } catch (JSONException e) {
                    Log.e("errorApi", "errorInesperadoResult_11=" + e.toString());
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                } catch (Exception e) {
                    Log.e("errorApi", "errorInesperadoResult_22=" + e.toString());
                    error("Ha ocurrido un error inesperado");
                }
            }
            //Method Report question ok
            if (thisAPIRequest.step == APIRequest.REPORT_REQUEST) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    return;
                }
                try {
                    // Reports share the feedbacks endpoint with contact-us, and the reply goes to
                    // reportRequest.result_data.
                    JSONObject result = new JSONObject(raw_result[1]);
                    Log.e("errorApi", "errorInesperadoRawResult=" + raw_result[0].toString());
                    Log.e("errorApi", "errorInesperadoResult_1=" + raw_result[1].toString());
                    Log.e("errorApi", "errorInesperadoResult=" + result.toString());
                    if (!raw_result[0].equals("200")) {
                        if (result.has("message")) {
                            error(result.getString("message"));
                        } else {
                            error("Revisa los campos en el formulario");
                        }
                        return;
                    }
                    Log.i("errorApi", "respuesta==200--NoError--");
                    report_ok(result);
                } catch (JSONException e) {
                    Log.e("errorApi", "errorInesperadoResult_11=" + e.toString());
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                } catch (Exception e) {
                    Log.e("errorApi", "errorInesperadoResult_22=" + e.toString());
                    error("Ha ocurrido un error inesperado");
                }
            }
            //Method LOAD_QUESTIONS
            if (thisAPIRequest.step == APIRequest.QUESTIONS_ADAPTER) {
                Log.i(tag, "inside==>response1Questions");

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_MEDICINES=");
                    return;
                }
                try {
                    // Parsed as an array before the status check, so an error reply with an object
                    // body throws JSONException and shows the generic message, not "No se
                    // encontraron resultados".
                    JSONArray result = new JSONArray(raw_result[1]);
                    Log.i(tag, "inside==>response2Questions");
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    // Hands the array to adapterAsks.setData; no field of the task is touched
                    // after that apart from the dialog.
                    questions_adapter_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_MEDICINES=" + e.getMessage());
                }
            }

            //Method LOAD_NEWS
            if (thisAPIRequest.step == APIRequest.NOTICES_ADAPTER) {
                Log.i(tag, "inside==>response1Questions");

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_MEDICINES=");
                    return;
                }
                try {
                    // News posts use the same array pattern as the questions list and reach
                    // adapterNotices.setData.
                    JSONArray result = new JSONArray(raw_result[1]);
                    Log.i(tag, "inside==>response2Questions");
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    notices_adapter_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();

                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_MEDICINES=" + e.getMessage());
                }
            }

            //Method LOAD_NOTIFICATIONS
            if (thisAPIRequest.step == APIRequest.LOAD_NOTIFICATIONS) {

                if (raw_result == null) {
                    Log.i("ServerAPIAsyncTask", "errorEnRawResult==");
                    error("Ha ocurrido un error inesperado");
                    return;
                }

                try {
                    // Logs the whole result pair, status and body, for debugging the notifications
                    // reply.
                    Log.i("ServerAPIAsyncTask", "response_load_tips==" + Arrays.toString(raw_result));
                    Log.i("ServerAPIAsyncTask", "response_load_tipsContent==" + raw_result[1]);
                    JSONArray result = new JSONArray(raw_result[1]);
                    // Status is parsed as an integer here; a non-numeric status throws
                    // NumberFormatException, which the generic catch below turns into the
                    // unexpected-error message.
                    if (Integer.valueOf(raw_result[0]) != 200) {
                        Log.i("ServerAPIAsyncTask", "response_load_tips-NotResults****code_raw_result[0]==" + raw_result[0]);
                        error("No se encontraron resultados");
                        return;
                    }
                    notifications_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("ServerAPIAsyncTask", "JSONException1-TIPS==" + e.getMessage());
                    error("Ha ocurrido un error inesperado");
                } catch (Exception e) {
                    Log.i("ServerAPIAsyncTask", "JSONException2-TIPS==" + e.getMessage());
                    error("Ha ocurrido un error inesperado");
                }
            }

            //Method LOAD_COMMODITIES
            if (thisAPIRequest.step == APIRequest.COMMODITIES_ADAPTER) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_MEDICINES=");
                    return;
                }
                try {
                    // Commodity list parsed as an array; the reply goes to
                    // adapterCommodities.setData.
                    JSONArray result = new JSONArray(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    commodities_adapter_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                }
            }
            //Method LOAD_HISTORY_COMMODITIES
            if (thisAPIRequest.step == APIRequest.HISTORY_COMMODITY) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_MEDICINES=");
                    return;
                }
                try {
                    // History replies are a single object, unlike the commodity list, and go to
                    // detailCommodityFragment.after_load_history.
                    JSONObject result = new JSONObject(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    history_commodity_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                } catch (Exception e) {

                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException2=LOAD_HISTORY_COMMODITIES=" + e.getMessage());
                }
            }

            //Method LIKE_QUESTION
            if (thisAPIRequest.step == APIRequest.LIKE_ASK) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_MEDICINES=");
                    return;
                }
                try {
                    // Vote replies are objects; non-200 shows the server's "message" or the
                    // form-check text.
                    JSONObject result = new JSONObject(raw_result[1]);
                    Log.e("errorApi", "errorInesperadoRawResult=" + raw_result[0].toString());
                    Log.e("errorApi", "errorInesperadoResult_1=" + raw_result[1].toString());
                    Log.e("errorApi", "errorInesperadoResult=" + result.toString());
                    if (!raw_result[0].equals("200")) {
                        if (result.has("message")) {
                            error(result.getString("message"));
                        } else {
                            error("Revisa los campos en el formulario");
                        }
                        return;
                    }
                    Log.i("errorApi", "respuesta==200--NoError--");
                    // detailAskFragment.resultLike receives the body of the vote reply.
                    like_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                }
            }

            //Method LIKE_ANSWER
            if (thisAPIRequest.step == APIRequest.LIKE_ANSWER) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_MEDICINES=");
                    return;
                }
                try {
                    // Answer votes follow the same pattern as question votes but report back to
                    // adapterAnswers, the adapter that supplied both ids.
                    JSONObject result = new JSONObject(raw_result[1]);
                    Log.e("errorApi", "errorInesperadoRawResult=" + raw_result[0].toString());
                    Log.e("errorApi", "errorInesperadoResult_1=" + raw_result[1].toString());
                    Log.e("errorApi", "errorInesperadoResult=" + result.toString());
                    if (!raw_result[0].equals("200")) {
                        if (result.has("message")) {
                            error(result.getString("message"));
                        } else {
                            error("Revisa los campos en el formulario");
                        }
                        return;
                    }
                    Log.i("errorApi", "respuesta==200--NoError--");
                    like_answer_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                }
            }

            //Method LOAD_CONTACTS
            if (thisAPIRequest.step == APIRequest.CONTACT_USER) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_MEDICINES=");
                    return;
                }
                try {
                    // Parsed as an object for the contact step, whereas the same endpoint is
                    // parsed as an array under CONVERSATIONS_ADAPTER.
                    JSONObject result = new JSONObject(raw_result[1]);
                    Log.e("errorApi", "errorInesperadoRawResult=" + raw_result[0].toString());
                    Log.e("errorApi", "errorInesperadoResult_1=" + raw_result[1].toString());
                    Log.e("errorApi", "errorInesperadoResult=" + result.toString());
                    if (!raw_result[0].equals("200")) {
                        if (result.has("message")) {
                            error(result.getString("message"));
                        } else {
                            error("Revisa los campos en el formulario");
                        }
                        return;
                    }
                    Log.i("errorApi", "respuesta==200--NoError--");
                    // chatFragment.contact_user_result gets the object only on status "200".
                    contact_user_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                }
            }

            //Method STEP_ONE_PAYMENT_ADULTS
            if (thisAPIRequest.step == APIRequest.PAYU_CHECK_STATUS_ADULTS) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    return;
                }
                try {
                    // init_client has no branch for this step, so client and dialog are whatever
                    // the caller assigned through the public fields before execute.
                    JSONObject result = new JSONObject(raw_result[1]);
                    Log.e("errorApi", "errorInesperadoRawResult=" + raw_result[0].toString());
                    Log.e("errorApi", "errorInesperadoResult_1=" + raw_result[1].toString());
                    Log.e("errorApi", "errorInesperadoResult=" + result.toString());
                    if (!raw_result[0].equals("200")) {
                        if (result.has("message")) {
                            error(result.getString("message"));
                        } else {
                            error("Revisa los campos en el formulario");
                        }
                        return;
                    }
                    Log.i("errorApi", "respuesta==200--NoError--");
                    // The hook has an empty body here, so a success only closes the dialog unless
                    // a subclass overrides it.
                    payment_check_status_adults_ok(result);
                } catch (JSONException e) {
                    Log.e("errorApi", "errorInesperadoResult_11=" + e.toString());
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                } catch (Exception e) {
                    Log.e("errorApi", "errorInesperadoResult_22=" + e.toString());
                    error("Ha ocurrido un error inesperado");
                }
            }

            //Method STEP_ONE_PAYMENT_CHILDREM
            if (thisAPIRequest.step == APIRequest.PAYU_CHECK_STATUS_CHILDREM) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    return;
                }
                try {
                    JSONObject result = new JSONObject(raw_result[1]);
                    Log.e("errorApi", "errorInesperadoRawResult=" + raw_result[0].toString());
                    Log.e("errorApi", "errorInesperadoResult_1=" + raw_result[1].toString());
                    Log.e("errorApi", "errorInesperadoResult=" + result.toString());
                    if (!raw_result[0].equals("200")) {
                        if (result.has("message")) {
                            error(result.getString("message"));
                        } else {
                            error("Revisa los campos en el formulario");
                        }
                        return;
                    }
                    Log.i("errorApi", "respuesta==200--NoError--");
                    // Same handling as the adults step, ending in an empty hook.
                    payment_check_status_childrem_ok(result);
                } catch (JSONException e) {
                    Log.e("errorApi", "errorInesperadoResult_11=" + e.toString());
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                } catch (Exception e) {
                    Log.e("errorApi", "errorInesperadoResult_22=" + e.toString());
                    error("Ha ocurrido un error inesperado");
                }
            }

            //Step 21: only validates the response, no callback
            if (thisAPIRequest.step == APIRequest.NOTIFICATION_VIEWED) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    return;
                }
                try {
                    // Non-200 replies still go through error(), so the dialog is closed and the
                    // message is routed like any other step's error.
                    JSONObject result = new JSONObject(raw_result[1]);
                    Log.e("errorApi", "errorInesperadoRawResult=" + raw_result[0].toString());
                    Log.e("errorApi", "errorInesperadoResult_1=" + raw_result[1].toString());
                    Log.e("errorApi", "errorInesperadoResult=" + result.toString());
                    if (!raw_result[0].equals("200")) {
                        if (result.has("message")) {
                            error(result.getString("message"));
                        } else {
                            error("Revisa los campos en el formulario");
                        }
                        return;
                    }
                    Log.i("errorApi", "respuesta==200--NoError--");
                } catch (JSONException e) {
                    Log.e("errorApi", "errorInesperadoResult_11=" + e.toString());
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                } catch (Exception e) {
                    Log.e("errorApi", "errorInesperadoResult_22=" + e.toString());
                    error("Ha ocurrido un error inesperado");
                }
            }

            //Method Other UnreadNotificationsActivities
            if (step == APIRequest.UNREAD
                    || step == APIRequest.UNREAD_FAVORITES
                    || step == APIRequest.UNREAD_CHILDREN
                    || step == APIRequest.UNREAD_HISTORY
                    || step == APIRequest.UNREAD_SETTING) {
                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    return;
                }
                try {
                    // One validation is shared by the five UNREAD steps, then the step picks its
                    // hook; all five hooks are empty here.
                    JSONObject result = new JSONObject(raw_result[1]);
                    Log.e("errorApiUnread", "errorInesperadoRawResult=" + raw_result[0].toString());
                    Log.e("errorApiUnread", "errorInesperadoResult_1=" + raw_result[1].toString());
                    Log.e("errorApiUnread", "errorInesperadoResult=" + result.toString());
                    if (!raw_result[0].equals("200")) {
                        if (result.has("message")) {
                            error(result.getString("message"));
                        } else {
                            error("Revisa los campos en el formulario");
                        }
                        return;
                    }
                    Log.i("errorApi", "respuesta==200--NoError--");
                    //unread status ok
                    if (thisAPIRequest.step == APIRequest.UNREAD) {
                        unread_status_ok(result);
                    }
                    if (thisAPIRequest.step == APIRequest.UNREAD_CHILDREN) {
                        unread_children_status_ok(result);
                    }
                    if (thisAPIRequest.step == APIRequest.UNREAD_HISTORY) {
                        unread_history_status_ok(result);
                    }
                    if (thisAPIRequest.step == APIRequest.UNREAD_FAVORITES) {
                        unread_favorites_status_ok(result);
                    }
                    if (thisAPIRequest.step == APIRequest.UNREAD_SETTING) {
                        unread_settings_status_ok(result);
                    }
                } catch (JSONException e) {
                    Log.e("errorApi", "errorInesperadoResult_11=" + e.toString());
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                } catch (Exception e) {
                    Log.e("errorApi", "errorInesperadoResult_22=" + e.toString());
                    error("Ha ocurrido un error inesperado");
                }
            }

            //Method STEP_ONE_DIAGNOSTICS_COMMODITIES
            if (thisAPIRequest.step == APIRequest.DIAGNOSTICS) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.e("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_DIAGNOSTICS=");
                    return;
                }
                try {
                    // Diagnostics expect an array; since error() shows a Toast for this step, the
                    // user sees each failure message.
                    JSONArray result = new JSONArray(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    diagnostics_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                }
            }

            //Method LOAD_PROFILE
            if (thisAPIRequest.step == APIRequest.PROFILE) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    return;
                }
                try {
                        // Profile reply parsed as an object and handed to userRequest.result_data.
                        JSONObject result = new JSONObject(raw_result[1]);
                        if (!raw_result[0].equals("200")) {
                            error("No se encontraron resultados");
                            return;
                        }
                        profile_ok(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error("Ha ocurrido un error inesperado");
                        Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                    }
            }

            //Method UPDATE_PHOTO
            if (thisAPIRequest.step == APIRequest.UPDATE_PHOTO) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    return;
                }
                try {
                        // The status string for this step comes from the multipart path in
                        // doInBackground, not from RestClient.
                        JSONObject result = new JSONObject(raw_result[1]);
                        if (!raw_result[0].equals("200")) {
                            error("No se encontraron resultados");
                            return;
                        }
                        update_photo_ok(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error("Ha ocurrido un error inesperado");
                        Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                    }
            }

            //Method CREATE_QUESTION
            if (thisAPIRequest.step == APIRequest.ASK) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    return;
                }
                try {
                        // A created question is returned as an object; a non-200 reply shows "No
                        // se encontraron resultados" rather than the server message.
                        JSONObject result = new JSONObject(raw_result[1]);
                        if (!raw_result[0].equals("200")) {
                            error("No se encontraron resultados");
                            return;
                        }
                        ask_ok(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error("Ha ocurrido un error inesperado");
                        Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                    }
            }

            //Method CREATE_ANSWER
            if (thisAPIRequest.step == APIRequest.ANSWER) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    return;
                }
                try {
                    // Answer creation is handled like question creation and ends in
                    // answerFragment.setResult.
                    JSONObject result = new JSONObject(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    answer_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                }
            }

            //Method  LOAD_INTERESTS
            if (thisAPIRequest.step == APIRequest.INTERESTS) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.e("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_DIAGNOSTICS=");
                    return;
                }
                try {
                    // Interests arrive as an array and go to interestRequest.result_data.
                    JSONArray result = new JSONArray(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    interests_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                }
            }

            //Method UPDATE_PROFILE
            if (thisAPIRequest.step == APIRequest.UPDATE_PROFILE) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.e("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_DIAGNOSTICS=");
                    return;
                }
                try {
                    // Profile update replies come from the multipart POST; status "200" is needed
                    // before profileFragment.result_update_profile runs.
                    JSONObject result = new JSONObject(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    update_profile_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                }
            }

            //Method confirm email
            if (thisAPIRequest.step == APIRequest.CONFIRM_EMAIL) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.e("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_DIAGNOSTICS=");
                    return;
                }
                try {
                    // Confirmation replies are objects; any non-200 status shows the no-results
                    // text.
                    JSONObject result = new JSONObject(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    confirm_email_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                }
            }

            //Method ADS
            if (thisAPIRequest.step == APIRequest.GET_AD) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.e("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_DIAGNOSTICS=");
                    return;
                }
                try {
                    // The ad reply is one object, handed to publicityRequest.result_data.
                    JSONObject result = new JSONObject(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    ad_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                }
            }

            //Method SEARCH_CITY
            if (thisAPIRequest.step == APIRequest.SEARCH_CITIES_ADAPTER) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.e("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_DIAGNOSTICS=");
                    return;
                }
                try {
                    // City results are an array for cityAdapter.result_search_cities; with no
                    // dialog, a failure here only calls error(), which reports nothing to the user
                    // for this step.
                    JSONArray result = new JSONArray(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    search_cities_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_Medicines=" + e.getMessage());
                }
            }

            //Method LOAD_UNREADS
            if (thisAPIRequest.step == APIRequest.UNREAD_BY_USER) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.e("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_DIAGNOSTICS=");
                    return;
                }
                try {
                    // Unread counts are one object; besides JSON errors, the generic catch also
                    // covers exceptions thrown by the hook.
                    JSONObject result = new JSONObject(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    load_unreads_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_UNREADS=" + e.getMessage());
                } catch (Exception e) {
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException2=LOAD_UNREADS=" + e.getMessage());
                }
            }

            //Method LOAD_CATEGORIES
            if (thisAPIRequest.step == APIRequest.CATEGORIES_ADAPTER) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.e("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_DIAGNOSTICS=");
                    return;
                }
                try {
                    // Categories come back as an array and go to adapterCategories.setData.
                    JSONArray result = new JSONArray(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    categories_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_UNREADS=" + e.getMessage());
                } catch (Exception e) {
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException2=LOAD_UNREADS=" + e.getMessage());
                }
            }

            //Method LOAD_CONVERSATION
            if (thisAPIRequest.step == APIRequest.CONVERSATION_ADAPTER) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.e("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_DIAGNOSTICS=");
                    return;
                }
                try {
                    // A single conversation is an array of messages for adapterChat.setData.
                    JSONArray result = new JSONArray(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    conversation_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_UNREADS=" + e.getMessage());
                } catch (Exception e) {
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException2=LOAD_UNREADS=" + e.getMessage());
                }
            }

            //Method LOAD_CONVERSATIONS
            if (thisAPIRequest.step == APIRequest.CONVERSATIONS_ADAPTER) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.e("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_DIAGNOSTICS=");
                    return;
                }
                try {
                    // The contacts list reaches adapterConversations.setData only when the body is
                    // an array and the status is "200".
                    JSONArray result = new JSONArray(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    conversations_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_UNREADS=" + e.getMessage());
                } catch (Exception e) {
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException2=LOAD_UNREADS=" + e.getMessage());
                }
            }

            //Method LOAD_QUESTION
            if (thisAPIRequest.step == APIRequest.QUESTION_REQUEST) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.e("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_DIAGNOSTICS=");
                    return;
                }
                try {
                    // The single-question reply goes to questionRequest.result_data.
                    JSONObject result = new JSONObject(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    question_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_UNREADS=" + e.getMessage());
                } catch (Exception e) {
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException2=LOAD_UNREADS=" + e.getMessage());
                }
            }

            //Method LOAD_ReadNotification
            if (thisAPIRequest.step == APIRequest.READ_NOTIFICATION) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.e("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_DIAGNOSTICS=");
                    return;
                }
                try {
                    // The reply is validated but its hook is empty, so success only closes the
                    // dialog.
                    JSONObject result = new JSONObject(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    read_notification_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_UNREADS=" + e.getMessage());
                } catch (Exception e) {
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException2=LOAD_UNREADS=" + e.getMessage());
                }
            }

            //Method LOAD_ReadAllNotifications
            if (thisAPIRequest.step == APIRequest.READ_ALL_NOTIFICATIONS) {

                if (raw_result == null) {
                    error("Ha ocurrido un error inesperado");
                    Log.e("ServerAPIAsyncTask", "NOSEENCONTRARONRESULTADOS=LOAD_DIAGNOSTICS=");
                    return;
                }
                try {
                    // Mark-all replies go to notificationsFragment.result_read_all.
                    JSONObject result = new JSONObject(raw_result[1]);
                    if (!raw_result[0].equals("200")) {
                        error("No se encontraron resultados");
                        return;
                    }
                    read_all_notifications_ok(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException1=LOAD_UNREADS=" + e.getMessage());
                } catch (Exception e) {
                    error("Ha ocurrido un error inesperado");
                    Log.i("ServerAPIAsyncTask", "JSONException2=LOAD_UNREADS=" + e.getMessage());
                }
            }

            // Reached by successful handlers and after caught exceptions; blocks that returned
            // early already closed the dialog in error(), and the isShowing test keeps a second
            // dismiss from running.
            if (progressDialog != null && progressDialog.isShowing()) {
                Log.i("ServerAPIAsyntask", "sendedCloseDialog");
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The *_ok methods are protected hooks that forward the parsed body to the callback field for
     * their step. A subclass can override them. A few (such as steps 26 and 39) have empty bodies,
     * so success for those steps only closes the dialog.
     */
    protected void fbregister_ok(JSONObject result) {
        Log.e("registerFBok", "registerFB");
        // The Facebook sign-up result goes to the register screen, not to session_activity as with
        // the Facebook login.
        register_activity.after_register_fb(result);
    }

    protected void fblogin_ok(JSONObject result) {
        // Shares after_login with login_ok, so the session screen handles both kinds of login the
        // same way.
        session_activity.after_login(result);
    }

    protected void login_ok(JSONObject result) {
        session_activity.after_login(result);
    }

    protected void register_ok(JSONObject result) {
        // Called only after status "200"; error replies go through after_register_error in error()
        // instead.
        register_activity.after_register(result);
    }

    protected void questions_adapter_ok(JSONArray result) {
        Log.i(tag, "inside==>response3Questions");
        // The adapter that set the request up also receives the array.
        adapterAsks.setData(result);
    }

    protected void notices_adapter_ok(JSONArray result) {
        Log.i(tag, "inside==>response3Questions");
        adapterNotices.setData(result);
    }

    protected void search_cities_ok(JSONArray result) {
        // The search results go back to the adapter that started the search.
        cityAdapter.result_search_cities(result);
    }

    protected void ask_ok(JSONObject result) {
        // The question fragment that built the multipart request gets the created question object
        // back.
        questionFragment.setResult(result);
    }

    protected void answer_ok(JSONObject result) {
        // The answer fragment that supplied the question id receives the created answer.
        answerFragment.setResult(result);
    }

    protected void commodities_adapter_ok(JSONArray result) {
        adapterCommodities.setData(result);
    }

    protected void history_commodity_ok(JSONObject result) {
        // Receives the object fetched with the static commodity id.
        detailCommodityFragment.after_load_history(result);
    }

    protected void like_ok(JSONObject result) {
        detailAskFragment.resultLike(result);
    }

    protected void like_answer_ok(JSONObject result) {
        // The reply goes back to the same adapter whose question and temp_answer formed the URL.
        adapterAnswers.resultLike(result);
    }

    protected void contact_user_ok(JSONObject result) {
        // Gets the contact object parsed for CONTACT_USER.
        chatFragment.contact_user_result(result);
    }

    protected void notifications_ok(JSONArray result) {
        adapterNotifications.setData(result);
    }

    protected void load_unreads_ok(JSONObject result) {
        // Receives the unread-counter object on the UNREAD_BY_USER path.
        unreadRequest.result_data(result);
    }

    protected void conversation_ok(JSONArray result) {
        adapterChat.setData(result);
    }

    protected void conversations_ok(JSONArray result) {
        adapterConversations.setData(result);
    }

    protected void question_ok(JSONObject result) {
        questionRequest.result_data(result);
    }

    protected void read_notification_ok(JSONObject result) {

    }

    protected void read_all_notifications_ok(JSONObject result) {
        // The fragment that supplied the mark-all context gets the result.
        notificationsFragment.result_read_all(result);
    }

    protected void payment_check_status_adults_ok(JSONObject result) {
    }

    protected void payment_check_status_childrem_ok(JSONObject result) {
    }

    protected void create_history_ok(JSONObject result) {
    }

    protected void contact_us_ok(JSONObject result) {
        // The settings fragment receives contact-us results, and confirm-email results through
        // confirm_email_ok.
        settings_fragment.after_contact_us_ok(result);
    }

    protected void report_ok(JSONObject result) {
        // Feedback sent as a report returns to the ReportRequest object that provided the context.
        reportRequest.result_data(result);
    }

    protected void delete_favorite_ok(JSONObject result) {
    }

    protected void unread_status_ok(JSONObject result) {
    }

    protected void unread_children_status_ok(JSONObject result) {
    }

    protected void unread_history_status_ok(JSONObject result) {
    }

    protected void unread_favorites_status_ok(JSONObject result) {
    }

    protected void unread_settings_status_ok(JSONObject result) {
    }

    protected void diagnostics_ok(JSONArray result) {
    }

    protected void profile_ok(JSONObject result) {
        // Returns the profile object to the request that held the user id.
        userRequest.result_data(result);
    }

    protected void interests_ok(JSONArray result) {
        // Passes the interests array to the request object that started it.
        interestRequest.result_data(result);
    }

    protected void categories_ok(JSONArray result) {
        adapterCategories.setData(result);
    }

    protected void update_profile_ok(JSONObject result) {
        // The profile fragment receives the reply from its own multipart update.
        profileFragment.result_update_profile(result);
    }

    protected void update_photo_ok(JSONObject result) {
    }

    protected void confirm_email_ok(JSONObject result) {
        // Second settings_fragment callback; contact-us uses after_contact_us_ok instead.
        settings_fragment.result_confirmir_email(result);
    }

    protected void ad_ok(JSONObject result) {
        // The ad object goes to publicityRequest, which also supplied the context.
        publicityRequest.result_data(result);
    }

    /**
     * Must run on the UI thread, since it dismisses a dialog and can show a Toast. After closing
     * the dialog it routes the text to register, Facebook register or login screens, shows it as a
     * Toast for diagnostics, and for every other step does nothing further with the message.
     */
    protected void error(String error) {
        // The isShowing test makes repeated calls, or a call after the dialog is gone, do nothing
        // more to the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            Log.i(tag, "sendedCloseDialogOnError");
            progressDialog.dismiss();
        }
        if (thisAPIRequest.step == APIRequest.FACEBOOK_REGISTER) {
            register_activity.after_register_fb_error(error);
        }
        if (thisAPIRequest.step == APIRequest.REGISTER) {
            register_activity.after_register_error(error);
        }
        if (thisAPIRequest.step == APIRequest.LOGIN) {
            session_activity.after_login_error(error);
        }
        if (thisAPIRequest.step == APIRequest.DIAGNOSTICS) {
            // The Toast needs a context, and for diagnostics the only one available is the
            // client's, which may be missing if the caller never assigned a client.
            if (client != null && client.context != null) {
                  if (error != null) {
                      Toast.makeText(client.context, error, Toast.LENGTH_LONG).show();
                  }
            }
        }
    }
}
