/*
 * Accessibility delegate for the entries of a ClockFaceView. Each entry is reported as one
 * clickable cell, ordered after the entry before it. A click action becomes a synthetic touch-down
 * and touch-up at the entry's centre, sent to the face's hand view t_3, so a screen-reader click
 * takes the same path as a finger tap.
 */
package com.google.android.material.timepicker;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elnorel.app.R;

import e0.n_2;
import e0.o_2;

public final class c_2 extends d0.c_2 {
    public final ClockFaceView d;

    @Override
    public final void d(View view, o_2 nodeInfoCompat) {
        View.AccessibilityDelegate delegate = this.a;
        AccessibilityNodeInfo accessibilityNodeInfo = nodeInfoCompat.a;
        delegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
        // The material_value_index tag must be set to an Integer. Index 0 has no predecessor, so
        // traversal order is set only from the second entry on, pointing at d.x entry index - 1.
        int index = (Integer) view.getTag(R.id.material_value_index);
        if (index > 0) {
            accessibilityNodeInfo.setTraversalAfter((View) d.x.get(index - 1));
        }
        nodeInfoCompat.i(n_2.a(0, 1, index, 1, view.isSelected()));
        accessibilityNodeInfo.setClickable(true);
        nodeInfoCompat.b(e0.i_2.e);
    }

    @Override
    public final boolean g(View view, int action, Bundle arguments) {
        // Action 16 is a click: simulate a touch at the center of the view.
        if (action == 16) {
            long uptimeMillis = SystemClock.uptimeMillis();
            ClockFaceView clockFace = this.d;
            // The entry's hit rect, in its parent's coordinates, is written into the face's shared
            // rect u and then read back for the centre.
            view.getHitRect(clockFace.u);
            float centerX = clockFace.u.centerX();
            float centerY = clockFace.u.centerY();
            // Actions 0 and 1 are MotionEvent ACTION_DOWN and ACTION_UP with the same time stamp,
            // so the hand sees an instant tap at that point.
            clockFace.t_3.onTouchEvent(MotionEvent.obtain(uptimeMillis, uptimeMillis, 0, centerX, centerY, 0));
            clockFace.t_3.onTouchEvent(MotionEvent.obtain(uptimeMillis, uptimeMillis, 1, centerX, centerY, 0));
            return true;
        }
        // Any action other than a click goes to the base delegate.
        return super.g(view, action, arguments);
    }

    public c_2(ClockFaceView clockFaceView) {
        d = clockFaceView;
    }
}
