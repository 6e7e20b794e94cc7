/*
 * Loads the signed-in user's notifications in one request and shows each as text, date and profile
 * image. The constructor reads the session from the USER_DATA preferences and starts the load task
 * with a reference to this adapter; setData appends the parsed notifications and redraws the whole
 * list. Tapping a row sends an analytics event, posts a read-notification request with the session
 * parameters, and then routes by the notification's object_type to the profile, a chat, the
 * notices tab or a question detail through the hosting MenuMainActivity.
 */
package co.sysadex.agronetoapp.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.objects.Notification;
import co.sysadex.agronetoapp.objects.User;
import co.sysadex.agronetoapp.options.AnswerFragment;
import co.sysadex.agronetoapp.options.ChatFragment;
import co.sysadex.agronetoapp.options.DetailAskFragment;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import com.google.android.gms.analytics.HitBuilders;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * {@link RecyclerView.Adapter} that loads and displays the user's notifications.
 */

public class AdapterNotifications extends RecyclerView.Adapter {
    /**
     * Filled only by setData, which appends and never clears, so positions stay stable between
     * responses.
     */
    private ArrayList<Notification> dataSet;
    private ArrayList<Notification> dataSetCopy = new ArrayList<>();
    private MenuMainActivity parentActivity;


    String tag = "AdapterAsks";
    public Context context;

    AdapterNotifications self;
    int total_types;

    // Session data
    SharedPreferences settings;
    public SharedPreferences.Editor editor;

    public String session_token;
    public String session_email;
    public String session_user_id;
    public String session_username;
    public String session_json_user;
    public String session_img_profile;
    boolean session_receive_notifications;

    User current_user;

    // Api Client objects
    ServerAPIAsyncTask api_server;

    User user;
    private static final String TOKEN_NULL = "";



    boolean call_first_time = false;

    /**
     * Describes the list load only; a tap builds its own read-notification request.
     */
    APIRequest request = new APIRequest(APIRequest.LOAD_NOTIFICATIONS, RestClient.RequestMethod.GET);


    boolean session_confirmed;

    Dialog dialog_request_contact;

    /**
     * Set to the tapped row's id before the read request starts; the request parameters themselves
     * carry only session, platform and locale values.
     */
    public String notification_id;
    public String contact_id;
    public String user_id;

    /**
     * The context must be a MenuMainActivity; unlike the notices list there is no page or size
     * parameter, so the whole list comes from this one request.
     */
    public AdapterNotifications(Context context) {
        this.parentActivity = (MenuMainActivity) context;

        Log.i(tag, "inside==>adapterAsks");

        dataSet = new ArrayList<>();
        this.dataSetCopy.addAll(this.dataSet);
        this.context = context;
        this.self = this;
        this.total_types = 0;

        // Missing keys read as empty strings and are sent as such.
        settings = ((Activity) context).getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        this.session_token = settings.getString("TOKEN", "");
        this.session_email = settings.getString("EMAIL", "");
        this.session_user_id = settings.getString("USERID", "");
        this.session_username = settings.getString("USERNAME", "");
        this.session_json_user = settings.getString("JSON_USER", "");
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);

        Log.i(tag, "session_user_id==="+session_user_id);
        Log.i(tag, "session_user_token set==="+(session_token != null && !session_token.isEmpty()));

        api_server = new ServerAPIAsyncTask(request);
        api_server.adapterNotifications = this;
        api_server.init_client();
        api_server.client.AddParam("user_email", session_email);
        api_server.client.AddParam("user_token", session_token);
        api_server.client.AddParam("platform", "android");
        api_server.client.AddParam("locale", "es");
        api_server.execute();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);

        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int listPosition) {
        // A null entry skips the text and image setup, but the click listener is still attached.
        final Notification object = dataSet.get(listPosition);
        if (object != null) {
            ((ListViewHolder) holder).tv_title.setText(object.getText());
            ((ListViewHolder) holder).tv_date.setText(object.getCreated_at());
            // With no image URL the layout's default avatar shows, also in a recycled holder.
            if(object.getImage() != null)
                Picasso.with(context).load(object.getImage()).into(((ListViewHolder) holder).iv_profile);
            else
                Picasso.with(context).load(R.mipmap.ic_launcher).into(((ListViewHolder) holder).iv_profile);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(tag, "id====>"+object.id);

                notification_id = object.id;

                if (parentActivity.mTracker != null) {
                    parentActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Notifications")
                            .setAction("Tap")
                            .setLabel("Open Notification")
                            .build());
                }

                APIRequest request = new APIRequest(APIRequest.READ_NOTIFICATION, RestClient.RequestMethod.POST);

                // A new task per tap, as an AsyncTask runs only once; this also replaces the
                // field's reference to the loading task.
                api_server = new ServerAPIAsyncTask(request);
                api_server.adapterNotifications = AdapterNotifications.this;
                api_server.init_client();
                api_server.client.AddParam("user_email", session_email);
                api_server.client.AddParam("user_token", session_token);
                api_server.client.AddParam("platform", "android");
                api_server.client.AddParam("locale", "es");
                api_server.execute();

                // The type checks are separate ifs, not else-ifs, and use case-sensitive equals,
                // which is why both spellings of some types are listed; an unknown type navigates
                // nowhere, though the read request has already been sent.
                if(object != null && object.object_type != null){
                     // Switches to the activity's profile fragment; an AnswerFragment tagged with
                     // this adapter as caller is also stored on the activity.
                     if(object.object_type.equals("EditUser")){
                        Bundle arguments = new Bundle();
                        arguments.putString("from_calling", "adapter_notifications");
                        parentActivity.fragmentAnswer = new AnswerFragment();
                        parentActivity.fragmentAnswer.setArguments(arguments);
                        parentActivity.changeFragment(parentActivity.fragmentProfile);
                    }

                    if(object.object_type.equals("User") || object.object_type.equals("Usuario")){
                        // Kick USER to the chat fragment
                        if(!object.object_id.equals(session_user_id)) {
                            Bundle arguments = new Bundle();
                            arguments.putString("user_id", String.valueOf(object.object_id));

                            parentActivity.fragmentChat = new ChatFragment();
                            parentActivity.fragmentChat.setArguments(arguments);
                            parentActivity.changeFragment(parentActivity.fragmentChat);
                        }
                    }

                    if(object.object_type.equals("Posts") || object.object_type.equals("posts")){
                        // Kick USER to the notices tab
                        parentActivity.bottomNavigationView.setSelectedItemId(R.id.action_notices);
                    }

                    // Opens the question detail with the notification's object_id as the question
                    // id, stored on the activity as its current detail fragment.
                    if(object.object_type.equals("ConsultQuestion")){
                        // Kick USER to the question detail fragment
                        Bundle arguments = new Bundle();
                        arguments.putString("question_id", String.valueOf(object.object_id));

                        parentActivity.fragmentDetailQuestion = new DetailAskFragment();
                        parentActivity.fragmentDetailQuestion.setArguments(arguments);
                        parentActivity.changeFragment(parentActivity.fragmentDetailQuestion);
                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Appends parsed notifications; elements that fail to parse are skipped with a stack trace,
     * and total_types counts the whole array anyway.
     */
    public void setData(JSONArray jsonArray) {
        Log.i(tag, "resultLiscontacts==="+jsonArray);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Notification notification = new Notification(jsonArray.getJSONObject(i));
                dataSet.add(notification);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        dataSetCopy.addAll(dataSet);
        total_types = jsonArray.length();

        // The full list is redrawn instead of only the new range.
        self.notifyDataSetChanged();
    }


    /**
     * Holds the text, date and profile image views, looked up once when the row view is inflated.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder{

        TextView tv_title;
        TextView tv_date;
        ImageView iv_profile;

        public ListViewHolder(View itemView) {
            super(itemView);

            this.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            this.tv_date = (TextView) itemView.findViewById(R.id.tv_date);

            this.iv_profile = (ImageView) itemView.findViewById(R.id.iv_profile);

        }

    }
}
