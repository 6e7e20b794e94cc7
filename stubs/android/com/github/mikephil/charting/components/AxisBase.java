// Stand-in for MPAndroidChart 3.0.x, which no registry here serves. It holds only the members
// DetailCommodityFragment calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    private boolean enabled = true;
    private float granularity = 1f;
    private IAxisValueFormatter valueFormatter;
    private Float axisMinimum, axisMaximum;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setGranularity(float granularity) { this.granularity = granularity; }

    public void setValueFormatter(IAxisValueFormatter f) { valueFormatter = f; }

    /**
     * Null until set, unlike MPAndroidChart, which returns a default formatter.
     */
    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }

    public void setAxisMinimum(float min) { axisMinimum = min; }

    public void setAxisMaximum(float max) { axisMaximum = max; }

    /** The value set with setAxisMinimum/Maximum, else the given one from the data. */
    public float getAxisMinimum(float dataMin) { return axisMinimum != null ? axisMinimum : dataMin; }

    public float getAxisMaximum(float dataMax) { return axisMaximum != null ? axisMaximum : dataMax; }
}
