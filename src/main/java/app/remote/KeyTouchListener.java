/*
 * Turns touches on one remote button into key sends. A press sends the key once through a
 * SessionTask on the activity's executor. For keys in RemoteKey.repeatable, it also posts a
 * KeyRepeatTask to the main handler, and the shared Ref holder keeps that task so a release or
 * cancel can remove it.
 */
package app.remote;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import app.worker.KeyRepeatTask;
import app.worker.SessionTask;
import com.elnorel.app.RemoteActivity;
import kotlin.jvm.internal.Ref;

// الزرار بيبعت أمره أول ما يتضغط؛ الزراير اللي بتتكرر بتجدول مهمة بعد 450 مللي ثانية بتتلغي لما الضغطة تخلص أو تتقطع
public final class KeyTouchListener implements View.OnTouchListener {

    public final RemoteActivity activity;
    public final RemoteKey key;
    /**
     * The holder for the pending repeat task; it is non-null only between a repeatable press and
     * its release or cancel.
     */
    public final Ref.ObjectRef repeat;

    public KeyTouchListener(final RemoteActivity host, final RemoteKey which,
                            final Ref.ObjectRef holder) {
        activity = host;
        key = which;
        repeat = holder;
    }

    @Override
    public boolean onTouch(final View button, final MotionEvent record) {
        switch (record.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                button.setPressed(true);
                button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                final var link = activity.connection;
                // With no connection, a press still shows the pressed state and vibrates but sends
                // nothing.
                if (link != null) activity.executor
                        .execute(new SessionTask(link, key, activity, 1));
                if (RemoteKey.repeatable.contains(key)) {
                    final var repeatTask = new KeyRepeatTask(activity, key);
                    repeat.element = repeatTask;
                    activity.mainHandler.postDelayed(repeatTask, 450);
                }
            }
            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                button.setPressed(false);
                if (repeat.element != null) {
                    // Removing the posted task stops it from running later, and nulling the holder
                    // keeps a second release from acting on it again.
                    activity.mainHandler.removeCallbacks((Runnable) repeat.element);
                    repeat.element = null;
                }
            }
            default -> { }
        }
        // Returning true consumes every event, so the view's own touch handling never runs; that
        // is why the pressed state is set by hand above.
        return true;
    }
}
