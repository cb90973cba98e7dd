package app.remote;

import android.widget.EditText;

import app.worker.TaskRunner;

import com.elnorel.app.SetupActivity;

import functions.ResultFunction;

import runtime.Checks;
import runtime.UnitValue;

import support.LambdaBase;

/**
 * Called with a string from the scan probes, which run on pool threads.
 */
public final class PrefixCallback extends LambdaBase implements ResultFunction {
    public final SetupActivity activity;
    public final EditText editText;

    public PrefixCallback(SetupActivity setupActivity, EditText editText) {
        super();
        this.activity = setupActivity;
        this.editText = editText;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Checks.checkParameter((Object) str, "f");
        // The view update is posted to the main thread through TaskRunner mode 5. It is not done
        // on the calling thread.
        this.activity.mainHandler.post(new TaskRunner(this.editText, 5, str));
        return UnitValue.INSTANCE;
    }
}
