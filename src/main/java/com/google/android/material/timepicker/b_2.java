/*
 * One-shot pre-draw listener: once the ClockFaceView is shown, it removes itself and sets the
 * radius to half the height minus the hand view's d and the face's B.
 */
package com.google.android.material.timepicker;

import android.view.ViewTreeObserver;

public final class b_2 implements ViewTreeObserver.OnPreDrawListener {
    public final ClockFaceView a;

    @Override
    public final boolean onPreDraw() {
        ClockFaceView clockFace = this.a;
        // While the view is hidden the listener stays registered and drawing goes ahead, so the
        // radius is computed only once the view is shown.
        if (!clockFace.isShown()) {
            return true;
        }
        clockFace.getViewTreeObserver().removeOnPreDrawListener(this);
        int radius = clockFace.getHeight() / 2 - clockFace.t_3.d - clockFace.B;
        // f and the hand's update run only on a change. Example: height 200, d 10 and B 20 give
        // 70.
        if (radius != clockFace.r) {
            clockFace.r = radius;
            clockFace.f();
            int newRadius = clockFace.r;
            ClockHandView clockHand = clockFace.t_3;
            clockHand.l = newRadius;
            clockHand.invalidate();
        }
        return true;
    }

    public b_2(ClockFaceView clockFaceView) {
        a = clockFaceView;
    }
}
