/*
 * Shows the message thread with one other user as chat bubbles, with the signed-in user's messages
 * in one layout and the other party's in another. The three-argument constructor reads the session
 * from the USER_DATA preferences and starts a GET request carrying other_id plus email, token,
 * platform and locale, registering itself on the request task. setData turns a JSON array into
 * ModelChat entries whose type, 0 or 1, drives getItemViewType. onCreateViewHolder uses that type
 * to pick the layout, and onBindViewHolder uses it to pick the holder cast. Only the message text
 * is bound; the holders' time views are looked up but not filled here.
 */
package co.sysadex.agronetoapp.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.objects.Message;
import co.sysadex.agronetoapp.objects.ModelChat;
import co.sysadex.agronetoapp.objects.User;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AdapterChat extends RecyclerView.Adapter{

    private MenuMainActivity parentActivity;

    /**
     * Public, so other code can read or add entries directly; each entry's type must match a
     * holder kind for binding to work.
     */
    public ArrayList<ModelChat> dataSet;
    private ArrayList<ModelChat> dataSetCopy = new ArrayList<>();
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
    public int total_types;
    ServerAPIAsyncTask api_server;
    String tag = "AdapterChats";
    public String contact_id;
    public String user_id;
    User current_user;
    User user;
    Dialog dialog_request_contact;
    private static final String TOKEN_NULL = "";
    boolean session_confirmed;
    public String session_img_profile;
    RecyclerView recyclerView;
    APIRequest request =
            new APIRequest( APIRequest.CONVERSATION_ADAPTER,
                    RestClient.RequestMethod.GET);
    int index = 0;
    int like = -1;
    public Message temp_answer;
    AdapterChat self;

    /**
     * Holder for messages sent by the signed-in user, type 0.
     */
    public static class SenderViewHolder extends RecyclerView.ViewHolder {
        TextView tv_message;
        TextView tv_time_ago;

        public SenderViewHolder(View itemView) {

            super(itemView);

            this.tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            this.tv_time_ago = (TextView) itemView.findViewById(R.id.tv_time_ago);

        }

    }

    /**
     * Holder for messages from the other user, type 1.
     */
    public static class ReceiverViewHolder extends RecyclerView.ViewHolder {
        TextView tv_message;
        TextView tv_time_ago;

        public ReceiverViewHolder(View itemView) {

            super(itemView);

            this.tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            this.tv_time_ago = (TextView) itemView.findViewById(R.id.tv_time_ago);

        }

    }

    /**
     * other_user_id is sent to the server as other_id; other_recycler is stored in recyclerView.
     */
    public AdapterChat(Context parentContext, String other_user_id, RecyclerView other_recycler) {
        this.user_id = other_user_id;
        this.recyclerView = other_recycler;
        this.dataSet = new ArrayList<>();

        this.context= parentContext;
        this.self = this;
        this.total_types = 0;
        settings = ((Activity)this.context).getSharedPreferences("USER_DATA",
                context.MODE_PRIVATE);
        editor = settings.edit();
        this.session_token = settings.getString("TOKEN",TOKEN_NULL);
        this.session_email = settings.getString("EMAIL", "");
        this.session_user_id = settings.getString("USERID","");
        this.session_username = settings.getString("USERNAME","");
        this.session_json_user = settings.getString("JSON_USER","");
        this.session_receive_notifications = settings.getBoolean("NOTIFICATIONS",
                false);
        // The client is initialised before any AddParam, since it is read right after init_client,
        // and execute runs only after all five parameters are added.
        this.api_server = new ServerAPIAsyncTask(this.request);
        this.api_server.adapterChat = this;
        this.api_server.init_client();
        Log.i(tag,"before_send_other_id==>"+this.user_id);
        this.api_server.client.AddParam("other_id",this.user_id);
        this.api_server.client.AddParam("user_email",this.session_email);
        this.api_server.client.AddParam("user_token",this.session_token);
        this.api_server.client.AddParam("platform","android");
        this.api_server.client.AddParam("locale","es");
        this.api_server.execute();


    }

    /**
     * Wraps the given list by reference and issues no request; settings, the session fields and
     * self stay unset, and total_types is the list's size at this moment.
     */
    public AdapterChat(ArrayList data, Context context) {
        this.dataSet = data;
        this.context = context;
        this.total_types = dataSet.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 get a layout: 0 the sender row and 1 the receiver row.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0:
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_sender, parent, false);
                viewHolder = new SenderViewHolder(v1);
                break;

            case 1:
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_receiver, parent, false);
                viewHolder = new ReceiverViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {

        // Passes types 0, 1 and 2 through unchanged and returns -1 for any other value.
        int viewType =-1;
        switch (this.dataSet.get(position).type) {
            case 0:
                viewType = 0;
                break;
            case 1:
                viewType = 1;
                break;
            case 2:
                viewType = 2;
                break;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {
        // Each cast relies on getItemViewType and onCreateViewHolder agreeing, so a type-0 entry
        // arrives with a SenderViewHolder and a type-1 entry with a ReceiverViewHolder.
        final ModelChat object = dataSet.get(listPosition);
        if (object != null) {
            switch (object.type) {
                case 0:
                    ((SenderViewHolder) holder).tv_message.setText(object.getMessage().
                            getMessage());
                    Log.i(tag,"current_user==session_json==="+this.session_json_user);

                    break;
                case 1:
                    ((ReceiverViewHolder) holder).tv_message.setText(object.getMessage
                            ().getMessage());
                    break;

            }

        }

    }

    @Override
    public int getItemCount() {
        // Zero until setData has run or a list was passed in.
        return dataSet.size();
    }
    /**
     * Appends to the current list, so a second call adds the thread again after what is already
     * shown.
     */
    public void setData(JSONArray resultLiscontacts) {
        Log.i(tag,"resultMessages==="+resultLiscontacts.toString());
        // Messages are added in reverse order; own messages use the sender layout (type 0)
        for (int i = resultLiscontacts.length() -1; i >= 0 ; i--) {
            try {
                Message message =
                        new Message(resultLiscontacts.getJSONObject(i));
                // The interested user's id is compared as a string with the stored USERID; for
                // example, id 7 and USERID "7" give type 0, and any other id gives type 1.
                String interest_id = String.valueOf(message. getInterested().id);


                if(interest_id.equals(this.session_user_id)){
                    this.dataSet.add(new ModelChat(message, null, 0));
                }else{
                    this.dataSet.add(new ModelChat(message, null, 1));
                }
            } catch (JSONException e) {
                // A malformed element is skipped with a stack trace and the remaining ones are
                // still added.
                e.printStackTrace();
            }
        }

        this.total_types = resultLiscontacts.length();

        // self is assigned only by the three-argument constructor.
        this.self.notifyDataSetChanged();
    }
}
