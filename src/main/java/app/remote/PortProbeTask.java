/*
 * Probes one IP address for one device type and, on a match, claims the shared result. Many tasks
 * can run side by side, sharing the stop and found flags and the result holder. The first task
 * whose probe succeeds wins the compareAndSet on found, stores its ip and calls onFound. Later
 * tasks skip probing once found or stop is set. Any exception during a probe counts as no match.
 */
package app.remote;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

// ==========================================================
// PortProbeTask - probes a single IP for the currently scanned brand
// ==========================================================
public final class PortProbeTask implements Runnable {

    /**
     * Checked only once, before probing starts, so a probe already under way runs to the end after
     * stop is set.
     */
    public final AtomicBoolean stop;
    /**
     * Shared by the tasks of a scan; once true, tasks that have not started yet return without
     * probing.
     */
    public final AtomicBoolean found;
    public final Brand brand;
    public final String ip;
    public final Ref.ObjectRef result;
    public final Function1 onFound;

    public PortProbeTask(AtomicBoolean stop, AtomicBoolean found, Brand brand, String ip, Ref.ObjectRef result, AddressFoundCallback onFound) {
        this.stop = stop;
        this.found = found;
        this.brand = brand;
        this.ip = ip;
        this.result = result;
        this.onFound = onFound;
    }

    @Override
    public final void run() {
        if (!stop.get() && !found.get()) {
            boolean alive;

            // Each device type is recognised by its own ports and HTTP endpoints
            try {
                // Cases follow the brand's ordinal, so reordering that enum's constants
                // changes which probe runs.
                switch (brand.ordinal()) {
                    case 0:
                        alive = isSocketOpen(ip, 6466) && isSocketOpen(ip, 6467);
                        break;
                    case 1:
                        // A quick open-port check comes first. Because && short-circuits, the
                        // slower HTTP request is made only when the port answers, and only a 200
                        // reply counts.
                        alive = HttpHelper.isPortOpen(8001, 400, ip) &&
                                ((Number) HttpHelper.requestWithDefaults("GET", "http://" + ip + ":8001/api/v2/", null, null, 1200, 12).getFirst()).intValue() == 200;
                        break;
                    case 2:
                        alive = isSocketOpen(ip, 3001) || isSocketOpen(ip, 3000);
                        break;
                    case 3:
                        // The POST must return a body containing productName, so an ordinary web
                        // server on port 80 is not taken for this device type.
                        alive = HttpHelper.isPortOpen(80, 400, ip) && StringsKt.contains((CharSequence) HttpHelper.request("POST",
                                "http://" + ip + "/sony/system",
                                MapsKt.mapOf(new Pair("Content-Type", "application/json")),
                                "{\"method\":\"getInterfaceInformation\",\"id\":1,\"params\":[],\"version\":\"1.0\"}",
                                1200).getSecond(), "productName", false);
                        break;
                    case 4:
                        alive = HttpHelper.isPortOpen(1925, 400, ip) &&
                                ((Number) HttpHelper.requestWithDefaults("GET", "http://" + ip + ":1925/6/system", null, null, 1200, 12).getFirst()).intValue() == 200;
                        break;
                    case 5:
                        alive = HttpHelper.isPortOpen(8060, 400, ip) &&
                                StringsKt.contains((CharSequence) HttpHelper.requestWithDefaults("GET", "http://" + ip + ":8060/query/device-info", null, null, 1200, 12).getSecond(), "device-info", false);
                        break;
                    case 6:
                        alive = false;
                        if (HttpHelper.isPortOpen(80, 400, ip)) {
                            Pair response = HttpHelper.requestWithDefaults("GET", "http://" + ip + "/web/about", null, null, 1200, 12);
                            // Uses the same /web/about endpoint as Enigma2Remote.fetchStatus, but
                            // here a 401 also counts as found, since a receiver demanding
                            // credentials has still answered. fetchStatus reports a 401 as needing
                            // a login.
                            alive = ((Number) response.getFirst()).intValue() == 401 || StringsKt.contains((CharSequence) response.getSecond(), "e2", false);
                        }
                        break;
                    default:
                        // An unexpected ordinal throws here. The catch below turns that into no
                        // match rather than ending the task with an exception.
                        throw new NoWhenBranchMatchedException();
                }
            } catch (Exception e) {
                alive = false;
            }

            // compareAndSet lets exactly one task move found from false to true. So result is
            // written and onFound called at most once per shared flag, even when several addresses
            // match at the same moment.
            if (alive && found.compareAndSet(false, true)) {
                result.element = ip;
                onFound.invoke(ip);
            }
        }
    }

    // Opens and closes a TCP connection to see whether the port accepts it.
    private static boolean isSocketOpen(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 400);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
