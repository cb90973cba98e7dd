package app.worker;

import com.elnorel.app.RemoteActivity;

/** Closes the remote's connection when its screen goes away. */
public final class CloseConnectionTask implements Runnable {
    public final RemoteActivity activity;

    public CloseConnectionTask(RemoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.connection != null) activity.connection.close();
    }
}
