/*
 * Sends remote-control requests over plain HTTP, in one of two modes picked by kind. probe checks
 * the device with a GET, and sendKey posts one mapped key. Both return null on success and a
 * user-facing message otherwise, so a caller shows any non-null result as the error. No connection
 * is kept between calls, which is why close does nothing.
 */
package app.remote;

import androidx.lifecycle.i0_2;

import text.StringUtils;
import util.Checks;
import util.ResponsePair;

public final class HttpRemoteClient implements RemoteDevice {

    // 0: JSON key API on port 1925, otherwise key presses on port 8060
    public final int kind;
    public final String ip;

    /**
     * Both branches run the same check and store the same value. Any kind is accepted, and every
     * value other than 0 takes the default branch in probe and sendKey.
     */
    public HttpRemoteClient(String ip, int i2) {
        this.kind = i2;
        if (i2 != 1) {
            Checks.requireParameter(ip, "ip");
            this.ip = ip;
        } else {
            Checks.requireParameter(ip, "ip");
            this.ip = ip;
        }
    }

    @Override // app.remote.RemoteDevice
    public final String probe() {
        switch (this.kind) {
            case 0:
                try {
                    ResponsePair res = i0_2.c("GET", "http://" + this.ip + ":1925/6/system", null, null, 0, 28);
                    int status = ((Number) res.first).intValue();
                    // Any status other than exactly 200 gives a message that includes the code. An
                    // exception from the request gives the connection message instead.
                    return status != 200 ? "الجهاز رد بكود " + status + ". ممكن الموديل ده مش مدعوم" : null;
                } catch (Exception unused) {
                    return "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
                }
            default:
                String error = null;
                try {
                    ResponsePair res2 = i0_2.c("GET", "http://" + this.ip + ":8060/query/device-info", null, null, 0, 28);
                    int status2 = ((Number) res2.first).intValue();
                    String str = (String) res2.second;
                    // A 200 reply is not enough here: the body must also contain "device-info", so
                    // some other HTTP server answering on port 8060 is still rejected.
                    if (status2 != 200 || !StringUtils.contains(str, "device-info")) {
                        error = "ده مش جهاز روكو";
                    }
                } catch (Exception unused2) {
                    error = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
                }
                return error;
        }
    }

    @Override // app.remote.RemoteDevice
    public final void close() {
    }

    @Override // app.remote.RemoteDevice
    public final String sendKey(RemoteKey key) {
        int i2 = this.kind;
        // errMsg starts as the connection message and is cleared only after a 2xx reply, so an
        // exception swallowed by the empty catch below returns it.
        String errMsg = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
        String str = this.ip;
        switch (i2) {
            case 0:
                // A key missing from this mode's table is rejected before any request is made.
                String codeFor = (String) KeyCodes.JSON_KEYS.get(key);
                if (codeFor == null) {
                    return "الزرار ده مش مدعوم على النوع ده";
                }
                // The code is placed into the JSON body without escaping, so table values must not
                // contain quotes or backslashes.
                String grill = "{\"key\":\"" + codeFor + "\"}";
                try {
                    ResponsePair res = i0_2.c(
                        "POST",
                        "http://" + str + ":1925/6/input/key",
                        Checks.mapOf(new ResponsePair("Content-Type", "application/json")),
                        grill,
                        0,
                        16
                    );
                    int status = ((Number) res.first).intValue();
                    boolean z = true;
                    // Any 2xx status counts as accepted. For example, 204 passes, while 401
                    // returns the rejection message with "(401)".
                    if (200 > status || status >= 300) {
                        z = false;
                    }
                    if (!z) {
                        return "الجهاز رفض الأمر (" + status + "). الموديل ده ممكن يحتاج ربط مش مدعوم";
                    }
                    errMsg = null;
                } catch (Exception unused) {
                }
                return errMsg;
            default:
                // In the default mode the key code becomes part of the URL path, and the POST has
                // no body or headers.
                String codeFor2 = (String) KeyCodes.ROKU_KEYS.get(key);
                if (codeFor2 == null) {
                    return "الزرار ده مش مدعوم على النوع ده";
                }
                String grill2 = "http://" + str + ":8060/keypress/" + codeFor2;
                try {
                    ResponsePair res2 = i0_2.c("POST", grill2, null, null, 0, 28);
                    int status2 = ((Number) res2.first).intValue();
                    boolean z2 = true;
                    if (200 > status2 || status2 >= 300) {
                        z2 = false;
                    }
                    if (!z2) {
                        return "الجهاز رفض الأمر (" + status2 + ")";
                    }
                    errMsg = null;
                } catch (Exception unused2) {
                }
                return errMsg;
        }
    }
}
