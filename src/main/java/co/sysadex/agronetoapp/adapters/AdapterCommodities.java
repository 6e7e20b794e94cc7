/*
 * Lists commodities with their latest value and an up or down marker, filters them by name, and
 * opens a detail screen for the tapped item. The constructor reads the session email and token
 * from the USER_DATA preferences and starts a GET request task that holds a reference back to this
 * adapter. setData appends parsed Commodity entries to dataSet and then to dataSetCopy. filter
 * rebuilds dataSet from that copy, so it finds nothing until setData has run.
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
import co.sysadex.agronetoapp.objects.Commodity;
import co.sysadex.agronetoapp.objects.User;
import co.sysadex.agronetoapp.options.DetailCommodityFragment;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AdapterCommodities extends RecyclerView.Adapter{

    private MenuMainActivity parentActivity;

    /**
     * Visible list; filter clears it and refills it.
     */
    private ArrayList<Commodity> dataSet;
    /**
     * Unfiltered source; filter only reads from it.
     */
    private ArrayList<Commodity> dataSetCopy = new ArrayList<>();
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
    String tag = "AdapterAsks";
    public String contact_id;
    public String user_id;
    User current_user;
    User user;
    Dialog dialog_request_contact;
    private static final String TOKEN_NULL = "";
    boolean session_confirmed;
    public String session_img_profile;
    APIRequest request =
            new APIRequest( APIRequest.COMMODITIES_ADAPTER,
                    RestClient.RequestMethod.GET);
    AdapterCommodities self;

    /**
     * Holds the name, the latest value and the trend arrow for one row.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_value;
        ImageView iv_image;

        public ListViewHolder(View itemView) {

            super(itemView);

            this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            this.tv_value = (TextView) itemView.findViewById(R.id.tv_value);
            this.iv_image = (ImageView) itemView.findViewById(R.id.iv_image);

        }

    }

    /**
     * The context must be the MenuMainActivity, because it is cast to that class and to Activity.
     */
    public AdapterCommodities(Context parentContext) {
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
        this.api_server.adapterCommodities = this;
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
                .inflate(R.layout.item_commodity, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {
        // Captured as final so the click handler opens the entry bound at this position.
        final Commodity object = dataSet.get(listPosition);
        if (object != null) {
            ((ListViewHolder) holder).tv_name.setText(object.getName());
            ((ListViewHolder) holder).tv_value.setText(object.getLast_value());
            // A null status shows no arrow at all, also in a recycled view.
            if(object.getLast_status()!=null){
                // Only the exact string "1" shows the green up arrow; any other non-null status,
                // such as "0", shows the red down arrow.
                if(object.getLast_status().equals("1")){
                    Picasso.with(this.context).
                            load(R.mipmap.ic_up_green).into(((ListViewHolder) holder).iv_image);

                }else{
                    Picasso.with(this.context).
                            load(R.mipmap.ic_down_red).into(((ListViewHolder) holder).iv_image);
                }
            }else{
                // Cancelling stops an image load started for an earlier row in this recycled view
                // from setting an arrow after the view is cleared.
                Picasso.with(this.context).cancelRequest(((ListViewHolder) holder).iv_image);
                ((ListViewHolder) holder).iv_image.setImageDrawable(null);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(tag,"id====>" + object.id);
                DetailCommodityFragment detailCommodityFragment = new DetailCommodityFragment();
                Bundle bundle = new Bundle();
                // getId is passed directly as the commodity_id string argument.
                bundle.putString("commodity_id",object.getId());
                detailCommodityFragment.setArguments(bundle);
                parentActivity.changeFragment(detailCommodityFragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
    /**
     * text and every item's name must be non-null. The match is a case-insensitive substring test
     * using default-locale lowercasing: "cof" or "COF" keeps "Coffee" and "tea" drops it. An empty
     * string restores every entry in dataSetCopy order.
     */
    public void filter(String text) {
        this.dataSet.clear();
        if(text.isEmpty()){
            this.dataSet.addAll(this.dataSetCopy);
        } else{
            text = text.toLowerCase();
            for(Commodity item: this.dataSetCopy){
                if(item.getName().toLowerCase().contains(text)){
                    this.dataSet.add(item);
                }
            }
        }
        // A full refresh is needed because filtering can change the list size and order
        // arbitrarily.
        notifyDataSetChanged();
    }
    /**
     * Appends parsed entries to whatever dataSet holds at the time of the call.
     */
    public void setData(JSONArray resultLiscontacts) {
        Log.i(tag,"resultLiscontacts==="+resultLiscontacts);
        for (int i = 0; i < resultLiscontacts.length() ; i++) {
            try {
                Commodity commodity = new Commodity(resultLiscontacts.getJSONObject(i));
                this.dataSet.add(commodity);
            } catch (JSONException e) {
                // A malformed element is skipped with a stack trace and the rest still load.
                e.printStackTrace();
            }
        }
        // Runs after the loop so the copy includes every entry parsed in this call, giving filter
        // the full set to search.
        this.dataSetCopy.addAll(this.dataSet);
        this.total_types = resultLiscontacts.length();
        this.self.notifyDataSetChanged();
    }
}
