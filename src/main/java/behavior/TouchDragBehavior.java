/*
 * Tracks a vertical touch drag on a coordinator layout child by following one active pointer and
 * its last Y position. Intercept claims a move made while dragging once it passes the touch slop.
 * onTouchEvent updates the pointer, last Y, dragging flag and velocity tracker on move, up, cancel
 * and pointer-up events, using the state both methods share.
 */
package behavior;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.activity.h_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class TouchDragBehavior extends BaseBehavior {
    /**
     * -1 means no pointer is being followed.
     */
    public int activePointerId = -1;
    public int lastTouchY;
    /**
     * -1 until the first intercept call reads the scaled slop from the parent's ViewConfiguration,
     * so the lookup happens once.
     */
    public int touchSlop = -1;
    public boolean dragging;
    public VelocityTracker velocityTracker;

    public TouchDragBehavior() {}

    @Override
    public final boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        if (this.touchSlop < 0) {
            this.touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }
        if (event.getActionMasked() == 2 && this.dragging) {
            int i = this.activePointerId;
            if (i == -1) {
                return false;
            }
            int pointerIndex = event.findPointerIndex(i);
            if (pointerIndex == -1) {
                return false;
            }
            int y = (int) event.getY(pointerIndex);
            // Only a vertical move larger than the slop is claimed; with slop 8 and last Y 100, a
            // new Y of 109 intercepts and becomes the new reference.
            if (Math.abs(y - this.lastTouchY) > this.touchSlop) {
                this.lastTouchY = y;
                return true;
            }
        }
        // Any event other than down only feeds the tracker and is not intercepted.
        if (event.getActionMasked() != 0) {
            VelocityTracker velocityTracker = this.velocityTracker;
            if (velocityTracker != null) {
                velocityTracker.addMovement(event);
            }
            return false;
        }
        this.activePointerId = -1;
        event.getX();
        event.getY();
        h_2.i(child);
        throw null;
    }

    @Override
    public final boolean onTouchEvent(View parent, MotionEvent event) {
        switch (event.getActionMasked()) {
            case 1:
                VelocityTracker velocityTracker = this.velocityTracker;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Units of 1000 give the velocity in pixels per second.
                    this.velocityTracker.computeCurrentVelocity(1000);
                    this.velocityTracker.getYVelocity(this.activePointerId);
                    h_2.h(parent);
                    throw null;
                }
                // Without a tracker, up ends the drag like cancel.
            case 3:
                this.dragging = false;
                this.activePointerId = -1;
                VelocityTracker velocityTracker2 = this.velocityTracker;
                if (velocityTracker2 != null) {
                    // The tracker is recycled and dropped together so a recycled instance is never
                    // fed again.
                    velocityTracker2.recycle();
                    this.velocityTracker = null;
                }
                break;
            case 2:
                int pointerIndex = event.findPointerIndex(this.activePointerId);
                // A move whose active pointer is absent from this event is ignored and skips the
                // tracker.
                if (pointerIndex != -1) {
                    this.lastTouchY = (int) event.getY(pointerIndex);
                    h_2.h(parent);
                    throw null;
                }
                return false;
            case 6:
                // When a pointer lifts, the other of the first two takes over: if index 0 lifted,
                // index 1 becomes active, otherwise index 0.
                int actionIndex = event.getActionIndex() != 0 ? 0 : 1;
                this.activePointerId = event.getPointerId(actionIndex);
                // Adding 0.5 before the cast rounds a positive Y, so 12.6 becomes 13.
                this.lastTouchY = (int) (event.getY(actionIndex) + 0.5f);
                break;
        }
        VelocityTracker velocityTracker3 = this.velocityTracker;
        if (velocityTracker3 != null) {
            velocityTracker3.addMovement(event);
        }
        return this.dragging;
    }

    public TouchDragBehavior(int i) {
        super(0);
    }
}
