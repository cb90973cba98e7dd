package app.remote;

import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import app.worker.KeyRepeatTask;
import app.worker.SessionTask;

import com.elnorel.app.RemoteActivity;

import kotlin.jvm.internal.Ref;

/**
 * On press, sends the key once off the UI thread and, for repeatable keys, posts a task after 450
 * ms. Release or cancel removes that task. repeat.element holds the pending task, or null when there
 * is none.
 */
public final class RepeatTouchListener implements View.OnTouchListener {
    public final RemoteActivity activity;
    public final RemoteKey key;
    public final Ref.ObjectRef repeat;

    public RepeatTouchListener(RemoteActivity remoteActivity, RemoteKey remoteKey, Ref.ObjectRef repeatState) {
        this.activity = remoteActivity;
        this.key = remoteKey;
        this.repeat = repeatState;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        RemoteActivity remoteActivity = this.activity;
        RemoteKey remoteKey = this.key;
        Ref.ObjectRef repeatState = this.repeat;
        int action = motionEvent.getAction();
        Handler mainHandler = remoteActivity.mainHandler;
        // Actions other than down, up and cancel are consumed unchanged, and returning
        // true keeps the rest of the gesture coming here.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                return true;
            }
            view.setPressed(false);
            Runnable runnable = (Runnable) repeatState.element;
            if (runnable != null) {
                // Removal needs the same instance that was posted, hence the stored reference.
                mainHandler.removeCallbacks(runnable);
            }
            repeatState.element = null;
            return true;
        }
        view.setPressed(true);
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        RemoteControl activeConnection = remoteActivity.connection;
        if (activeConnection != null) {
            // The send runs on the executor, not the UI thread. It is skipped when there is no
            // connection.
            remoteActivity.executor.execute(new SessionTask(activeConnection, remoteKey, remoteActivity, 1));
        }
        if (RemoteKey.repeatable.contains(remoteKey)) {
            KeyRepeatTask repeatTask = new KeyRepeatTask(remoteActivity, remoteKey);
            // Stored before posting so a quick release can still remove it.
            repeatState.element = repeatTask;
            // Delay before a held key starts repeating
            mainHandler.postDelayed(repeatTask, 450L);
            return true;
        }
        return true;
    }
}
