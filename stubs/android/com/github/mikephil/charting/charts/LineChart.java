// Stand-in for MPAndroidChart 3.0.x, which no registry here serves. It holds only the members
// DetailCommodityFragment calls; it draws a plain line with x labels, without touch handling.
// As nothing can be dragged into view, setVisibleXRangeMaximum(n) labels at most about n points.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {

    private LineData data;
    private String noDataText = "No chart data available.";
    private Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true;
    private boolean drawGridBackground = false;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    /** As in the library, new data is drawn once the caller invalidates the chart. */
    public void setData(LineData data) { this.data = data; }

    public LineData getData() { return data; }

    public LineData getLineData() { return data; }

    public void setNoDataText(String text) { noDataText = text; }

    public void setDescription(Description description) { this.description = description; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisRight() { return axisRight; }

    /**
     * The touch, drag and scale flags are only stored and never read in this stub, while the
     * library uses them to enable gestures.
     */
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }

    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    public void setVisibleXRangeMaximum(float range) { visibleXRangeMaximum = range; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        int w = getWidth(), h = getHeight();
        paint.setTextSize(11 * d);
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, w / 2f, h / 2f, paint);
            return;
        }
        float left = 16 * d, right = w - 16 * d, top = 16 * d, bottom = h - 56 * d;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        float xMin = xAxis.getAxisMinimum(data.getXMin()), xMax = xAxis.getAxisMaximum(data.getXMax());
        float yMin = data.getYMin(), yMax = data.getYMax();
        if (xMax <= xMin) { xMin -= 1; xMax += 1; }
        if (yMax <= yMin) { yMin -= 1; yMax += 1; }
        IAxisValueFormatter formatter = xAxis.getValueFormatter();
        int labelEvery = (int) Math.ceil((xMax - xMin) / visibleXRangeMaximum);

        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            paint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
                float py = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
                if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(px, py, 3 * d, paint);

                // The stub never draws the right axis, and draws these x labels even after the x
                // axis was disabled with setEnabled(false), unlike the library, whose renderers
                // skip disabled axes.
                if (i % labelEvery != 0) continue;
                // x label under the point, turned by the axis's rotation angle
                String label = formatter != null ? formatter.getFormattedValue(e.getX(), xAxis)
                        : String.valueOf(e.getX());
                paint.setColor(Color.DKGRAY);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), px, bottom + 12 * d);
                canvas.drawText(label, px - paint.measureText(label) / 2, bottom + 12 * d, paint);
                canvas.restore();
                paint.setColor(set.getColor());
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * d);
            canvas.drawPath(path, paint);
        }

        if (description != null && description.getText() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), right, h - 4 * d, paint);
        }
    }
}
