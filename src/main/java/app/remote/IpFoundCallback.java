/*
 * Takes a found address, passed to b as a String, and posts an ActionRunnable carrying it and the
 * EditText to the activity's main handler, so the UI change runs there.
 */
package app.remote;

import android.widget.EditText;

import com.elnorel.app.SetupActivity;

import tasks.ActionRunnable;

public final class IpFoundCallback extends f2.e_2 implements e2.l {
    public final SetupActivity activity;
    public final EditText ipText;

    public IpFoundCallback(SetupActivity activity, EditText ipText) {
        super();
        this.activity = activity;
        this.ipText = ipText;
    }

    @Override
    public final Object b(Object obj) {
        // The argument must be a String, or this cast throws ClassCastException.
        String found = (String) obj;
        this.activity.mainHandler.post(new ActionRunnable(this.ipText, 4, found));
        return y1.e_2.a;
    }
}
