/*
 * Runs one of two background jobs for the setup screen, chosen by which constructor set mode. Mode
 * 0 scans an address prefix: it fans out PortProbeTask jobs over a 48-thread pool, all sharing the
 * activity's stop flag, a found flag and one result holder, then posts a StatusUpdater with
 * whatever result holds. Mode 1 reports a connection outcome: a null text means a pairing code is
 * needed, and a non-null text is shown as a failed status.
 */
package app.remote;

import android.view.View;
import android.widget.EditText;

import com.elnorel.app.R;
import com.elnorel.app.SetupActivity;

import connection.SecureConnection;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Ref;

public final class NetworkScanTask implements Runnable {
    /**
     * Holds a Brand in mode 0 and a SecureConnection in mode 1; run casts it to the type that
     * matches mode.
     */
    public final Object target;
    public final String text;
    public final SetupActivity activity;
    public final EditText editText;
    /**
     * 0 for the address scan, 1 for the connection result; any value other than 0 takes the
     * default branch.
     */
    public final int mode;

    public NetworkScanTask(Brand brand, String str, SetupActivity setupActivity, EditText editText) {
        this.mode = 0;
        this.target = brand;
        this.text = str;
        this.activity = setupActivity;
        this.editText = editText;
    }

    public NetworkScanTask(String str, SetupActivity setupActivity, SecureConnection encryptedChannel, EditText editText) {
        this.mode = 1;
        this.text = str;
        this.activity = setupActivity;
        this.target = encryptedChannel;
        this.editText = editText;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0:
                    // The activity's destroyed flag is handed to each probe as its stop signal.
                    AtomicBoolean stop = this.activity.destroyed;
                    AddressFoundCallback onFound = new AddressFoundCallback(this.activity, this.editText);
                    // At most 48 of the 254 probes run at once; the rest wait in the pool's queue.
                    ExecutorService pool = Executors.newFixedThreadPool(48);
                    AtomicBoolean found = new AtomicBoolean(false);
                    // found and result are shared by every probe. result stays null unless a probe
                    // stores an address in it, and StatusUpdater mode 0 turns that null into the
                    // not-found message.
                    Ref.ObjectRef result = new Ref.ObjectRef();
                    // Probe every host address under the prefix
                    for (int host = 1; host < 255; host++) {
                        pool.execute(new PortProbeTask(stop, found, (Brand) this.target, this.text + '.' + host, result, onFound));
                    }
                    // shutdown lets queued probes still run but accepts no new ones. Without it
                    // the pool never terminates, so awaitTermination would always wait the full
                    // timeout.
                    pool.shutdown();
                    // Waits at most 60 seconds. After that, whatever result holds is
                    // reported even if some probes are still running, because shutdown does not
                    // interrupt them.
                    pool.awaitTermination(60, TimeUnit.SECONDS);
                    // Posted through mainHandler so that setStatus runs on that handler's thread.
                    this.activity.mainHandler.post(new StatusUpdater((String) result.element, this.activity, 0));
                    return;
                default:
                    Boolean ok;
                    String str;
                    // The connection is kept as pendingTask, so the next mode 1 click in
                    // SetupClickListener sends the typed code over it. For that, the code field is
                    // cleared, given its hint and made visible.
                    if (this.text == null) {
                        this.activity.pendingTask = (SecureConnection) this.target;
                        this.editText.setText("");
                        this.editText.setHint(this.activity.getString(R.string.code_hint));
                        this.editText.setVisibility(View.VISIBLE);
                        ok = Boolean.TRUE;
                        str = "اتكتب كود على شاشة التلفزيون. اكتبه في الخانة اللي فوق ودوس «جرّب الاتصال» تاني";
                    } else {
                        str = this.text;
                        ok = Boolean.FALSE;
                    }
                    this.activity.setStatus(str, ok);
                    return;
            }
        } catch (Throwable thrown) {
            // Lets any Throwable leave run unwrapped, checked ones included, such as the
            // InterruptedException from awaitTermination.
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
