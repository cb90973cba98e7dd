package app.worker;

import app.remote.RemoteKey;

import com.elnorel.app.RemoteActivity;

/** A held key: sends it again and posts itself again, until KeyTouchListener removes it. */
public final class KeyRepeatTask implements Runnable {
    public final RemoteActivity activity;
    public final RemoteKey key;

    public KeyRepeatTask(RemoteActivity activity, RemoteKey key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void run() {
        if (activity.connection != null) activity.executor.execute(new SessionTask(activity.connection, key, activity, 1));
        activity.mainHandler.postDelayed(this, 150);
    }
}
