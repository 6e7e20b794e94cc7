// Stand-in for MPAndroidChart 3.0.x, which no registry here serves. It holds only the members
// DetailCommodityFragment calls.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "Description Label";

    public void setText(String text) { this.text = text; }

    public String getText() { return text; }
}
