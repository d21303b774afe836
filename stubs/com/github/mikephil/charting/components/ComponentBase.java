// Stand-in for MPAndroidChart 2.x: ComponentBase, a part of a chart (axis, legend) that can be
// switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
