/*
 * Sends remote keys to a TV over plain HTTP, with the mode field choosing between two request
 * shapes in both fetchStatus and sendKey. Each call builds a one-off request through HttpHelper
 * and reads only the status from the returned pair, plus the body for the port-8060 check. A
 * result of null means success; anything else is a message for the user, and any thrown exception
 * becomes the no-connection message.
 */
package app.remote;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * أجهزة بتتحكم بطلبات HTTP:
 *   mode 0: بورت 1925، الزرار بيتبعت JSON بـ POST
 *   أي mode تاني: جهاز روكو على بورت 8060، اسم الزرار في الرابط
 */
public final class HttpTvConnection implements RemoteControl {

    /**
     * Fixed at construction; 0 selects the port-1925 branch in both methods and every other value
     * selects the port-8060 branch.
     */
    public final int mode;
    public final String host;

    public HttpTvConnection(final String ip, final int mode) {
        this.mode = mode;
        host = ip;
    }

    @Override
    public String fetchStatus() {
        try {
            switch (mode) {
                case 0 -> {
                    // The reply is a pair of status code and body; for mode 0 only the status is
                    // checked, so any 200 answer counts as reachable.
                    final var reply = HttpHelper.requestWithDefaults("GET", "http://" + host + ":1925/6/system", null, null, 0, 28);
                    final int status = ((Number) reply.getFirst()).intValue();
                    if (status != 200) {
                        return "الجهاز رد بكود " + status + ". ممكن الموديل ده مش مدعوم";
                    }
                }
                default -> {
                    final var reply = HttpHelper.requestWithDefaults("GET", "http://" + host + ":8060/query/device-info",
                            null, null, 0, 28);
                    final int status = ((Number) reply.getFirst()).intValue();
                    // Both a 200 status and a body containing device-info are required, so another
                    // HTTP server answering 200 on port 8060 still gets the wrong-device message.
                    if (status != 200 || !((String) reply.getSecond()).contains("device-info")) {
                        return "ده مش جهاز روكو";
                    }
                }
            }
            return null;
        } catch (final Exception e) {
            // Connection errors and any other exception raised while building or reading the
            // request all end here.
            return "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
        }
    }

    @Override
    public String sendKey(final RemoteKey key) {
        try {
            switch (mode) {
                case 0 -> {
                    // Keys missing from digitNames are rejected before any request is sent.
                    final var scanCode = KeyMaps.digitNames.get(key);
                    if (scanCode == null) return "الزرار ده مش مدعوم على النوع ده";
                    final int status = ((Number) HttpHelper.requestWithDefaults("POST", "http://" + host + ":1925/6/input/key",
                            MapsKt.mapOf(new Pair("Content-Type", "application/json")),
                            "{\"key\":\"" + scanCode + "\"}", 0, 16).getFirst()).intValue();
                    // Any 2xx status counts as accepted; for example, a 401 returns the rejection
                    // message with 401 in it.
                    if (status < 200 || status >= 300) {
                        return "الجهاز رفض الأمر (" + status
                                + "). الموديل ده ممكن يحتاج ربط مش مدعوم";
                    }
                }
                default -> {
                    final var literal = KeyMaps.literalNames.get(key);
                    if (literal == null) return "الزرار ده مش مدعوم على النوع ده";
                    // The mapped name goes straight into the URL path, and the POST has no headers
                    // and no body.
                    final int status = ((Number) HttpHelper.requestWithDefaults("POST",
                            "http://" + host + ":8060/keypress/" + literal, null, null, 0, 28).getFirst()).intValue();
                    if (status < 200 || status >= 300) {
                        return "الجهاز رفض الأمر (" + status + ")";
                    }
                }
            }
            return null;
        } catch (final Exception e) {
            return "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
        }
    }

    @Override
    public void close() {
        // ولا حاجة، كل طلب بيفتح ويقفل لوحده
    }
}
