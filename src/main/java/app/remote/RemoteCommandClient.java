/*
 * Sends remote-key commands to a networked device over HTTP. sendKey fills the name-to-code table
 * through checkConnection on first use, maps the RemoteKey to a name through KeyCodes and then to
 * a code, and posts that code in a SOAP envelope. probe simply reloads the table. Each method
 * returns null on success or a user-facing message.
 */
package app.remote;

import androidx.lifecycle.i0_2;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteCommandClient implements RemoteDevice {
    public final String ip;
    public final String psk;
    /**
     * Name-to-code table that only a 200 reply in checkConnection sets; while it is still null,
     * sendKey treats the table as not yet loaded.
     */
    public HashMap codeMap;

    public RemoteCommandClient(String ip, String psk) {
        this.ip = ip;
        this.psk = psk;
    }

    @Override
    public final String sendKey(RemoteKey remoteKey) {
        // A load that returned an empty table leaves codeMap non-null, so later calls skip the
        // fetch and end at the unsupported-key message.
        if (this.codeMap == null) {
            String error = checkConnection();
            if (error != null) {
                return error;
            }
        }
        String name = (String) KeyCodes.sonyKeys.get(remoteKey);
        // A key missing from KeyCodes, or a name the device did not report, falls through to the
        // unsupported-key message at the end.
        if (name != null) {
            String code = (String) this.codeMap.get(name);
            if (code != null) {
                try {
                    String url = "http://" + ip + "/sony/IRCC";
                    String psk = this.psk;
                    // The PSK header is sent only for a non-empty key. A null psk throws here and
                    // is reported as a connection failure.
                    Map headers = psk.length() > 0 ? y1.c_2.O0(new y1.a_2("X-Auth-PSK", psk)) : z1.k_2.a;
                    Map soapHeaders = l2.d_2.m2(new y1.a_2("Content-Type", "text/xml; charset=UTF-8"), new y1.a_2("SOAPACTION", "\"urn:schemas-sony-com:service:IRCC:1#X_SendIRCC\""));
                    // The headers are copied into a LinkedHashMap so the SOAP headers go after the
                    // PSK header and keep that order.
                    AbstractMap allHeaders = new LinkedHashMap(headers);
                    allHeaders.putAll(soapHeaders);
                    int status = ((Number) i0_2.c("POST", url, allHeaders, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendIRCC xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"><IRCCCode>" + code + "</IRCCCode></u:X_SendIRCC></s:Body></s:Envelope>", 0, 16).a).intValue();
                    // Any 2xx reply counts as success, such as 200 or 204. A 401 or 500 gives the
                    // rejection message with that number appended.
                    if (status >= 200 && status < 300) {
                        return null;
                    }
                    return "الجهاز رفض الأمر (" + status + ")";
                } catch (Exception ignored) {
                    return "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
                }
            }
        }
        return "الزرار ده مش مدعوم على النوع ده";
    }

    @Override
    public final String probe() {
        return checkConnection();
    }

    // Loads the device's remote control codes; returns an error message or null on success
    public final String checkConnection() {
        // The catch leaves this preloaded message unchanged, so any exception inside the try
        // returns it.
        String result = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
        try {
            String url = "http://" + ip + "/sony/system";
            String psk = this.psk;
            Map pskHeaders = psk.length() > 0 ? y1.c_2.O0(new y1.a_2("X-Auth-PSK", psk)) : z1.k_2.a;
            y1.a_2 contentType = new y1.a_2("Content-Type", "application/json");
            Map headers;
            // With no PSK, the headers hold only Content-Type. Otherwise Content-Type is added
            // after the PSK header in a copy.
            if (pskHeaders.isEmpty()) {
                headers = y1.c_2.O0(contentType);
            } else {
                AbstractMap merged = new LinkedHashMap(pskHeaders);
                merged.put("Content-Type", "application/json");
                headers = merged;
            }
            y1.a_2 response = i0_2.c("POST", url, headers, "{\"method\":\"getRemoteControllerInfo\",\"id\":1,\"params\":[],\"version\":\"1.0\"}", 0, 16);
            int status = ((Number) response.a).intValue();
            String body = (String) response.b;
            // A 403 is reported as a key problem before the general non-200 check, and neither
            // path touches codeMap.
            if (status == 403) {
                return "المفتاح (PSK) غلط أو مش متفعل";
            }
            if (status != 200) {
                return "الجهاز رد بكود " + status;
            }
            // The parsed table replaces codeMap even when it is empty, yet an empty table is still
            // returned as an error.
            HashMap codes = i0_2.d(body);
            this.codeMap = codes;
            result = codes.isEmpty() ? "مفيش أكواد تحكم راجعة من الجهاز" : null;
        } catch (Exception ignored) {
        }
        return result;
    }

    @Override
    public final void close() {
    }
}
