/*
 * Lists the users the signed-in user has conversations with and opens a chat with one when its row
 * is tapped. The constructor reads the session email and token from the USER_DATA preferences and
 * starts a GET request task that holds a reference back to this adapter. Rows appear once setData
 * receives a JSON array of users. Each row shows the name and a profile picture loaded through
 * Picasso. Its click handler logs an analytics event and passes the user's id and the User object
 * to a ChatFragment shown by the host activity.
 */
package co.sysadex.agronetoapp.adapters;

import android.app.Activity;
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
import co.sysadex.agronetoapp.objects.User;
import co.sysadex.agronetoapp.options.ChatFragment;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import com.google.android.gms.analytics.HitBuilders;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AdapterConversations extends RecyclerView.Adapter{

    private MenuMainActivity parentActivity;

    /**
     * One row per User parsed in setData.
     */
    private ArrayList<User> dataSet;
    /**
     * Receives every parsed user after dataSet is filled.
     */
    private ArrayList<User> dataSetCopy = new ArrayList<>();
    SharedPreferences settings;
    public SharedPreferences.Editor editor;


    public String session_token;
    public String session_email;
    public String session_user_id;
    public String session_username;
    public String session_json_user;
    boolean session_receive_notifications;

    public Context context;

    /**
     * Set to the received array's length, which includes elements that failed to parse.
     */
    int total_types;
    ServerAPIAsyncTask api_server;
    String tag = "AdapterConversations";
    public String contact_id;
    public String user_id;
    User current_user;
    User user;
    private static final String TOKEN_NULL = "";
    boolean session_confirmed;
    public String session_img_profile;
    APIRequest request =
            new APIRequest(APIRequest.CONVERSATIONS_ADAPTER ,
                    RestClient.RequestMethod.GET);
    AdapterConversations self;

    /**
     * Holds the name and profile image views for one conversation row.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        ImageView iv_profile;

        public ListViewHolder(View itemView) {

            super(itemView);

            this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            this.iv_profile = (ImageView) itemView.findViewById(R.id.iv_profile);

        }

    }

    /**
     * The context must be the MenuMainActivity, because it is cast to that class and to Activity.
     */
    public AdapterConversations(Context parentContext) {
        parentActivity = (MenuMainActivity) parentContext;
        Log.i(tag,"inside==>adapterAsks");
        this.dataSet = new ArrayList<>();
        this.dataSetCopy.addAll(dataSet);
        this.context= parentContext;
        this.self = this;
        this.total_types = 0;

        settings = ((Activity)this.context).getSharedPreferences("USER_DATA",
                context.MODE_PRIVATE);
        editor = settings.edit();
        // Absent keys yield empty strings and false, and those values are sent to the server as
        // they are.
        this.session_token = settings.getString("TOKEN",TOKEN_NULL);
        this.session_email = settings.getString("EMAIL", "");
        this.session_user_id = settings.getString("USERID","");
        this.session_username = settings.getString("USERNAME","");
        this.session_json_user = settings.getString("JSON_USER","");
        this.session_receive_notifications = settings.getBoolean("NOTIFICATIONS",
                false);
        Log.i(tag,"session_user_id==="+this.session_user_id);
        // The client is initialised before any AddParam, since it is read right after init_client;
        // execute runs once all parameters are added.
        this.api_server = new ServerAPIAsyncTask(this.request);
        this.api_server.adapterConversations = this;
        this.api_server.init_client();
        this.api_server.client.AddParam("user_email",this.session_email);
        this.api_server.client.AddParam("user_token",this.session_token);
        this.api_server.client.AddParam("platform","android");
        this.api_server.client.AddParam("locale","es");
        this.api_server.execute();


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_conversation, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {
        // Captured as final so the click handler opens the chat for the user bound at this
        // position.
        final User object = dataSet.get(listPosition);
        if (object != null) {
            ((ListViewHolder) holder).tv_name.setText(object.getName());
            // Without a URL the layout's default picture shows, also in a recycled row.
            if(object.getImage()!=null){
                // Calling into on a recycled view replaces any Picasso load still pending for that
                // view, so an older row's picture does not land here.
                Picasso.with(this.context).
                        load(object.getImage()).into(((ListViewHolder)holder).iv_profile);
            }else{
                // Without an image URL the launcher icon is loaded instead, so a recycled row
                // never keeps a previous user's photo.
                Picasso.with(this.context).
                        load(R.mipmap.ic_launcher).into(((ListViewHolder)holder).iv_profile);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(tag, "id====>" + object.id);
                // The event is sent only when the host has a tracker; the chat opens either way.
                if (parentActivity.mTracker != null) {
                    parentActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Chats")
                            .setAction("Tap")
                            .setLabel("Open Chat")
                            .build());
                }
            ChatFragment chatFragment = new ChatFragment();
            Bundle bundle = new Bundle();
            // The id goes in as a string under user_id, and the whole User goes in under user as a
            // Serializable, which requires User to implement Serializable.
            bundle.putString("user_id",String.valueOf(object.getId()));
            bundle.putSerializable("user",object);
            chatFragment.setArguments(bundle);
            parentActivity.changeFragment(chatFragment);
                }
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setData has run.
        return dataSet.size();
    }
    /**
     * Appends to whatever is already held, so a second call adds the users again after the
     * existing rows.
     */
    public void setData(JSONArray resultLiscontacts) {
        Log.i(tag,"resultLiscontacts==="+resultLiscontacts);
        for (int i = 0; i < resultLiscontacts.length() ; i++) {
            try {
                User user = new User(resultLiscontacts.getJSONObject(i));
                this.dataSet.add(user);
            } catch (JSONException e) {
                // A malformed element is skipped with a stack trace and the remaining users still
                // load.
                e.printStackTrace();
            }
        }
        this.dataSetCopy.addAll(this.dataSet);
        this.total_types = resultLiscontacts.length();
        // Refreshes the whole list, since the range that was added is not tracked.
        this.self.notifyDataSetChanged();
    }
}
