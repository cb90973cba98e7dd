/*
 * Takes a found address string as a one-argument Kotlin function and posts a TaskRunner carrying
 * it and the stored EditText to the setup activity's mainHandler, then returns Unit.
 */
package app.remote;

import android.widget.EditText;

import app.worker.TaskRunner;

import com.elnorel.app.SetupActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AddressFoundCallback extends Lambda implements Function1 {
    public final SetupActivity activity;
    public final EditText editText;

    public AddressFoundCallback(SetupActivity setupActivity, EditText editText) {
        // The 1 passed to Lambda is the function's arity, matching the single argument that invoke
        // takes.
        super(1);
        this.activity = setupActivity;
        this.editText = editText;
    }

    @Override
    public final Object invoke(Object obj) {
        // A non-String argument fails here with a ClassCastException.
        String str = (String) obj;
        this.activity.mainHandler.post(new TaskRunner(this.editText, 5, str));
        return Unit.INSTANCE;
    }
}
