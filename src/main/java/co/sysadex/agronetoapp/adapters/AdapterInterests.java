/*
 * Shows each Interest as a row with a name label and a checkbox, and keeps the checkbox and the
 * item's is_self flag in step. The constructor casts the context to InterestsActivity, so only
 * that activity can host the adapter. Each bind first shows the item's stored flag, then attaches
 * a listener that writes taps back into the same list and sends a select or unselect analytics
 * event. The list object is then assigned to the activity's interests field, so the activity reads
 * the user's choices from it.
 */
package co.sysadex.agronetoapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import co.sysadex.agronetoapp.InterestsActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.objects.Interest;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} to display checkboxes for the interests of the users.
 */

public class AdapterInterests extends RecyclerView.Adapter {
    /**
     * The caller's list, held by reference rather than copied, so flag changes made here also
     * reach whoever passed it in.
     */
    private ArrayList<Interest> dataSet;
    private ArrayList<Interest> dataSetCopy = new ArrayList<>();

    String tag = "AdapterInterests";
    public Context context;

    int total_types;

    InterestsActivity interestsActivity;

    /**
     * The cast fails with ClassCastException for any other context; the activity's tracker and
     * interests field are used later from the checkbox listener.
     */
    public AdapterInterests(Context context, ArrayList<Interest> data) {
        this.interestsActivity = (InterestsActivity) context;

        this.dataSet = data;
        this.dataSetCopy.addAll(dataSet);
        this.context = context;
        total_types = dataSet.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_interest, parent, false);

        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
         // A null entry skips the text and checkbox setup, so the holder keeps whatever it showed
         // before.
         final Interest object = dataSet.get(position);
        if (object != null) {
            String name_complete = object.getName();
            ((ListViewHolder) holder).tv_name.setText(name_complete);
            ((ListViewHolder) holder).cb_selected.setText(name_complete);

            // The earlier row's listener is removed first, so setting this item's tick does not
            // write to that row's item; a recycled holder shows this item's own state.
            ((ListViewHolder) holder).cb_selected.setOnCheckedChangeListener(null);
            ((ListViewHolder) holder).cb_selected.setChecked(object.is_self);

            ((ListViewHolder) holder).cb_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The checked state only picks the event label; when the tracker is null no
                    // event is sent, but the flag below is still written.
                    if(isChecked) {
                        if (interestsActivity.mTracker != null) {
                            interestsActivity.mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Interests Selection")
                                    .setAction("Tap")
                                    .setLabel("Interest Selected")
                                    .build());
                        }
                    }else{
                        if (interestsActivity.mTracker != null) {
                            interestsActivity.mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Interests Selection")
                                    .setAction("Tap")
                                    .setLabel("Interest Unselected")
                                    .build());
                        }
                    }

                    // position is the one captured at this bind; because each bind replaces the
                    // listener, it matches the item the row currently shows.
                    dataSet.get(position).setIs_self(isChecked);

                    // The same list object is assigned each time, so the activity sees every flag
                    // already set, not only this tap.
                    interestsActivity.interests = dataSet;
                }
            });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(tag, "id====>"+object.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read on every layout, so the row count follows the list's current size.
        return dataSet.size();
    }


    /**
     * Holds the label and checkbox, looked up once when the row view is inflated and reused on
     * each bind.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder{

        TextView tv_name;
        CheckBox cb_selected;

        public ListViewHolder(View itemView) {
            super(itemView);

            this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            this.cb_selected = (CheckBox) itemView.findViewById(R.id.cb_selected);


        }

    }
}
