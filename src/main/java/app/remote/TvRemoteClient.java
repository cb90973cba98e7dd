/*
 * Controls a TV over two websocket connections: a control socket that pair opens and registers,
 * and a pointer socket whose path the TV sends back over the control socket. pair reuses an open
 * control socket, or tries port 3001 with TLS and then 3000 without. It sends a register request
 * carrying the stored client key and saves any new key the reply holds. sendKey sends power-off as
 * a request on the control socket and other mapped keys as button messages on the pointer socket.
 * A socket whose send fails is dropped so that a later call reopens it, and close tears both down.
 */
package app.remote;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.Callback;
import util.Checks;
import util.ResponsePair;

public final class TvRemoteClient implements RemoteDevice {
    public final String ip;
    public final Callback tokenStore;
    public SocketConnection control;
    public SocketConnection pointer;

    /**
     * No socket is opened here. The first probe or sendKey call opens one through pair, and
     * tokenStore supplies and keeps the client key.
     */
    public TvRemoteClient(String ip, Callback tokenStore) {
        Checks.requireParameter(ip, "ip");
        this.ip = ip;
        this.tokenStore = tokenStore;
    }

    @Override // app.remote.RemoteDevice
    public final String probe() {
        // Probing is pairing, so a successful probe leaves the control socket open for later
        // sendKey calls.
        return pair();
    }

    @Override // app.remote.RemoteDevice
    public final String sendKey(RemoteKey key) {
        // Power-off travels as a request on the control socket, so it never needs the pointer
        // socket.
        if (key == RemoteKey.POWER) {
            String pairResult = pair();
            if (pairResult != null) {
                return pairResult;
            }
            try {
                SocketConnection control = this.control;
                Checks.requireNotNull(control);
                control.send("{\"type\":\"request\",\"id\":\"off\",\"uri\":\"ssap://system/turnOff\"}");
                return null;
            } catch (Exception unused) {
                // Dropping the failed control socket makes the next call's pair register again
                // from scratch.
                SocketConnection failed = this.control;
                if (failed != null) {
                    failed.disconnect();
                }
                this.control = null;
                return "\u0645\u0641\u064a\u0634 \u0627\u062a\u0635\u0627\u0644. \u0627\u062a\u0623\u0643\u062f \u0625\u0646 \u0627\u0644\u062c\u0647\u0627\u0632 \u0634\u063a\u0627\u0644 \u0648\u0639\u0644\u0649 \u0646\u0641\u0633 \u0627\u0644\u0648\u0627\u064a \u0641\u0627\u064a";
            }
        } else {
            // A key missing from the table returns the unsupported message without touching the
            // network.
            String buttonName = (String) KeyCodes.WEBOS_KEYS.get(key);
            if (buttonName == null) {
                return "\u0627\u0644\u0632\u0631\u0627\u0631 \u062f\u0647 \u0645\u0634 \u0645\u062f\u0639\u0648\u0645 \u0639\u0644\u0649 \u0627\u0644\u0646\u0648\u0639 \u062f\u0647";
            }
            // Two attempts: a failed send drops the pointer socket so it is reopened once
            for (int attempt = 0; attempt < 2; attempt++) {
                String pair;
                // The pointer socket is requested only when none is open. An existing one is used
                // directly, and pair is not called at all.
                if (this.pointer == null) {
                    pair = pair();
                    if (pair == null) {
                        try {
                            SocketConnection control2 = this.control;
                            Checks.requireNotNull(control2);
                            control2.send("{\"type\":\"request\",\"id\":\"ptr\",\"uri\":\"ssap://com.webos.service.networkinput/getPointerInputSocket\"}");
                            // The wait lasts at most 5 seconds, with each receive waiting up to
                            // 1000 ms. Replies whose id is not "ptr" are skipped.
                            long deadline = System.currentTimeMillis() + 5000;
                            String socketPath = null;
                            while (System.currentTimeMillis() < deadline && socketPath == null) {
                                SocketConnection control3 = this.control;
                                Checks.requireNotNull(control3);
                                String message = control3.receive(1000);
                                if (message != null) {
                                    JSONObject response = new JSONObject(message);
                                    if (Checks.areEqual(response.optString("id"), "ptr")) {
                                        JSONObject payload = response.optJSONObject("payload");
                                        if (payload != null) {
                                            // org.json's optString returns "" when the key is
                                            // absent. That ends the loop, because only null keeps
                                            // it going, and the emptiness check below then reports
                                            // failure.
                                            socketPath = payload.optString("socketPath");
                                        } else {
                                            socketPath = null;
                                        }
                                    }
                                }
                            }
                            // A null path means no "ptr" reply came in time, and an empty path
                            // means the reply carried none. Either way the channel message is
                            // returned and the control socket is kept.
                            if (socketPath == null || socketPath.length() == 0) {
                                pair = "\u0645\u0627\u0642\u062f\u0631\u062a\u0634 \u0627\u0641\u062a\u062d \u0642\u0646\u0627\u0629 \u0627\u0644\u0623\u0632\u0631\u0627\u0631";
                            } else {
                                URI uri = new URI(socketPath);
                                boolean secure = Checks.areEqual(uri.getScheme(), "wss");
                                String str = this.ip;
                                int port = uri.getPort();
                                int defaultValue = port > 0 ? uri.getPort() : secure ? 3001 : 3000;
                                String rawPath = uri.getRawPath();
                                Checks.requireValue(rawPath, "getRawPath(...)");
                                SocketConnection socketConnection = new SocketConnection(str, defaultValue, rawPath, secure);
                                socketConnection.connect();
                                this.pointer = socketConnection;
                                pair = null;
                            }
                        } catch (Exception unused) {
                            // Any failure in this block drops the control socket: the send, the
                            // JSON parsing, the URI parsing or the connect. The next attempt
                            // therefore pairs again.
                            SocketConnection socketConnection4 = this.control;
                            if (socketConnection4 != null) {
                                socketConnection4.disconnect();
                            }
                            this.control = null;
                            pair = "\u0645\u0641\u064a\u0634 \u0627\u062a\u0635\u0627\u0644. \u0627\u062a\u0623\u0643\u062f \u0625\u0646 \u0627\u0644\u062c\u0647\u0627\u0632 \u0634\u063a\u0627\u0644 \u0648\u0639\u0644\u0649 \u0646\u0641\u0633 \u0627\u0644\u0648\u0627\u064a \u0641\u0627\u064a";
                        }
                    }
                } else {
                    pair = null;
                }
                if (pair != null) {
                    return pair;
                }
                try {
                    SocketConnection socketConnection2 = this.pointer;
                    Checks.requireNotNull(socketConnection2);
                    // A button message is the line "type:button", then "name:" with the button
                    // name, then an empty line that ends it.
                    socketConnection2.send("type:button\nname:" + buttonName + "\n\n");
                    return null;
                } catch (Exception unused2) {
                    // Only the pointer is dropped here. On the second pass a new one is requested
                    // over the existing control socket.
                    SocketConnection socketConnection3 = this.pointer;
                    if (socketConnection3 != null) {
                        socketConnection3.disconnect();
                    }
                    this.pointer = null;
                }
            }
            // This is reached only when both attempts got as far as the send and it failed each
            // time.
            return "\u0645\u0641\u064a\u0634 \u0627\u062a\u0635\u0627\u0644. \u0627\u062a\u0623\u0643\u062f \u0625\u0646 \u0627\u0644\u062c\u0647\u0627\u0632 \u0634\u063a\u0627\u0644 \u0648\u0639\u0644\u0649 \u0646\u0641\u0633 \u0627\u0644\u0648\u0627\u064a \u0641\u0627\u064a";
        }
    }

    @Override // app.remote.RemoteDevice
    public final void close() {
        // Both fields are set to null afterwards, so the next probe or sendKey pairs again.
        SocketConnection socketConnection = this.pointer;
        if (socketConnection != null) {
            socketConnection.disconnect();
        }
        SocketConnection socketConnection2 = this.control;
        if (socketConnection2 != null) {
            socketConnection2.disconnect();
        }
        this.pointer = null;
        this.control = null;
    }

    public final String pair() {
        Callback callback = this.tokenStore;
        // An open control socket counts as paired and is reused as it is.
        if (this.control != null) {
            return null;
        }
        String str = "\u0645\u0641\u064a\u0634 \u0627\u062a\u0635\u0627\u0644. \u0627\u062a\u0623\u0643\u062f \u0625\u0646 \u0627\u0644\u062c\u0647\u0627\u0632 \u0634\u063a\u0627\u0644 \u0648\u0639\u0644\u0649 \u0646\u0641\u0633 \u0627\u0644\u0648\u0627\u064a \u0641\u0627\u064a";
        // Secure port first, then the plain one
        for (ResponsePair responsePair : (List<ResponsePair>) Checks.listOf(new ResponsePair[]{new ResponsePair(Boolean.TRUE, 3001), new ResponsePair(Boolean.FALSE, 3000)})) {
            boolean secure = ((Boolean) responsePair.first).booleanValue();
            int port = ((Number) responsePair.second).intValue();
            SocketConnection socketConnection = null;
            try {
                socketConnection = new SocketConnection(this.ip, port, "/", secure);
                socketConnection.connect();
                JSONArray permissions = new JSONArray(Checks.listOf(new String[]{"CONTROL_INPUT_TEXT", "CONTROL_MOUSE_AND_KEYBOARD", "CONTROL_POWER", "CONTROL_AUDIO"}));
                DeviceType deviceType = DeviceType.TV;
                // The register request asks for the four permissions above and sends the stored
                // client key, with a pairing type of "PROMPT" and forcePairing false.
                String request = new JSONObject().put("type", "register").put("id", "register_0").put("payload", new JSONObject().put("forcePairing", false).put("pairingType", "PROMPT").put("client-key", callback.token()).put("manifest", new JSONObject().put("manifestVersion", 1).put("permissions", permissions))).toString();
                Checks.requireValue(request, "toString(...)");
                socketConnection.send(request);
                // The wait lasts up to 30 seconds in 2-second receives for a "registered" or
                // "error" reply. All other message types are ignored.
                long deadline = System.currentTimeMillis() + 30000;
                while (System.currentTimeMillis() < deadline) {
                    String reply = socketConnection.receive(2000);
                    if (reply != null) {
                        JSONObject response = new JSONObject(reply);
                        String type = response.optString("type");
                        if (Checks.areEqual(type, "registered")) {
                            JSONObject payload = response.optJSONObject("payload");
                            if (payload != null) {
                                String clientKey = payload.optString("client-key");
                                // An empty client key is treated as absent, so only a non-empty
                                // key overwrites the stored one.
                                if (clientKey != null && clientKey.length() <= 0) {
                                    clientKey = null;
                                }
                                if (clientKey != null) {
                                    DeviceType keyType = DeviceType.TV;
                                    callback.saveToken(clientKey);
                                }
                            }
                            // The socket is kept only after a "registered" reply. Every other path
                            // disconnects it.
                            this.control = socketConnection;
                            return null;
                        } else if (Checks.areEqual(type, "error")) {
                            // An explicit error returns at once, without trying the next port.
                            socketConnection.disconnect();
                            return "\u0627\u0644\u062a\u0644\u0641\u0632\u064a\u0648\u0646 \u0631\u0641\u0636 \u0627\u0644\u0631\u0628\u0637";
                        }
                    }
                }
                // A timeout records a message and moves on to the next port.
                socketConnection.disconnect();
                str = "\u0627\u0644\u062a\u0644\u0641\u0632\u064a\u0648\u0646 \u0645\u0631\u062f\u0634. \u0627\u0636\u063a\u0637 \u0645\u0648\u0627\u0641\u0642 \u0639\u0644\u0649 \u0627\u0644\u0634\u0627\u0634\u0629";
            } catch (Exception unused) {
                if (socketConnection != null) {
                    socketConnection.disconnect();
                }
                str = "\u0645\u0641\u064a\u0634 \u0627\u062a\u0635\u0627\u0644. \u0627\u062a\u0623\u0643\u062f \u0625\u0646 \u0627\u0644\u062c\u0647\u0627\u0632 \u0634\u063a\u0627\u0644 \u0648\u0639\u0644\u0649 \u0646\u0641\u0633 \u0627\u0644\u0648\u0627\u064a \u0641\u0627\u064a";
            }
        }
        // str holds the outcome of the last port tried. For example, if 3001 times out and 3000
        // then throws on connect, the connection message is returned, not the timeout one.
        return str;
    }
}
