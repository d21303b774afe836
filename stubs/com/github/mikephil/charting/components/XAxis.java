// Stand-in for MPAndroidChart 2.x: XAxis, the x axis of a bar chart (a base line with the x labels).
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
