/*
 * Replays a script of user steps on the app from HomeActivity and prints each screen's visible
 * texts after every step. Open activities are tracked on a stack of ActivityControllers. Steps
 * come from the steps system property split on semicolons, or else from standard input one line at
 * a time. After each step, settle runs the main looper for 200 ms of wall time, pops the top
 * screen if it is finishing and pushes one for any started intent, so the stack follows the
 * screens as they open and close. When the steps run out, the remaining screens are paused,
 * stopped and destroyed top first.
 */
package com.elnorel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its launcher does (HomeActivity) under Robolectric, plays the steps of the
 * "steps" property as a user would and prints what the screen shows after each. Asserts nothing.
 * Steps, separated by ";": click ID | type ID TEXT | pick ID POSITION | press KEY | hold KEY MS |
 * wait MS | back.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    /**
     * The top of the deque is the screen that steps act on; push and pop give last-in, first-out
     * order like a back stack.
     */
    private final ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void launch() throws Exception {
        screens.push(Robolectric.buildActivity(HomeActivity.class).setup());
        show("start");
        String given = System.getProperty("steps");
        java.util.Iterator<String> steps = given != null ? java.util.Arrays.asList(given.split(";")).iterator()
                : new java.io.BufferedReader(new java.io.InputStreamReader(System.in)).lines().iterator();
        while (steps.hasNext()) {
            String step = steps.next();
            // The split yields at most three words, so the text of a type step may hold spaces; a
            // blank line gives an empty first word and is skipped.
            String[] w = step.trim().split(" ", 3);
            if (w[0].isEmpty()) continue;
            Activity a = screens.peek().get();
            switch (w[0]) {
                case "click": view(a, w[1]).performClick(); break;
                case "type": ((EditText) view(a, w[1])).setText(w.length > 2 ? w[2] : ""); break;
                case "pick": ((Spinner) view(a, w[1])).setSelection(Integer.parseInt(w[2])); break;
                case "press": touch(a, w[1], 0); break;
                case "hold": touch(a, w[1], Long.parseLong(w[2])); break;
                case "wait": settle(Long.parseLong(w[1])); break;
                // back only marks the activity as finishing; settle sees isFinishing and pops it.
                case "back": a.finish(); break;
                default: System.out.println("unknown step: " + step);
            }
            // Every step, including wait and unknown ones, gets 200 ms more settling so the
            // printed state includes work it posted.
            settle(200);
            show(step.trim());
        }
        while (!screens.isEmpty()) screens.pop().pause().stop().destroy();
    }

    private void touch(Activity a, String key, long holdMs) {
        // Key buttons are found by their tag, which holds the key name; a hold of 0 skips idling,
        // so down and up share one timestamp.
        View button = a.getWindow().getDecorView().findViewWithTag(key);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        if (holdMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static View view(Activity a, String id) {
        // Turns an id name such as btnTest into its resource id in the app's package.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /** Lets background work report back for ms, then follows the screens that opened or closed. */
    private void settle(long ms) throws Exception {
        // Sleeping between idles lets background threads post results that the next idle then
        // runs; the wall-clock bound ends the loop even if nothing arrives.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity a = screens.peek().get();
        // The intent is read before any pop, so an intent started by a finishing screen, such as
        // Save opening the remote, is pushed above the screen beneath it.
        Intent next = shadowOf(a).getNextStartedActivity();
        if (a.isFinishing()) {
            screens.pop().pause().stop().destroy();
            if (!screens.isEmpty()) screens.peek().restart().start().resume();
        } else if (next != null) {
            // A screen that stays open while another starts is paused and stopped, as it would be
            // when covered.
            screens.peek().pause().stop();
        }
        if (next != null) {
            // The started class is loaded by its component name and set up with the intent itself,
            // so extras such as kind reach it.
            screens.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup());
        }
    }

    private void show(String step) {
        System.out.println("== " + step);
        // The stack is empty once the last screen has finished and been popped.
        if (screens.isEmpty()) {
            System.out.println("(app closed)");
            return;
        }
        Activity a = screens.peek().get();
        System.out.println("[" + a.getClass().getSimpleName() + "]");
        StringBuilder keys = new StringBuilder();
        print(a.getWindow().getDecorView(), keys);
        if (keys.length() > 0) System.out.println("  keys:" + keys);
    }

    /** Each visible text with its id (or spinner) and colour; key buttons go on one line. */
    private static void print(View v, StringBuilder keys) {
        // Hidden views are skipped along with everything inside them.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), keys);
        } else if (v.getTag() != null) {
            // Any tagged leaf is treated as a key button and cast to TextView; its label joins the
            // single keys line.
            keys.append(" [").append(((TextView) v).getText()).append("]");
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            // A view with no positive id is labelled spinner when its parent is a Spinner, and
            // otherwise left unnamed.
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId())
                    : v.getParent() instanceof Spinner ? "spinner" : "";
            // Empty text falls back to the hint in parentheses, or to () when there is no hint.
            String text = t.getText().length() > 0 ? t.getText().toString() : "(" + (t.getHint() == null ? "" : t.getHint()) + ")";
            // The alpha byte is masked off, so a colour of 0xFF336699 prints as #336699.
            System.out.printf("  %s: %s  #%06X%n", id, text, t.getCurrentTextColor() & 0xFFFFFF);
        }
    }
}
