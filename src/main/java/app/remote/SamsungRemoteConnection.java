/*
 * Keeps one remote-control WebSocket to the TV, opened lazily by pair() and reused by sendKey
 * until a send fails or close runs. pair tries a secure transport and then a plain one, and waits
 * for a connect or refusal event. Any token the TV hands back is stored in the SettingsStore so
 * the next pair sends it. Results follow the RemoteControl style: null on success, otherwise a
 * message for the user.
 */
package app.remote;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

import storage.SettingsStore;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * تليفزيون سامسونج: قناة samsung.remote.control على WebSocket.
 * البورت 8002 (wss) الأول وبعده 8001 (ws). التوكن اللي بيرجعه التلفزيون بيتحفظ
 * وبيتبعت في الرابط في المرات الجاية.
 */
public final class SamsungRemoteConnection implements RemoteControl {

    public final String host;
    public final SettingsStore tokenStore;
    /**
     * The open paired session, or null; pair() returns early while it is set, and it is reset
     * after a failed send or on close.
     */
    public WebSocketClient socket;

    public SamsungRemoteConnection(final String ip, final SettingsStore store) {
        host = ip;
        tokenStore = store;
    }

    @Override
    public String fetchStatus() {
        return pair();
    }

    @Override
    public String sendKey(final RemoteKey key) {
        final var constant = KeyMaps.keyConstants.get(key);
        // Keys missing from keyConstants are rejected before any connection attempt.
        if (constant == null) return "الزرار ده مش مدعوم على النوع ده";
        final var payload = "{\"method\":\"ms.remote.control\",\"params\":{\"Cmd\":\"Click\","
                + "\"DataOfCmd\":\"" + constant + "\",\"Option\":\"false\","
                + "\"TypeOfRemote\":\"SendRemoteKey\"}}";
        // Two attempts. If a reused socket throws on send, it is closed and dropped, and the
        // second pass pairs again. For example, a session the TV has dropped fails on the first
        // pass, and a fresh session sends the payload on the second.
        for (int retry = 0; retry < 2; retry++) {
            final var failure = pair();
            // A pairing failure is returned at once, without a second attempt.
            if (failure != null) return failure;
            try {
                socket.sendText(payload);
                return null;
            } catch (final Exception e) {
                if (socket != null) socket.close();
                socket = null;
            }
        }
        return "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
    }

    public final String pair() {
        if (socket != null) return null;
        // NO_WRAP keeps a line break out of the URL. "Elnorel" is 6 bytes and encodes to UmVtb3R5,
        // 8 characters with no padding.
        final var clientName = Base64.encodeToString(
                "Elnorel".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // An empty stored token adds no token parameter to the path.
        final var priorToken = tokenStore.getToken();
        String failure = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
        // wss الأول، وبعده ws كاحتياطي
        for (final var transport : (List<Pair>) CollectionsKt.listOf(new Pair(true, 8002), new Pair(false, 8001))) {
            WebSocketClient session = null;
            try {
                final var appended = priorToken.length() > 0 ? "&token=" + priorToken : "";
                final var path = "/api/v2/channels/samsung.remote.control"
                        + "?name=" + clientName + appended;
                session = new WebSocketClient(host,
                        ((Number) transport.getSecond()).intValue(), path, (Boolean) transport.getFirst());
                session.connect();
                // readText is given 2000 ms per call, and null frames just loop, so a silent TV
                // keeps this loop running until the 30-second deadline for each transport.
                final var giveUpAt = System.currentTimeMillis() + 30000;
                while (System.currentTimeMillis() < giveUpAt) {
                    final var frame = session.readText(2000);
                    if (frame == null) continue;
                    final var message = new JSONObject(frame);
                    switch (message.optString("event")) {
                        case "ms.channel.connect" -> {
                            final var body = message.optJSONObject("data");
                            if (body != null) {
                                final var handed = body.optString("token");
                                if (handed != null && handed.length() > 0) {
                                    tokenStore.saveToken(handed);
                                }
                            }
                            // The session is kept only after the connect event, and only after a
                            // non-empty token from its data has been saved.
                            socket = session;
                            return null;
                        }
                        case "ms.channel.timeout", "ms.error" -> {
                            // A timeout or error event ends pairing outright, without trying the
                            // plain transport.
                            session.close();
                            return "التلفزيون ما وافقش. اضغط سماح على الشاشة وجرب تاني";
                        }
                    }
                }
                session.close();
                // Reaching the deadline closes this session and moves on to the next transport; if
                // the plain transport also times out, the caller gets this message.
                failure = "التلفزيون مردش. اضغط سماح على الشاشة";
            } catch (final Exception e) {
                if (session != null) session.close();
                // جرّب الناقل التاني
                failure = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
            }
        }
        // Holds the outcome of the last transport tried; for example, if wss throws and ws times
        // out, the no-reply message is returned.
        return failure;
    }

    @Override
    public void close() {
        if (socket != null) socket.close();
        socket = null;
    }
}
