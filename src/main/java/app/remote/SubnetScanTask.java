/*
 * Searches the hosts of an address prefix for the device on the calling thread. One ScanTask per
 * address goes to a 48-thread pool, and all of them share the activity's destroyed flag, a found
 * flag, a result holder and an IpFoundCallback. After waiting up to 60 seconds, run posts a mode-0
 * ResultNotifier with whatever the holder contains.
 */
package app.remote;

import android.widget.EditText;

import com.elnorel.app.SetupActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SubnetScanTask implements Runnable {
    public final Brand client;
    public final String prefix;
    public final SetupActivity activity;
    public final EditText pskText;

    public SubnetScanTask(Brand client, String prefix, SetupActivity activity, EditText pskText) {
        this.client = client;
        this.prefix = prefix;
        this.activity = activity;
        this.pskText = pskText;
    }

    @Override
    public final void run() {
        Brand br = this.client;
        SetupActivity setupActivity = this.activity;
        AtomicBoolean stop = setupActivity.destroyed;
        IpFoundCallback ipFoundCallback = new IpFoundCallback(setupActivity, this.pskText);
        String prefix = this.prefix;
        // Probes hosts 1..254 of the subnet in parallel
        ExecutorService pool = Executors.newFixedThreadPool(48);
        AtomicBoolean found = new AtomicBoolean(false);
        f2.g_2 result = new f2.g_2();
        for (int host = 1; host < 255; host++) {
            String address = prefix + '.' + host;
            ScanTask scanTask = new ScanTask(stop, found, br, address, result, ipFoundCallback);
            pool.execute(scanTask);
        }
        // shutdown stops new submissions but lets queued probes run. awaitTermination returns
        // after 60 seconds even if some probes are still running.
        pool.shutdown();
        try {
            pool.awaitTermination(60L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // run cannot declare InterruptedException, so it is rethrown unchecked.
            throw sneakyThrow(e);
        }
        setupActivity.mainHandler.post(new ResultNotifier((String) result.a, setupActivity, 0));
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
