/*
 * Shows one commodity's price history. When its view is created it reads the signed-in user's
 * email and token from the USER_DATA preferences and wires the back button and two scope filters.
 * It then sends a history request with those credentials, handing the request task this fragment.
 * after_load_history turns a JSON reply into the title, last value, trend arrow and a line chart
 * of the 'variations' points. The month and year labels send the same request with a scope
 * parameter and show the loader until a reply is drawn. One LineChart object is built per view and
 * refilled on each reply.
 */
package co.sysadex.agronetoapp.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;
import co.sysadex.agronetoapp.objects.Commodity;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.analytics.HitBuilders;

import it.sephiroth.android.library.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass that shows the price history of a
 * commodity in a line chart.
 * Use the {@link DetailCommodityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DetailCommodityFragment extends Fragment {

    /**
     * Default returned by the string preference lookups below when a key is absent.
     */
    private static final String TOKEN_NULL = "";

    /**
     * Set in onAttach and used to build the chart, look up resources and load images. Fragment
     * attach precedes onCreateView, so it is already set when declare_fields needs it.
     */
    public Context context;

    /**
     * Host activity, cast in onCreateView; its tracker receives the screen view and both filter
     * events.
     */
    MenuMainActivity menuMainActivity;

    public SharedPreferences.Editor editor;
    SharedPreferences settings;

    String fb_id = "";
    String fb_email = "";
    String device_token;
    String tag = "DetailCommodityFragment";

    String session_email;
    String session_token;
    String session_credits;
    String session_username;
    String session_pin;
    String session_address;
    String session_user_id;
    boolean session_confirmed;
    boolean session_receive_notifications;
    boolean session_first_order;

    //Get the id of the commodity for show the detail.
    public static String commodity_id;
    View view_fragment;

    LinearLayout ll_wrap_chart;
    FrameLayout fl_loader;
    TextView tv_scope_month;
    TextView tv_scope_year;

	 /* La grafica de precios*/

    private LineChart mChart;
    /**
     * Holds the x-axis labels of the last drawn reply; entry i of the chart is labelled with the
     * date at index i.
     */
    String[] array_dates = null;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    FrameLayout fl_icon_back;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DetailCommodityFragment.
     */
    public static DetailCommodityFragment newInstance(String param1, String param2) {
        // newInstance stores its values under param1 and param2 only; the commodity_id that
        // onCreateView reads must be put in the arguments under its own key by the caller.
        DetailCommodityFragment fragment = new DetailCommodityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailCommodityFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be a MenuMainActivity or the cast throws; its tracker is used at once to
        // log this screen.
        menuMainActivity =(MenuMainActivity) getActivity();
        menuMainActivity.mTracker.setScreenName("Commodity");
        menuMainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Bundle extras = getArguments();
        // commodity_id is static, so it is shared by every instance; each view creation with
        // arguments overwrites it, with null if the key is absent.
        if (extras != null) {
            commodity_id = extras.getString("commodity_id");
            if (commodity_id != null) {
                Log.i(tag, "extras===commodity_id==>"+commodity_id);
            }
        }else{
            Log.i(tag, "extras==commodity_id==>null");
        }

        // Inflated before declare_fields, which finds all of its views inside this layout.
        view_fragment =  inflater.inflate(R.layout.fragment_detail_commodity, container, false);
        // The file name and keys must match those the rest of the app writes to.
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        // Email and token read here are the credentials sent with every history request below.
        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_credits = settings.getString("CREDITS", TOKEN_NULL);
        session_email = settings.getString("EMAIL", TOKEN_NULL);
        session_username = settings.getString("USERNAME", TOKEN_NULL);
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", TOKEN_NULL);

        // Must run after the session fields are read, because it sends the first request with
        // session_email and session_token.
        declare_fields();

        return view_fragment;
    }

    /**
     * Finds the views and creates the chart that after_load_history fills. It also wires the back
     * and scope listeners and sends the initial history request without a scope parameter.
     */
    private void declare_fields() {
        fl_icon_back = (FrameLayout) view_fragment.findViewById(R.id.fl_icon_back);
        ll_wrap_chart = (LinearLayout) view_fragment.findViewById(R.id.ll_wrap_chart);
        fl_loader = (FrameLayout) view_fragment.findViewById(R.id.fl_loader);
        tv_scope_month = (TextView) view_fragment.findViewById(R.id.tv_scope_month);
        tv_scope_year = (TextView) view_fragment.findViewById(R.id.tv_scope_year);

        // The chart is created in code and only added to ll_wrap_chart once a reply has been
        // drawn, so it is not part of the layout before the first reply.
        mChart = new LineChart(context);

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        mChart.setLayoutParams(layout);

        fl_icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MenuMainActivity)context).onBackPressed();
            }
        });

        tv_scope_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Commodity")
                        .setAction("Filter")
                        .setLabel("Month Filter")
                        .build());

                // The loader covers the chart while the request runs, and after_load_history hides
                // it. The chosen scope label turns yellow and the other green, so the colors mark
                // the active filter.
                fl_loader.setVisibility(View.VISIBLE);
                tv_scope_month.setTextColor(context.getResources().getColor(R.color.yellow));
                tv_scope_year.setTextColor(context.getResources().getColor(R.color.colorGreen));

                // A new request and task are built on each click and given this fragment; the
                // task's client is only touched after init_client.
                APIRequest request = new APIRequest(APIRequest.HISTORY_COMMODITY, RestClient.RequestMethod.GET);
                ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
                api_server.detailCommodityFragment = DetailCommodityFragment.this;
                api_server.init_client();
                // The scope parameter is the only difference from the year listener and from the
                // initial request, which sends none.
                api_server.client.AddParam("scope", "month");
                api_server.client.AddParam("user_email", session_email);
                api_server.client.AddParam("user_token", session_token);
                api_server.client.AddParam("platform", "android");
                api_server.client.AddParam("locale", "es");
                api_server.execute();
            }
        });

        tv_scope_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                menuMainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Commodity")
                        .setAction("Filter")
                        .setLabel("Year Filter")
                        .build());

                // Mirrors the month listener with the colors swapped and the scope set to year.
                fl_loader.setVisibility(View.VISIBLE);
                tv_scope_month.setTextColor(context.getResources().getColor(R.color.colorGreen));
                tv_scope_year.setTextColor(context.getResources().getColor(R.color.yellow));

                APIRequest request = new APIRequest(APIRequest.HISTORY_COMMODITY, RestClient.RequestMethod.GET);
                ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
                api_server.detailCommodityFragment = DetailCommodityFragment.this;
                api_server.init_client();
                api_server.client.AddParam("scope", "year");
                api_server.client.AddParam("user_email", session_email);
                api_server.client.AddParam("user_token", session_token);
                api_server.client.AddParam("platform", "android");
                api_server.client.AddParam("locale", "es");
                api_server.execute();
            }
        });

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

        String formattedDate = df.format(c.getTime());

        Log.e(tag,"current_date====>"+formattedDate);

        // Initial load when the view is created: same credentials, platform and locale as the
        // filters, but no scope parameter.
        APIRequest request = new APIRequest(APIRequest.HISTORY_COMMODITY, RestClient.RequestMethod.GET);
        ServerAPIAsyncTask api_server = new ServerAPIAsyncTask(request);
        api_server.detailCommodityFragment = DetailCommodityFragment.this;
        api_server.init_client();
        api_server.client.AddParam("user_email", session_email);
        api_server.client.AddParam("user_token", session_token);
        api_server.client.AddParam("platform", "android");
        api_server.client.AddParam("locale", "es");
        api_server.execute();

    }


    //Handle the JSONobject
    public void after_load_history(JSONObject response){
        // The outer try covers reading the 'variations' array. If it throws, the trace is printed,
        // and the loader and any chart already shown stay as they were.
        try {

            Commodity commodity = new Commodity(response);
            JSONArray values = response.getJSONArray("variations");

            TextView tv_title = (TextView) view_fragment.findViewById(R.id.tv_title);
            tv_title.setText(commodity.getName());

            TextView tv_last_value = (TextView) view_fragment.findViewById(R.id.tv_last_value);
            tv_last_value.setText(commodity.getLast_value());

            ImageView iv_status = (ImageView) view_fragment.findViewById(R.id.iv_status);
            // A status of "1" shows the green up arrow and any other non-null status the red down
            // arrow. A null status leaves the icon as the layout set it.
            if(commodity.getLast_status()!=null){
                if(commodity.getLast_status().equals("1")){
                    Picasso.with(context).load(R.mipmap.ic_up_green).into(iv_status);
                }else{
                    Picasso.with(context).load(R.mipmap.ic_down_red).into(iv_status);
                }
            }

            // Hidden before the chart is built, so a failure inside the inner try still removes
            // the loader.
            fl_loader.setVisibility(View.GONE);

            mChart.setTouchEnabled(true);
            mChart.setDragEnabled(true);
            mChart.setScaleEnabled(true);
            mChart.setDrawGridBackground(true);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            ArrayList<Entry> valuesY = new ArrayList<>();

            // Final so the axis formatter below can read it; index i holds the date label of entry
            // i.
            final String[] dates = new String[values.length()];
            double value;

            try {
                for (int i = 0; i < values.length(); i++) {
                    dates[i] = values.getJSONObject(i).getString("date");

                    // Reset for each point, so a point whose value is an empty string is plotted
                    // at 0 rather than keeping the previous point's value.
                    value = 0.0;

                    if(values.getJSONObject(i).get("value")!=null &&  !values.getJSONObject(i).getString("value").equals(""))
                        value = values.getJSONObject(i).getDouble("value");

                    // The x value is the index, not a date, so point i sits at x = i; three
                    // variations give x = 0, 1 and 2.
                    valuesY.add(new Entry(i, (float)value));

                }

                this.array_dates = dates;

                String variations = context.getResources().getString(R.string.variations);
                // A single data set, replaced wholesale on every reply, so switching scope draws
                // only the new range.
                LineDataSet d1 = new LineDataSet(valuesY, variations);
                d1.setColor(getResources().getColor(R.color.yellow));

                dataSets.add(d1);

                LineData data = new LineData(dataSets);
                mChart.setData(data);

                String no_data = context.getResources().getString(R.string.no_data_to_show);
                mChart.setNoDataText(no_data);

                Description description = new Description();
                String date_records = context.getResources().getString(R.string.date_records);
                description.setText(date_records);
                mChart.setDescription(description);
                mChart.getAxisRight().setEnabled(false);

                XAxis xAxis = mChart.getXAxis();
                // At most 8 x units are visible at once. With 30 points, the user drags, which
                // setDragEnabled above allows, to reach the rest.
                mChart.setVisibleXRangeMaximum(8);
                // Granularity 1 keeps axis labels on whole x values, which are the indices the
                // formatter turns into dates.
                xAxis.setGranularity(1f);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setLabelRotationAngle(20);

                IAxisValueFormatter formatter = new IAxisValueFormatter() {

                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                         // Maps the x index back to its date string; x = 2 shows dates[2].
                         return dates[(int) value];
                    }
                };

                xAxis.setValueFormatter(formatter);

                // Pads the axis by half a unit on each side. With 10 points at x = 0..9, the axis
                // runs from -0.5 to 9.5, so the first and last points are not drawn on the edges.
                mChart.getXAxis().setAxisMaximum(mChart.getLineData().getXMax() + 0.5f);
                mChart.getXAxis().setAxisMinimum(mChart.getLineData().getXMin() - 0.5f);
                // Draws the new data in place of the plot already shown.
                mChart.invalidate();

                // The chart is reused on every reload, so add it only once.
                if (mChart.getParent() == null) {
                    ll_wrap_chart.addView(mChart);
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    public void onButtonPressed(Uri uri) {
        // Forwards the uri only when a listener is set; otherwise the call does nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        // Stores the context used by declare_fields and after_load_history for resources, images
        // and the chart.
        this.context = _context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = getActivity();
    }

    /**
     * Callback for interaction events coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
