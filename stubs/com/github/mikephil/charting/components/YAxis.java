// Stand-in for MPAndroidChart 2.x: YAxis, a y axis of a bar chart (a side line with the lowest and highest values).
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
