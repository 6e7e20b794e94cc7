/*
 * Shows the blog categories as a vertical list inside the main menu activity. onCreateView first
 * records a "Categories" screen view through the activity's analytics tracker, then inflates the
 * layout, sends the header's back icon to the activity's back handling, and gives the list to
 * AdapterCategories. The fragment lifecycle calls onAttach before onCreateView, so the context
 * field is already set when the adapter and layout manager are built from it.
 */
package co.sysadex.agronetoapp.options;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.adapters.AdapterCategories;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Blog category picker; AdapterCategories loads the list and opens the blog filtered by the
 * tapped category.
 */
public class CategoriesFragment extends Fragment {

    /**
     * Set in onAttach and null before it; the adapter and layout manager both take it.
     */
    public Context context;
    MenuMainActivity menuMainActivity;
    View view_fragment, header;
    FrameLayout fl_icon_back;
    RecyclerView mRecyclerView;
    AdapterCategories adapter;

    public CategoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assumes the host is MenuMainActivity; any other host makes this cast throw
        // ClassCastException, and the tracker below is read from it.
        menuMainActivity = (MenuMainActivity) getActivity();
        menuMainActivity.mTracker.setScreenName("Categories");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        view_fragment = inflater.inflate(R.layout.fragment_categories, container, false);

        header = view_fragment.findViewById(R.id.layout_header);
        fl_icon_back = (FrameLayout) header.findViewById(R.id.fl_icon_back);
        fl_icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header icon goes through the activity, so it acts like the device's back
                // key.
                menuMainActivity.onBackPressed();
            }
        });

        // The adapter sends its own request (step 34) when it is built.
        adapter = new AdapterCategories(context);
        mRecyclerView = (RecyclerView) view_fragment.findViewById(R.id.recyclerView);
        // The third argument false keeps the normal top-to-bottom order.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);

        return view_fragment;
    }

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        context = _context;
    }
}
