// Stand-in for MPAndroidChart 2.x: Easing, the speed curves of chart animations.
package com.github.mikephil.charting.animation;

public final class Easing {

    public enum EasingOption {
        Linear,
        EaseInOutQuad
    }

    private Easing() {
    }

    /** The animation phase (0 to 1) at time fraction t (0 to 1). */
    public static float ease(EasingOption option, float t) {
        switch (option) {
            case EaseInOutQuad:
                return t < 0.5f ? 2 * t * t : -1 + (4 - 2 * t) * t;
            default:
                return t;
        }
    }
}
