package androidx.appcompat.widget;

import androidx.emoji2.text.o_2;

import app.remote.RemoteKey;

import com.elnorel.app.RemoteActivity;

/** A held key: sends it again and posts itself again, until KeyTouchListener removes it. */
public final class j_2 implements Runnable {
    public final RemoteActivity activity;
    public final int mode;
    public final RemoteKey key;

    public j_2(RemoteActivity activity, int mode, RemoteKey key) {
        this.activity = activity;
        this.mode = mode;
        this.key = key;
    }

    @Override
    public final void run() {
        if (activity.connection != null) activity.executor.execute(new o_2(activity.connection, key, activity, 1));
        activity.mainHandler.postDelayed(this, 150);
    }
}
