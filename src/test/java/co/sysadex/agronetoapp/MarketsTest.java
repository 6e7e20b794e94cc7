/*
 * Checks the commodity price list, its search filter and the detail screen with its LineChart
 * history. Expected values come from BackendServer.commodities: the last variation's value with
 * German digit grouping, and the dates of variations inside a window of days. Arrow icons are
 * checked through the resource each decoded bitmap came from. The chart is checked by its entry
 * count and by formatting x-axis index i for each expected date.
 */
package co.sysadex.agronetoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import co.sysadex.agronetoapp.options.CommoditiesFragment;
import co.sysadex.agronetoapp.options.DetailCommodityFragment;

import com.github.mikephil.charting.charts.LineChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import server.BackendServer;

/** Market prices: 6 seeded commodities with a year of weekly variations; even ones rose last week. */
public class MarketsTest extends AppTest {

    static RecyclerView openMarkets(MenuMainActivity menu) {
        // Selecting the tab through the bottom navigation opens CommoditiesFragment; the list then
        // waits for all 6 commodities.
        menu.bottomNavigationView.setSelectedItemId(R.id.action_commodities);
        View root = ((CommoditiesFragment) current(menu)).getView();
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        return list(root, R.id.recyclerView);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until Picasso has put the up (rose) or down arrow into the view. */
    static void waitForArrow(ImageView view, boolean up) {
        int res = up ? R.mipmap.ic_up_green : R.mipmap.ic_down_red;
        // Compares the resource the bitmap was decoded from, as recorded by Robolectric's bitmap
        // shadow, so the up and down arrows are told apart.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId() == res);
    }

    static BackendServer.Commodity commodity(int index) {
        synchronized (BackendServer.class) {
            return BackendServer.commodities.get(index);
        }
    }

    static String lastValue(BackendServer.Commodity c) {
        // Uses the list's last entry. Locale.GERMANY groups digits with dots, so 1234567 gives "$
        // 1.234.567".
        return "$ " + String.format(Locale.GERMANY, "%,d", c.variations.get(c.variations.size() - 1).value);
    }

    /** The dates (dd-MM-yyyy) of the commodity's variations in the last given days. */
    static List<String> dates(BackendServer.Commodity c, int days) {
        // The 24L keeps the product long: 366 days is 31,622,400,000 ms, more than an int holds.
        long since = System.currentTimeMillis() - days * 24L * 3600 * 1000;
        List<String> out = new ArrayList<String>();
        for (BackendServer.Variation v : c.variations) {
            // Formats with Locale.ROOT in the JVM's default time zone, which is expected to match
            // the labels the chart formats.
            if (v.date >= since) out.add(new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(new Date(v.date)));
        }
        return out;
    }

    @Test
    public void pricesListWithArrows() {
        RecyclerView rv = openMarkets(openApp());
        for (int i = 0; i < 2; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(commodity(i).name, text(row, R.id.tv_name));
            assertEquals(lastValue(commodity(i)), text(row, R.id.tv_value));
            // Row 0 is the even commodity that rose, so it must show the up arrow; row 1 the down
            // arrow.
            waitForArrow((ImageView) row.findViewById(R.id.iv_image), i == 0);
        }
    }

    @Test
    public void searchNarrowsByPartOfTheName() {
        MenuMainActivity menu = openApp();
        RecyclerView rv = openMarkets(menu);
        SearchView search = (SearchView) current(menu).getView().findViewById(R.id.srv_terms);
        // "HASS" must match "Aguacate Hass (kg)", so the match is on part of the name and ignores
        // case. The count is checked straight after setQuery, with no wait.
        search.setQuery("HASS", false);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Aguacate Hass (kg)", text(list(current(menu).getView(), R.id.recyclerView).findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));
        // An empty query brings all 6 rows back.
        search.setQuery("", false);
        assertEquals(6, rv.getAdapter().getItemCount());
    }

    static DetailCommodityFragment openFirst(MenuMainActivity menu) {
        openMarkets(menu).findViewHolderForAdapterPosition(0).itemView.performClick();
        DetailCommodityFragment detail = (DetailCommodityFragment) current(menu);
        View loader = detail.getView().findViewById(R.id.fl_loader);
        // The loader is hidden once the history has loaded.
        waitFor(() -> loader.getVisibility() == View.GONE);
        return detail;
    }

    static LineChart chart(DetailCommodityFragment detail) {
        return (LineChart) ((LinearLayout) detail.getView().findViewById(R.id.ll_wrap_chart)).getChildAt(0);
    }

    /** The chart holds one point per date, labelled with it. */
    static void assertChart(LineChart chart, List<String> dates) {
        assertEquals(dates.size(), chart.getLineData().getEntryCount());
        for (int i = 0; i < dates.size(); i++) {
            // Formatting x index i must give the i-th expected date.
            assertEquals(dates.get(i), chart.getXAxis().getValueFormatter().getFormattedValue(i, chart.getXAxis()));
        }
    }

    @Test
    public void priceHistoryChart() {
        DetailCommodityFragment detail = openFirst(openApp());
        View root = detail.getView();
        assertEquals(commodity(0).name, text(root, R.id.tv_title));
        assertEquals(lastValue(commodity(0)), text(root, R.id.tv_last_value));
        waitForArrow((ImageView) root.findViewById(R.id.iv_status), true);
        // A window of 366 days covers a whole year, leap day included.
        assertChart(chart(detail), dates(commodity(0), 366));
    }

    @Test
    public void monthAndYearReloadTheChart() {
        MenuMainActivity menu = openApp();
        DetailCommodityFragment detail = openFirst(menu);
        View root = detail.getView();
        TextView month = (TextView) root.findViewById(R.id.tv_scope_month), year = (TextView) root.findViewById(R.id.tv_scope_year);
        View loader = root.findViewById(R.id.fl_loader);
        int yellow = menu.getResources().getColor(R.color.yellow), green = menu.getResources().getColor(R.color.colorGreen);

        // Clearing the flag first means wasInvalidated afterwards proves a redraw after the tap.
        shadowOf(chart(detail)).clearWasInvalidated();
        month.performClick();
        // The selected scope turns yellow and the other goes back to green.
        assertEquals(yellow, month.getCurrentTextColor());
        assertEquals(green, year.getCurrentTextColor());
        waitFor(() -> loader.getVisibility() == View.GONE);
        assertTrue(shadowOf(chart(detail)).wasInvalidated()); // the month's plot is drawn in place of the year's
        List<String> lastMonth = dates(commodity(0), 31);
        // Weekly variations give 5 points in the last 31 days.
        assertEquals(5, lastMonth.size());
        assertChart(chart(detail), lastMonth);

        year.performClick();
        assertEquals(green, month.getCurrentTextColor());
        assertEquals(yellow, year.getCurrentTextColor());
        waitFor(() -> loader.getVisibility() == View.GONE);
        assertChart(chart(detail), dates(commodity(0), 366));
    }
}
