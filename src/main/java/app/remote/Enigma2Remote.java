/*
 * Drives a receiver over its HTTP web interface. sendKey turns a RemoteKey into a numeric command
 * through KeyMaps and issues a GET, while fetchStatus reads /web/about to check that the device
 * answers and identifies as a receiver. Both attach the headers from buildAuthHeaders and return a
 * user-facing message on failure, or null on success. No connection is held between calls.
 */
package app.remote;

import android.util.Base64;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.util.Map;

// ==========================================================
// Enigma2Remote
// GET /web/remotecontrol?command=CODE, with Basic auth when auth is "user:pass"
// ==========================================================
public final class Enigma2Remote implements RemoteControl {

    public final String ip;

    /**
     * Expected as "user:pass"; a value without a colon, including an empty one, sends requests
     * with no Authorization header.
     */
    public final String auth;

    public Enigma2Remote(String ip, String auth) {
        Intrinsics.checkNotNullParameter(ip, "ip");
        Intrinsics.checkNotNullParameter(auth, "auth");
        this.ip = ip;
        this.auth = auth;
    }

    @Override
    public final String sendKey(RemoteKey key) {
        Integer keyCode = (Integer) KeyMaps.keyCodes.get(key);
        String url = null;
        if (keyCode != null) {
            int code = keyCode.intValue();
            url = "http://" + this.ip + "/web/remotecontrol?command=" + code;
        }
        // A key missing from KeyMaps.keyCodes returns an error message and sends no request.
        if (url == null) {
            return "الزرار ده مش مدعوم على النوع ده";
        }
        String errorMessage = null;
        try {
            Pair tmp = HttpHelper.requestWithDefaults("GET", url, buildAuthHeaders(), null, 0, 24);
            int status = ((Number) tmp.getFirst()).intValue();
            // Any 2xx status leaves errorMessage null. A 401 gets its own message asking for
            // credentials, and any other status is echoed, so a 403 yields the rejection text
            // ending in (403).
            if (!(200 <= status && status < 300)) {
                errorMessage = status == 401
                        ? "محتاج اسم مستخدم وباسورد"
                        : "الجهاز رفض الأمر (" + status + ")";
            }
        } catch (Exception e) {
            // Any exception from the request, such as a timeout or a refused connection, is
            // reported as the no-connection message.
            errorMessage = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
        }
        return errorMessage;
    }

    @Override
    public final String fetchStatus() {
        String errorMessage = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
        try {
            Pair tmp = HttpHelper.requestWithDefaults("GET", "http://" + this.ip + "/web/about", buildAuthHeaders(), null, 0, 24);
            int status = ((Number) tmp.getFirst()).intValue();
            String body = (String) tmp.getSecond();
            // The "e2" match is case-sensitive. A 200 reply from some other web server whose body
            // lacks it still yields the not-a-receiver message with code 200.
            errorMessage = status == 401
                    ? "محتاج اسم مستخدم وباسورد"
                    : (status == 200 && StringsKt.contains(body, "e2", false)) ? null
                    : "ده مش ريسيفر Enigma2 (كود " + status + ")";
        } catch (Exception e) {
            // keep default
        }
        return errorMessage;
    }

    @Override
    public final void close() {
        // no connection to close
    }

    public final Map buildAuthHeaders() {
        if (StringsKt.contains(this.auth, ":", false)) {
            byte[] bytes = this.auth.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            // NO_WRAP keeps a line break out of the header value.
            return MapsKt.mapOf(new Pair("Authorization", "Basic " + Base64.encodeToString(bytes, Base64.NO_WRAP)));
        }
        return MapsKt.emptyMap();
    }
}
