/*
 * Implements the client side of a text WebSocket. connect opens a plain or TLS socket and performs
 * the HTTP upgrade, sendText writes masked frames built by ProtoWire.buildFrame, and readText
 * returns the next text message while answering pings. connect sets socket, input and output, and
 * the other methods use them, so connect must succeed before any send or read. send is
 * synchronized, so a pong written by readText cannot interleave its bytes with a text frame sent
 * from another thread.
 */
package app.remote;

import android.util.Base64;

import app.codec.ProtoWire;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import kotlin.Pair;

/** A text WebSocket over ProtoWire's frames; secure = TLS trusting the TV's own certificate. */
public final class WebSocketClient {
    public final String host;
    public final int port;
    public final String path;
    public final boolean secure;
    public Socket socket;
    public BufferedInputStream input;
    public OutputStream output;
    public final SecureRandom random = new SecureRandom();

    public WebSocketClient(String host, int port, String path, boolean secure) {
        this.host = host;
        this.port = port;
        this.path = path;
        this.secure = secure;
    }

    /** Opens the connection and completes the HTTP/1.1 upgrade. */
    public void connect() throws Exception {
        if (secure) {
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are passed, so this TLS connection presents no client certificate.
            context.init(null, new TrustManager[]{new TrustAllCertsManager()}, null);
            socket = context.getSocketFactory().createSocket();
        } else {
            socket = new Socket();
        }
        try {
            socket.connect(new InetSocketAddress(host, port), 5000);
            socket.setSoTimeout(5000);
            input = new BufferedInputStream(socket.getInputStream());
            output = socket.getOutputStream();
            byte[] nonce = new byte[16];
            // The 16 random bytes, base64-encoded, form the Sec-WebSocket-Key header of the
            // upgrade request.
            random.nextBytes(nonce);
            String request = "GET " + path + " HTTP/1.1\r\nHost: " + host + ":" + port
                    + "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: "
                    + Base64.encodeToString(nonce, Base64.NO_WRAP) + "\r\nSec-WebSocket-Version: 13\r\n\r\n";
            output.write(request.getBytes(StandardCharsets.UTF_8));
            output.flush();
            StringBuilder head = new StringBuilder();
            // Reads one byte at a time until the blank line that ends the response head, so this
            // loop consumes no byte of the first frame. The 5000 ms timeout bounds each read, and
            // an early end of stream throws.
            while (head.indexOf("\r\n\r\n") < 0) {
                int c = input.read();
                if (c < 0) throw new IOException("closed");
                head.append((char) c);
            }
            // Only a 101 status on an HTTP/1.1 status line counts as a completed upgrade; any
            // other response throws.
            if (!head.toString().startsWith("HTTP/1.1 101")) throw new IOException("upgrade refused");
        } catch (Exception e) {
            // Any failure during connect or the upgrade closes the socket before the exception is
            // rethrown.
            close();
            throw e;
        }
    }

    public synchronized void sendText(String text) throws IOException {
        send(1, text.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void send(int opcode, byte[] payload) throws IOException {
        byte[] mask = new byte[4];
        // Each frame the client sends gets a fresh 4-byte mask from SecureRandom.
        random.nextBytes(mask);
        output.write(ProtoWire.buildFrame(opcode, payload, mask));
        output.flush();
    }

    /** The next text message, or null when none came within timeoutMs. */
    public String readText(int timeoutMs) throws IOException {
        // The timeout set here stays on the socket and also applies to later reads.
        socket.setSoTimeout(timeoutMs);
        while (true) {
            Pair frame;
            try {
                frame = ProtoWire.readFrame(input);
            } catch (SocketTimeoutException e) {
                // A timeout that arrives before a frame is read returns null.
                return null;
            }
            int opcode = (Integer) frame.getFirst();
            byte[] payload = (byte[]) frame.getSecond();
            // Opcode 1 returns the text and opcode 8 throws. Opcode 9, a ping, is answered with a
            // pong (opcode 10) that echoes its payload. Every other opcode is dropped, and the
            // loop keeps reading until a text frame or the timeout.
            if (opcode == 1) return new String(payload, StandardCharsets.UTF_8);
            if (opcode == 8) throw new IOException("closed by peer");
            if (opcode == 9) send(10, payload);
        }
    }

    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
