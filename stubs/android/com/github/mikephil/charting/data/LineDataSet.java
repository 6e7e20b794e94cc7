// Stand-in for MPAndroidChart 3.0.x, which no registry here serves. It holds only the members
// DetailCommodityFragment calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> values, String label) { this.values = values; this.label = label; }

    public void setColor(int color) { this.color = color; }

    @Override public int getColor() { return color; }

    @Override public int getEntryCount() { return values == null ? 0 : values.size(); }

    @Override public Entry getEntryForIndex(int index) { return values.get(index); }
}
