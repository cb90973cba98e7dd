package androidx.activity;

import com.elnorel.app.RemoteActivity;

/** Closes the remote's connection when its screen goes away. */
public final class d_2 implements Runnable {
    public final int mode;
    public final RemoteActivity activity;

    public d_2(int mode, RemoteActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.connection != null) activity.connection.close();
    }
}
