/*
 * Checks one IP address for the remote API of one brand and is meant to run as one of many
 * parallel tasks. The shared stopFlag lets a caller cancel the scan, and the shared foundFlag
 * stops later tasks from probing once any match is found. The winning task writes the address into
 * result.value and then passes it to onFound.
 */
package app.remote;

import androidx.lifecycle.i0_2;

import java.util.concurrent.atomic.AtomicBoolean;

import functions.ValueListener;
import state.RepeatState;
import support.Checks;
import support.ResponsePair;
import text.StringUtils;

public final class ScanTask implements Runnable {
    public final AtomicBoolean stopFlag;
    public final AtomicBoolean foundFlag;
    public final Brand brand;
    public final String ip;
    public final RepeatState result;
    public final ValueListener onFound;

    public ScanTask(AtomicBoolean stopFlag, AtomicBoolean foundFlag, Brand brand, String ip, RepeatState result, FoundListener onFound) {
        this.stopFlag = stopFlag;
        this.foundFlag = foundFlag;
        this.brand = brand;
        this.ip = ip;
        this.result = result;
        this.onFound = onFound;
    }

    // Probes one address for the brand's remote API and reports the first match only.
    @Override
    public final void run() {
        AtomicBoolean stopFlag = this.stopFlag;
        Checks.checkNotNullParameter(stopFlag, "$stop");
        AtomicBoolean foundFlag = this.foundFlag;
        Checks.checkNotNullParameter(foundFlag, "$found");
        Brand brand = this.brand;
        Checks.checkNotNullParameter(brand, "$brand");
        String ip = this.ip;
        Checks.checkNotNullParameter(ip, "$ip");
        RepeatState result = this.result;
        Checks.checkNotNullParameter(result, "$result");
        ValueListener onFound = this.onFound;
        Checks.checkNotNullParameter(onFound, "$onFound");
        // The flags are read only once here, so a task already past this check finishes its probe
        // even after a stop or another task's match.
        if (!stopFlag.get() && !foundFlag.get()) {
            boolean matched;
            try {
                // Each ordinal has its own test. Ordinals 0 and 3 need a 200 from an API path.
                // Ordinal 1 matches when either the 3001 or the 3000 check passes, with no HTTP
                // request. Ordinal 2 looks for "productName" in a JSON-RPC reply, and ordinal 4
                // looks for "device-info" in the body. Ordinal 5 accepts either a 401 or an "e2"
                // body, so a receiver that demands credentials is still found.
                switch (brand.ordinal()) {
                    case 0:
                        matched = i0_2.f(ip, 8001) && ((Number) i0_2.c("GET", "http://" + ip + ":8001/api/v2/", null, null, 1200,
                                12).first).intValue() == 200;
                        break;
                    case 1:
                        matched = i0_2.f(ip, 3001) || i0_2.f(ip, 3000);
                        break;
                    case 2:
                        matched = i0_2.f(ip, 80) && StringUtils.contains((CharSequence) i0_2.b("POST",
                                "http://" + ip + "/sony/system",
                                Checks.mapOf(new ResponsePair("Content-Type", "application/json")),
                                "{\"method\":\"getInterfaceInformation\",\"id\":1,\"params\":[],\"version\":\"1.0\"}",
                                1200).second, "productName");
                        break;
                    case 3:
                        matched = i0_2.f(ip, 1925) && ((Number) i0_2.c("GET", "http://" + ip + ":1925/6/system",
                                null, null, 1200, 12).first).intValue() == 200;
                        break;
                    case 4:
                        matched = i0_2.f(ip, 8060) && StringUtils.contains((CharSequence) i0_2.c("GET",
                                "http://" + ip + ":8060/query/device-info", null, null, 1200, 12).second,
                                "device-info");
                        break;
                    case 5:
                        if (i0_2.f(ip, 80)) {
                            ResponsePair about = i0_2.c("GET", "http://" + ip + "/web/about", null, null, 1200, 12);
                            matched = ((Number) about.first).intValue() == 401
                                    || StringUtils.contains((CharSequence) about.second, "e2");
                        } else {
                            matched = false;
                        }
                        break;
                    default:
                        throw new androidx.fragment.app.q_2();
                }
            } catch (Exception e) {
                matched = false;
            }
            // compareAndSet lets exactly one matching task win even if several match at once.
            // result.value is set before onFound runs, so the listener can read it.
            if (matched && foundFlag.compareAndSet(false, true)) {
                result.value = ip;
                onFound.invoke(ip);
            }
        }
    }
}
