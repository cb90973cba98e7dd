/*
 * Serves one WebSocket port that mimics a TV remote-control endpoint. In Samsung mode it checks
 * the channel path and base64 name, then accepts a known token or issues a new one and logs each
 * key command. Otherwise it answers SSAP register and request messages, hands out pointer-socket
 * paths and logs button lines sent on them.
 */
package standin;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

/**
 * One WebSocket port of the stand-in: Samsung's samsung.remote.control channel (8001 ws, 8002
 * wss) or LG's SSAP (3000 ws, 3001 wss) with its pointer sockets.
 */
class WsChannel extends WebSocketServer {
    final StandInTv tv;
    final boolean samsung;
    final String scheme;
    final CountDownLatch started = new CountDownLatch(1);

    WsChannel(StandInTv tv, int port, boolean samsung, SSLContext tls) {
        super(new InetSocketAddress(tv.host, port));
        this.tv = tv;
        this.samsung = samsung;
        this.scheme = tls == null ? "ws" : "wss";
        setReuseAddr(true);
        if (tls != null) setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        if (samsung) {
            String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
            String name = "", token = "";
            for (String part : query.split("&")) {
                if (part.startsWith("name=")) name = new String(Base64.getDecoder().decode(part.substring(5)), StandardCharsets.UTF_8);
                if (part.startsWith("token=")) token = part.substring(6);
            }
            if (!uri.getPath().equals("/api/v2/channels/samsung.remote.control") || name.isEmpty()) {
                conn.close(1008, "bad channel");
                return;
            }
            tv.record("samsung connect " + scheme + " name=" + name + " token=" + (token.isEmpty() ? "-" : token));
            if (!tv.samsungTokens.contains(token) && tv.refuse) {
                conn.send("{\"event\":\"ms.error\",\"data\":{\"message\":\"unauthorized\"}}");
                return;
            }
            if (!tv.samsungTokens.contains(token)) {
                token = String.valueOf(10000000 + (UUID.randomUUID().hashCode() & 0xFFFFFF));
                tv.samsungTokens.add(token);
            }
            conn.setAttachment(token);
            conn.send("{\"event\":\"ms.channel.connect\",\"data\":{\"token\":\"" + token + "\"}}");
        } else if (uri.getPath().contains("/netinput.pointer.sock") && !tv.pointerPaths.contains(uri.getPath())) {
            conn.close(1008, "unknown pointer socket");
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            if (samsung) {
                JSONObject params = new JSONObject(message).getJSONObject("params");
                if (conn.getAttachment() == null) return;
                tv.record("samsung " + params.getString("Cmd") + " " + params.getString("DataOfCmd"));
            } else if (conn.getResourceDescriptor().contains("/netinput.pointer.sock")) {
                String type = null, name = null;
                for (String line : message.split("\n")) {
                    if (line.startsWith("type:")) type = line.substring(5);
                    if (line.startsWith("name:")) name = line.substring(5);
                }
                if ("button".equals(type) && name != null) tv.record("lg button " + name);
            } else {
                ssap(conn, new JSONObject(message));
            }
        } catch (Exception e) {
            conn.close(1007, "unparsable message");
        }
    }

    private void ssap(WebSocket conn, JSONObject request) throws Exception {
        String id = request.optString("id");
        if (request.optString("type").equals("register")) {
            String key = request.getJSONObject("payload").optString("client-key");
            tv.record("lg register " + scheme + " client-key=" + (key.isEmpty() ? "-" : key));
            if (!tv.lgKeys.contains(key) && tv.refuse) {
                conn.send(new JSONObject().put("type", "error").put("id", id).put("error", "403 User denied access").toString());
                return;
            }
            conn.send(new JSONObject().put("type", "response").put("id", id)
                    .put("payload", new JSONObject().put("pairingType", "PROMPT")).toString());
            if (!tv.lgKeys.contains(key)) {
                key = UUID.randomUUID().toString().replace("-", "");
                tv.lgKeys.add(key);
            }
            conn.setAttachment(key);
            // A real LG TV sends registered only after the viewer accepts the on-screen prompt.
            // Here it follows the PROMPT response at once, so pairing never waits on a user.
            conn.send(new JSONObject().put("type", "registered").put("id", id)
                    .put("payload", new JSONObject().put("client-key", key)).toString());
            return;
        }
        String uri = request.optString("uri");
        if (conn.getAttachment() == null) {
            conn.send(new JSONObject().put("type", "error").put("id", id).put("error", "401 insufficient permissions").toString());
        } else if (uri.equals("ssap://com.webos.service.networkinput/getPointerInputSocket")) {
            String path = "/resources/" + UUID.randomUUID().toString().replace("-", "") + "/netinput.pointer.sock";
            tv.pointerPaths.add(path);
            conn.send(new JSONObject().put("type", "response").put("id", id).put("payload", new JSONObject()
                    .put("returnValue", true).put("socketPath", scheme + "://" + tv.host + ":" + getPort() + path)).toString());
        } else {
            tv.record("lg " + uri);
            conn.send(new JSONObject().put("type", "response").put("id", id)
                    .put("payload", new JSONObject().put("returnValue", true)).toString());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) started.countDown();
    }
}
