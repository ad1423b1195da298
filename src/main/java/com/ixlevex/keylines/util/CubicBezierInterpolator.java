package com.ixlevex.keylines.util;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * <p/>
 * A cubic-bezier easing curve from (0, 0) to (1, 1) through the two given control points, as in
 * CSS's cubic-bezier(x1, y1, x2, y2).
 */
public class CubicBezierInterpolator implements Interpolator {

    // The support library's path interpolator does the curve's work
    private final Interpolator curve;

    public CubicBezierInterpolator(double x1, double y1, double x2, double y2) {
        curve = PathInterpolatorCompat.create((float) x1, (float) y1, (float) x2, (float) y2);
    }

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
