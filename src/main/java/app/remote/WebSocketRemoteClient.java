/*
 * Controls a TV through one websocket on a remote-control channel. pair opens it with a fixed
 * base64-encoded client name and any stored token in the query string. It reuses an open socket,
 * or tries port 8002 with TLS and then 8001 without, until a channel event accepts or refuses the
 * client. Any token the TV issues is saved. sendKey maps the key, pairs and sends one click
 * command, and close discards the socket so that the next call pairs again.
 */
package app.remote;

import android.util.Base64;

import java.util.List;

import org.json.JSONObject;

import storage.Callback;
import text.CharsetHolder;
import util.Checks;
import util.ResponsePair;

public final class WebSocketRemoteClient implements RemoteDevice {
    public final String ip;
    public final Callback tokenStore;
    public SocketConnection socket;

    /**
     * No socket is opened here. The first probe or sendKey call opens one through pair.
     */
    public WebSocketRemoteClient(String str, Callback callback) {
        Checks.requireParameter(str, "ip");
        this.ip = str;
        this.tokenStore = callback;
    }

    @Override // app.remote.RemoteDevice
    public final String probe() {
        // Probing is pairing, so a successful probe leaves the socket open for sendKey.
        return pair();
    }

    @Override // app.remote.RemoteDevice
    public final String sendKey(RemoteKey remoteKey) {
        // A key missing from the table is rejected before any pairing or network access.
        String codeFor = (String) KeyCodes.SAMSUNG_KEYS.get(remoteKey);
        if (codeFor == null) {
            return "\u0627\u0644\u0632\u0631\u0627\u0631 \u062f\u0647 \u0645\u0634 \u0645\u062f\u0639\u0648\u0645 \u0639\u0644\u0649 \u0627\u0644\u0646\u0648\u0639 \u062f\u0647";
        }
        // The key code is inserted into the JSON without escaping, so table values must not
        // contain quotes.
        String grill = "{\"method\":\"ms.remote.control\",\"params\":{\"Cmd\":\"Click\",\"DataOfCmd\":\"" + codeFor + "\",\"Option\":\"false\",\"TypeOfRemote\":\"SendRemoteKey\"}}";
        // On the first pass a failed send drops the socket, and on the second pass pair opens a
        // new one. If pair fails, its message is returned at once.
        for (int attempt = 0; attempt < 2; attempt++) {
            String pairResult = pair();
            if (pairResult != null) {
                return pairResult;
            }
            try {
                SocketConnection socketConnection = this.socket;
                Checks.requireNotNull(socketConnection);
                socketConnection.send(grill);
                return null;
            } catch (Exception unused) {
                SocketConnection socket = this.socket;
                if (socket != null) {
                    socket.disconnect();
                }
                this.socket = null;
            }
        }
        // This is reached only when both sends threw.
        return "\u0645\u0641\u064a\u0634 \u0627\u062a\u0635\u0627\u0644. \u0627\u062a\u0623\u0643\u062f \u0625\u0646 \u0627\u0644\u062c\u0647\u0627\u0632 \u0634\u063a\u0627\u0644 \u0648\u0639\u0644\u0649 \u0646\u0641\u0633 \u0627\u0644\u0648\u0627\u064a \u0641\u0627\u064a";
    }

    @Override // app.remote.RemoteDevice
    public final void close() {
        SocketConnection socketConnection = this.socket;
        if (socketConnection != null) {
            socketConnection.disconnect();
        }
        this.socket = null;
    }

    public final String pair() {
        if (this.socket != null) {
            return null;
        }
        // Flag 2 is Base64.NO_WRAP, so no line break ends up inside the URL query.
        byte[] bytes = "TvPilot".getBytes(CharsetHolder.charset);
        Checks.requireValue(bytes, "getBytes(...)");
        String encodedName = Base64.encodeToString(bytes, 2);
        DeviceType deviceType = DeviceType.TV;
        Callback callback = this.tokenStore;
        // The token is read once and used for both ports. An empty token leaves the token
        // parameter out of the path.
        String token = callback.token();
        String status = "\u0645\u0641\u064a\u0634 \u0627\u062a\u0635\u0627\u0644. \u0627\u062a\u0623\u0643\u062f \u0625\u0646 \u0627\u0644\u062c\u0647\u0627\u0632 \u0634\u063a\u0627\u0644 \u0648\u0639\u0644\u0649 \u0646\u0641\u0633 \u0627\u0644\u0648\u0627\u064a \u0641\u0627\u064a";
        // Secure port first, then the plain one
        for (ResponsePair responsePair : (List<ResponsePair>) Checks.listOf(new ResponsePair[]{new ResponsePair(Boolean.TRUE, 8002), new ResponsePair(Boolean.FALSE, 8001)})) {
            boolean secure = ((Boolean) responsePair.first).booleanValue();
            int port = ((Number) responsePair.second).intValue();
            SocketConnection socketConnection = null;
            try {
                String str = "";
                if (token.length() > 0) {
                    str = "&token=" + token;
                }
                String str2 = this.ip;
                socketConnection = new SocketConnection(str2, port, "/api/v2/channels/samsung.remote.control?name=" + encodedName + str, secure);
                socketConnection.connect();
                // The wait lasts up to 30 seconds in 2-second receives. A null receive just loops
                // again.
                long deadline = System.currentTimeMillis() + 30000;
                while (System.currentTimeMillis() < deadline) {
                    String message = socketConnection.receive(2000);
                    if (message == null) {
                        continue;
                    }
                    JSONObject response = new JSONObject(message);
                    String event = response.optString("event");
                    if (event == null) {
                        continue;
                    }
                    int eventHash = event.hashCode();
                    // The hash is always checked together with equals, so only the exact event
                    // names match. Any other event, including "", is skipped.
                    if (eventHash == -355268818) {
                        if (!event.equals("ms.channel.timeout")) {
                            continue;
                        }
                    } else if (eventHash == 1385199552) {
                        if (!event.equals("ms.error")) {
                            continue;
                        }
                    } else {
                        if (eventHash != 1909994167 || !event.equals("ms.channel.connect")) {
                            continue;
                        }
                        // "ms.channel.connect" accepts the client. A token in its data, if present
                        // and non-empty, replaces the stored one.
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            String newToken = data.optString("token");
                            if (newToken != null && newToken.length() <= 0) {
                                newToken = null;
                            }
                            if (newToken != null) {
                                DeviceType tokenType = DeviceType.TV;
                                callback.saveToken(newToken);
                            }
                        }
                        // The socket is kept only on a connect event. Every other path disconnects
                        // it.
                        this.socket = socketConnection;
                        return null;
                    }
                    // Timeout or error event: the TV refused the pairing
                    socketConnection.disconnect();
                    // A refusal returns at once, without trying port 8001.
                    return "\u0627\u0644\u062a\u0644\u0641\u0632\u064a\u0648\u0646 \u0645\u0627 \u0648\u0627\u0641\u0642\u0634. \u0627\u0636\u063a\u0637 \u0633\u0645\u0627\u062d \u0639\u0644\u0649 \u0627\u0644\u0634\u0627\u0634\u0629 \u0648\u062c\u0631\u0628 \u062a\u0627\u0646\u064a";
                }
                // No decisive event arrived in time, so a message is recorded and the next port is
                // tried.
                socketConnection.disconnect();
                status = "\u0627\u0644\u062a\u0644\u0641\u0632\u064a\u0648\u0646 \u0645\u0631\u062f\u0634. \u0627\u0636\u063a\u0637 \u0633\u0645\u0627\u062d \u0639\u0644\u0649 \u0627\u0644\u0634\u0627\u0634\u0629";
            } catch (Exception unused) {
                if (socketConnection != null) {
                    socketConnection.disconnect();
                }
                status = "\u0645\u0641\u064a\u0634 \u0627\u062a\u0635\u0627\u0644. \u0627\u062a\u0623\u0643\u062f \u0625\u0646 \u0627\u0644\u062c\u0647\u0627\u0632 \u0634\u063a\u0627\u0644 \u0648\u0639\u0644\u0649 \u0646\u0641\u0633 \u0627\u0644\u0648\u0627\u064a \u0641\u0627\u064a";
            }
        }
        // status is the outcome of the last port tried. For example, if 8002 times out and 8001
        // throws on connect, the connection message is returned.
        return status;
    }
}
