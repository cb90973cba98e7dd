/*
 * Controls the TV through two WebSocket sessions. The control session, registered by pair(),
 * carries power-off and the request for a pointer socket path. The pointer session carries button
 * presses as plain text lines. Both sessions open lazily, stay in fields until a send fails or
 * close runs, and pair() returns early while a control session exists. The client key returned at
 * registration is saved in the SettingsStore and sent with the next register request.
 */
package app.remote;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.SettingsStore;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * تليفزيون LG (WebOS): بروتوكول SSAP/WebSockets بالـ JSON
 * - البورت 3000 (أو 3001 في الـ wss)، رابط "/"، جلسة واحدة للـ pairing وأمر الإطفاء
 * - الزرار بيتبعت في جلسة تانية خالص، بعد ما تسأل التلفزيون عن Pointer Socket
 */
public final class WebOsConnection implements RemoteControl {

    public final String host;
    public final SettingsStore tokenStore;

    public WebSocketClient controlSocket;  // جلسة pairing + أوامر النظام
    public WebSocketClient pointerSocket;  // جلسة إدخال الزراير

    public WebOsConnection(final String ip, final SettingsStore store) {
        host = ip;
        tokenStore = store;
    }

    @Override
    public String fetchStatus() {
        return pair();
    }

    @Override
    public String sendKey(final RemoteKey key) {
        // Power goes over the control session as an ssap request and is tried only once, with no
        // retry loop.
        if (key == RemoteKey.POWER) {
            final var pairFailure = pair();
            if (pairFailure != null) return pairFailure;
            try {
                controlSocket.sendText("{\"type\":\"request\",\"id\":\"off\","
                        + "\"uri\":\"ssap://system/turnOff\"}");
                return null;
            } catch (final Exception e) {
                // Closing and dropping the reference makes the next pair() open a fresh session
                // instead of reusing the one that failed.
                controlSocket.close();
                controlSocket = null;
                return "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
            }
        }
        // Every other key needs an entry in upperCaseNames; unmapped keys fail before any
        // connection is made.
        final var code = KeyMaps.upperCaseNames.get(key);
        if (code == null) return "الزرار ده مش مدعوم على النوع ده";
        // Two attempts. A failed pointer send drops only the pointer session, so the second pass
        // asks for a new pointer path over the still-open control session.
        for (int retry = 0; retry < 2; retry++) {
            String failure = null;
            if (pointerSocket == null) {
                final var setupFailure = pair();
                if (setupFailure != null) {
                    failure = setupFailure;
                } else {
                    try {
                        controlSocket.sendText("{\"type\":\"request\",\"id\":\"ptr\","
                                + "\"uri\":\"ssap://com.webos.service.networkinput/"
                                + "getPointerInputSocket\"}");
                        String path = null;
                        // Reads run 1000 ms each for up to five seconds, and frames whose id is
                        // not ptr are skipped until the matching reply arrives.
                        final var giveUpAt = System.currentTimeMillis() + 5000;
                        while (System.currentTimeMillis() < giveUpAt && path == null) {
                            final var frame = controlSocket.readText(1000);
                            if (frame == null) continue;
                            final var reply = new JSONObject(frame);
                            if (!"ptr".equals(reply.optString("id"))) continue;
                            final var body = reply.optJSONObject("payload");
                            if (body != null) path = body.optString("socketPath");
                        }
                        // path stays null when no ptr reply came in time, and optString gives an
                        // empty string when socketPath is absent; both count as failure.
                        if (path == null || path.isEmpty()) {
                            failure = "ماقدرتش افتح قناة الأزرار";
                        } else {
                            // Only the scheme, port and raw path are taken from the returned URI,
                            // and the connection goes to the configured host. For example, a wss
                            // path with no port gives getPort() of -1, so secure is true and the
                            // port becomes 3001.
                            final var at = new URI(path);
                            final boolean secure = "wss".equals(at.getScheme());
                            int port = at.getPort();
                            if (port <= 0) port = secure ? 3001 : 3000;
                            final var socket = new WebSocketClient(host, port, at.getRawPath(), secure);
                            socket.connect();
                            pointerSocket = socket;
                        }
                    } catch (final Exception e) {
                        // Any failure during this setup also drops the control session, so the
                        // next attempt registers again from scratch.
                        if (controlSocket != null) controlSocket.close();
                        controlSocket = null;
                        failure = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
                    }
                }
            }
            // A setup failure is returned at once rather than retried.
            if (failure != null) return failure;
            // البروتوكول ده نصي سطر بسطر، مافيهوش JSON في جلسة الزراير
            try {
                // The message ends with an empty line after the name header, hence the two
                // trailing newlines.
                pointerSocket.sendText("type:button\nname:" + code + "\n\n");
                return null;
            } catch (final Exception e) {
                if (pointerSocket != null) pointerSocket.close();
                pointerSocket = null;
            }
        }
        return "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
    }

    public final String pair() {
        // An existing control session is reused without registering again, and the code does not
        // check whether it is still open.
        if (controlSocket != null) return null;
        String failure = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
        // wss الأول، وبعده ws كاحتياطي
        for (final var transport : (List<Pair>) CollectionsKt.listOf(new Pair(true, 3001), new Pair(false, 3000))) {
            WebSocketClient socket = null;
            try {
                socket = new WebSocketClient(host, ((Number) transport.getSecond()).intValue(), "/",
                        (Boolean) transport.getFirst());
                socket.connect();
                // client-key carries whatever the store returns, so a key saved from an earlier
                // registered reply is sent back on later registrations.
                final var hello = new JSONObject()
                        .put("type", "register")
                        .put("id", "register_0")
                        .put("payload", new JSONObject()
                                .put("forcePairing", false)
                                .put("pairingType", "PROMPT")
                                .put("client-key", tokenStore.getToken())
                                .put("manifest", new JSONObject()
                                        .put("manifestVersion", 1)
                                        .put("permissions", new JSONArray(CollectionsKt.listOf(
                                                "CONTROL_INPUT_TEXT",
                                                "CONTROL_MOUSE_AND_KEYBOARD",
                                                "CONTROL_POWER", "CONTROL_AUDIO")))));
                socket.sendText(hello.toString());
                final var giveUpAt = System.currentTimeMillis() + 30000;
                while (System.currentTimeMillis() < giveUpAt) {
                    final var frame = socket.readText(2000);
                    if (frame == null) continue;
                    final var reply = new JSONObject(frame);
                    // Only the registered and error types end the wait; any other reply type is
                    // ignored until the 30-second deadline.
                    switch (reply.optString("type")) {
                        case "registered" -> {
                            final var body = reply.optJSONObject("payload");
                            if (body != null) {
                                final var key = body.optString("client-key");
                                if (key != null && key.length() > 0) tokenStore.saveToken(key);
                            }
                            // The control session is kept only after registration succeeds, and
                            // only after a non-empty client key has been saved.
                            controlSocket = socket;
                            return null;
                        }
                        case "error" -> {
                            socket.close();
                            return "التلفزيون رفض الربط";
                        }
                    }
                }
                socket.close();
                failure = "التلفزيون مردش. اضغط موافق على الشاشة";
            } catch (final Exception e) {
                if (socket != null) socket.close();
                // نجرب الناقل التاني
                failure = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
            }
        }
        // The outcome of the last transport tried; an error reply returns earlier, without trying
        // the plain transport.
        return failure;
    }

    @Override
    public void close() {
        // Both sessions are closed and cleared, so the next fetchStatus or sendKey starts with a
        // fresh pair().
        if (pointerSocket != null) pointerSocket.close();
        if (controlSocket != null) controlSocket.close();
        pointerSocket = null;
        controlSocket = null;
    }
}
