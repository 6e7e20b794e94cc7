// Stand-in for MPAndroidChart 3.0.x, which no registry here serves. It holds only the members
// DetailCommodityFragment calls.
package com.github.mikephil.charting.data;

public class Entry {
    private final float x, y;

    public Entry(float x, float y) { this.x = x; this.y = y; }

    public float getX() { return x; }

    public float getY() { return y; }
}
