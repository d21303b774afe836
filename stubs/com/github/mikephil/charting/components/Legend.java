// Stand-in for MPAndroidChart 2.x: Legend, the key under a chart (a colour box and label per data set).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
