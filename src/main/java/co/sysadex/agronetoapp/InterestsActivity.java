/*
 * Shows a vertical list of interests handed in by the caller and returns the user's choices when
 * Back is pressed. onCreate reads the list from the intent extra "interests" and builds the
 * RecyclerView only when extras exist. The adapter is given that same list object. onBackPressed
 * later filters that list through is_self and hands the result back to the starting activity with
 * RESULT_OK.
 */
package co.sysadex.agronetoapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import co.sysadex.agronetoapp.adapters.AdapterInterests;
import co.sysadex.agronetoapp.objects.Interest;
import co.sysadex.agronetoapp.utils.AnalyticsApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class InterestsActivity extends AppCompatActivity{
    RecyclerView rv_specialties;
    AdapterInterests adapter;
    /**
     * Starts as an empty list, so onBackPressed still returns an empty result when no extras
     * arrived; it is replaced by the caller's list otherwise.
     */
    public ArrayList<Interest> interests = new ArrayList<>();
    String tag ="InterestsActivity";
    Context context;
    public Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_interests);

        AnalyticsApplication application = (AnalyticsApplication)getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Interests Selection");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        Bundle extras = getIntent().getExtras();
        if(extras !=null){
            interests = (ArrayList<Interest>) extras.get("interests");
            Log.i(tag, "interests_size===>"+interests.size());
            initUI();
        }
    }

    private void initUI(){
        rv_specialties = (RecyclerView)findViewById(R.id.rv_specialties);
        // Hands the adapter the same list instance that onBackPressed later filters, rather than a
        // copy.
        adapter = new AdapterInterests(context, interests);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv_specialties.setLayoutManager(mLayoutManager);
        rv_specialties.setItemAnimator(new DefaultItemAnimator());
        rv_specialties.setAdapter(adapter);
    }

    @Override
    public void onBackPressed(){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Interests Selection")
                .setAction("Tap")
                .setLabel("Save Interests")
                .build());
        // Keeps only interests whose is_self is true; for example, 5 interests with 2 marked give
        // my_interests of size 2 while interests still has all 5.
        ArrayList<Interest> interests_selecteds= new ArrayList<>();
        if(interests!=null){
            for(Interest sp: interests){
                if(sp.is_self()){
                    interests_selecteds.add(sp);
                }
            }
            Intent data = new Intent();
            data.putExtra("my_interests", interests_selecteds);
            data.putExtra("interests", interests);
            // finish is called instead of super.onBackPressed, so the screen closes with RESULT_OK
            // and this data rather than as cancelled.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
