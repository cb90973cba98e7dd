package com.elnorel.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.remote.RemoteKey;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Drives the screens as a user does: fields, buttons, key presses, and waits for their work. */
final class Drive {
    static SetupActivity setup(String kind) {
        return Robolectric.buildActivity(SetupActivity.class, new Intent().putExtra("kind", kind)).setup().get();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.tvStatus)).getText().toString();
    }

    /** Fills the form and presses Test connection; returns the status it ends with. */
    static String test(SetupActivity a, int brand, String ip, String extra) throws InterruptedException {
        ((Spinner) a.findViewById(R.id.spBrand)).setSelection(brand);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.etIp)).setText(ip);
        ((EditText) a.findViewById(R.id.etExtra)).setText(extra);
        return click(a, R.id.btnTest);
    }

    /** Clicks and waits until the status shows a result (success or error colour). */
    static String click(SetupActivity a, int button) throws InterruptedException {
        TextView status = a.findViewById(R.id.tvStatus);
        a.findViewById(button).performClick();
        waitFor(() -> status.getCurrentTextColor() != a.getColor(R.color.text_secondary));
        return status.getText().toString();
    }

    /** Saves the form and opens the remote screen that Save starts. */
    static RemoteActivity save(SetupActivity a) {
        a.findViewById(R.id.btnSave).performClick();
        Intent remote = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(RemoteActivity.class, remote).setup().get();
    }

    /** Touches a key's button for holdMs of the main looper's clock, then lets it go. */
    static void press(RemoteActivity r, RemoteKey key, long holdMs) {
        View button = r.getWindow().getDecorView().findViewWithTag(key.name());
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
