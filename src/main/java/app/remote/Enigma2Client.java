/*
 * Controls a receiver over plain HTTP. probe fetches /web/about, and sendKey requests
 * /web/remotecontrol with the numeric command that KeyCodes.COMMANDS maps from a RemoteKey. Both
 * return null on success and a user-facing message otherwise, and both send the headers from
 * authHeaders. close has nothing to release, since the client keeps only ip and auth.
 */
package app.remote;

import android.util.Base64;

import androidx.lifecycle.i0_2;

import java.util.Map;

import collections.Maps;
import support.Checks;
import support.ResponsePair;
import text.CharsetHolder;
import text.StringUtils;

public final class Enigma2Client implements RemoteDevice {
    public final String ip;
    public final String auth;

    public Enigma2Client(String ip, String auth) {
        Checks.checkNotNullParameter(ip, "ip");
        Checks.checkNotNullParameter(auth, "auth");
        this.ip = ip;
        this.auth = auth;
    }

    @Override
    public final String probe() {
        // Preset to the no-connection text, so any exception leaves it as the result.
        String message = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
        try {
            ResponsePair response = i0_2.c("GET", "http://" + this.ip + "/web/about", authHeaders(), null, 0, 24);
            int intValue = ((Number) response.first).intValue();
            String body = (String) response.second;
            // A 401 asks for credentials, and 200 with "e2" in the body means success (null). Any
            // other code, such as 404, reports a wrong device type along with that code.
            message = intValue == 401
                    ? "محتاج اسم مستخدم وباسورد"
                    : intValue == 200 && StringUtils.contains(body, "e2") ? null
                    : "ده مش ريسيفر Enigma2 (كود " + intValue + ")";
        } catch (Exception e) {
            // keeps the connection error message
        }
        return message;
    }

    @Override
    public final String sendKey(RemoteKey remoteKey) {
        Number number = (Integer) KeyCodes.COMMANDS.get(remoteKey);
        String error = null;
        String url;
        if (number != null) {
            int intValue = number.intValue();
            url = "http://" + this.ip + "/web/remotecontrol?command=" + intValue;
        } else {
            url = null;
        }
        // Keys missing from the command map fail here without sending any request.
        if (url == null) {
            return "الزرار ده مش مدعوم على النوع ده";
        }
        try {
            int intValue = ((Number) i0_2.c("GET", url, authHeaders(), null, 0, 24).first).intValue();
            // Any 2xx code counts as success. A 401 asks for credentials, and other codes such as
            // 500 are reported as a refused command with the code.
            if (!(200 <= intValue && intValue < 300)) {
                error = intValue == 401
                        ? "محتاج اسم مستخدم وباسورد"
                        : "الجهاز رفض الأمر (" + intValue + ")";
            }
        } catch (Exception e) {
            error = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
        }
        return error;
    }

    // Basic auth header when the credentials look like "user:password".
    public final Map authHeaders() {
        String auth = this.auth;
        Map map;
        // Without a colon, including an empty string, no header is sent. With one, "user:pass"
        // becomes "Basic dXNlcjpwYXNz", and flag 2 (NO_WRAP) keeps a newline out of the header.
        if (StringUtils.contains(auth, ":")) {
            byte[] bytes = auth.getBytes(CharsetHolder.UTF_8);
            Checks.checkNotNullExpressionValue(bytes, "getBytes(...)");
            String value = "Basic " + Base64.encodeToString(bytes, 2);
            map = Checks.mapOf(new ResponsePair("Authorization", value));
        } else {
            map = Maps.EMPTY;
        }
        return map;
    }

    @Override
    public final void close() {
    }
}
