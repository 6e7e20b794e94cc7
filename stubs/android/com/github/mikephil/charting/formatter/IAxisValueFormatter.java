// Stand-in for MPAndroidChart 3.0.x, which no registry here serves. It holds only the members
// DetailCommodityFragment calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
