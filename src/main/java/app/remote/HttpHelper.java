/*
 * Provides small blocking network helpers for the HTTP-driven remotes: a one-shot request that
 * returns the status and body as a kotlin Pair, a variant whose mask drops arguments, a parser for
 * a list of IRCC codes, and a TCP port probe. None of them keeps state between calls. Each request
 * opens its own HttpURLConnection and disconnects it in the finally block, even when it fails.
 */
package app.remote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

/** The app's HTTP helpers. */
public final class HttpHelper {

    /** Sends one request; returns the status and the body, the body of an error status too. */
    public static Pair request(String method, String url, Map headers, String body, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            if (headers != null) {
                for (Object entry : headers.entrySet()) {
                    Map.Entry header = (Map.Entry) entry;
                    connection.setRequestProperty((String) header.getKey(), (String) header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // For a status of 400 or more, getInputStream throws, so the error stream is read
            // instead; it can be null when the error has no body, and the body is then an empty
            // string.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    // Copies in 4096-byte chunks until read reports the end of the stream, so the
                    // whole body is kept in memory.
                    for (int n; (n = stream.read(buffer)) > 0; ) text.write(buffer, 0, n);
                }
            }
            return new Pair(status, text.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /** request with default arguments: mask bit 4 = no headers, 8 = no body, 16 = the default timeout. */
    public static Pair requestWithDefaults(String method, String url, Map headers, String body, int timeoutMs, int mask) throws IOException {
        // For example, mask 24 (8 | 16) drops the body and uses 5000 ms while keeping the headers;
        // mask 0 passes every argument through unchanged. Any other bits are ignored.
        return request(method, url, (mask & 4) != 0 ? null : headers, (mask & 8) != 0 ? null : body,
                (mask & 16) != 0 ? 5000 : timeoutMs);
    }

    /** Name -> IRCC code from the reply to getRemoteControllerInfo. */
    public static HashMap parseIrccCodes(String json) throws Exception {
        HashMap codes = new HashMap();
        // Expects "result" to be an array whose element at index 1 is the list of name/value
        // objects; a reply of any other shape throws a JSONException.
        JSONArray list = new JSONObject(json).getJSONArray("result").getJSONArray(1);
        for (int i = 0; i < list.length(); i++) {
            JSONObject code = list.getJSONObject(i);
            codes.put(code.getString("name"), code.getString("value"));
        }
        return codes;
    }

    /** Whether ip accepts a TCP connection on port within timeoutMs. */
    public static boolean isPortOpen(int port, int timeoutMs, String ip) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), timeoutMs);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
