package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * The stand-in's Android TV: pairing on 6467 (shows a 6-hex-digit code, checks the client's
 * secret) and the remote on 6466, which takes only a certificate that paired. Both are TLS with
 * the stand-in's own certificate and ask for the client's.
 */
class AndroidTv {
    static final int FEATURES = 622;
    final StandInTv tv;
    final SSLContext tls;
    final SSLServerSocket pairing, remote;
    final SecureRandom random = new SecureRandom();

    AndroidTv(StandInTv tv) throws Exception {
        this.tv = tv;
        tls = StandInTv.tls(true);
        pairing = listen(6467);
        remote = listen(6466);
        accept(pairing, this::pair);
        accept(remote, this::control);
    }

    private SSLServerSocket listen(int port) throws IOException {
        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(tv.host), port));
        server.setNeedClientAuth(true);
        return server;
    }

    interface Session {
        void run(SSLSocket socket) throws Exception;
    }

    private void accept(SSLServerSocket server, Session session) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    SSLSocket socket = (SSLSocket) server.accept();
                    Thread worker = new Thread(() -> {
                        try (Socket s = socket) {
                            session.run(socket);
                        } catch (Exception e) {
                            // the client went away or spoke out of turn
                        }
                    });
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    void close() throws IOException {
        pairing.close();
        remote.close();
    }

    private void pair(SSLSocket socket) throws Exception {
        socket.startHandshake();
        X509Certificate client = (X509Certificate) socket.getSession().getPeerCertificates()[0];
        X509Certificate server = (X509Certificate) socket.getSession().getLocalCertificates()[0];
        byte[] secret = null;
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        while (true) {
            Map<Integer, Object> message;
            try {
                message = parse(readDelimited(in));
            } catch (IOException e) {
                if (secret != null) tv.record("android tv pairing closed");
                return;
            }
            if (!Long.valueOf(2).equals(message.get(1)) || !Long.valueOf(200).equals(message.get(2))) {
                send(out, 400, new byte[0]);
                return;
            }
            if (message.containsKey(10)) {
                send(out, 200, bytes(11, bytes(1, "stand-in TV".getBytes())));
            } else if (message.containsKey(20)) {
                Map<Integer, Object> options = parse((byte[]) message.get(20));
                send(out, 200, bytes(20, concat(bytes(1, (byte[]) options.get(1)), varint(3, 1))));
            } else if (message.containsKey(30)) {
                byte[] nonce = new byte[2];
                random.nextBytes(nonce);
                byte[] hash = hash(client, server, nonce);
                tv.lastCode = String.format("%02X%02X%02X", hash[0], nonce[0], nonce[1]);
                secret = hash;
                send(out, 200, bytes(31, new byte[0]));
                tv.record("android tv pairing code " + tv.lastCode);
            } else if (message.containsKey(40) && secret != null) {
                if (Arrays.equals(secret, (byte[]) parse((byte[]) message.get(40)).get(1))) {
                    tv.pairedCerts.add(Arrays.toString(client.getEncoded()));
                    send(out, 200, bytes(41, bytes(1, secret)));
                    secret = null;
                    tv.record("android tv paired");
                } else {
                    send(out, 402, new byte[0]);
                    tv.record("android tv wrong secret");
                }
            } else {
                send(out, 400, new byte[0]);
                return;
            }
        }
    }

    private void control(SSLSocket socket) throws Exception {
        socket.startHandshake();
        X509Certificate client = (X509Certificate) socket.getSession().getPeerCertificates()[0];
        if (!tv.pairedCerts.contains(Arrays.toString(client.getEncoded()))) {
            tv.record("android tv remote refused an unpaired certificate");
            return;
        }
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        write(out, bytes(1, concat(varint(1, FEATURES), bytes(2, concat(varint(3, 1), bytes(4, "1".getBytes()))))));
        if (!parse(readDelimited(in)).containsKey(1)) return;
        tv.record("android tv remote configured");
        long ping = random.nextInt(1 << 20);
        write(out, bytes(8, varint(1, ping)));
        Map<Integer, Object> pong = parse(readDelimited(in));
        if (!pong.containsKey(9) || !Long.valueOf(ping).equals(parse((byte[]) pong.get(9)).get(1))) return;
        tv.record("android tv pong");
        write(out, bytes(2, varint(1, FEATURES)));
        if (!parse(readDelimited(in)).containsKey(2)) return;
        tv.record("android tv remote active");
        while (true) {
            Map<Integer, Object> message = parse(readDelimited(in));
            if (message.containsKey(10)) {
                Map<Integer, Object> key = parse((byte[]) message.get(10));
                tv.record("android tv key " + key.get(1) + " direction " + key.get(2));
            }
        }
    }

    /** SHA-256 of the client's and the server's RSA modulus and exponent, then the code's last two bytes. */
    static byte[] hash(X509Certificate client, X509Certificate server, byte[] nonce) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (X509Certificate cert : new X509Certificate[]{client, server}) {
            RSAPublicKey key = (RSAPublicKey) cert.getPublicKey();
            digest.update(magnitude(key.getModulus()));
            digest.update(magnitude(key.getPublicExponent()));
        }
        digest.update(nonce);
        return digest.digest();
    }

    static byte[] magnitude(BigInteger value) {
        byte[] b = value.toByteArray();
        return b.length > 1 && b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private void send(OutputStream out, int status, byte[] body) throws IOException {
        write(out, concat(concat(varint(1, 2), varint(2, status)), body));
    }

    private static void write(OutputStream out, byte[] message) throws IOException {
        out.write(concat(rawVarint(message.length), message));
        out.flush();
    }

    // The protocol buffers wire format: varints (type 0) and length-delimited fields (type 2).

    static byte[] rawVarint(long value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (; value >= 0x80; value >>>= 7) out.write((int) (value & 0x7F) | 0x80);
        out.write((int) value);
        return out.toByteArray();
    }

    static byte[] varint(int field, long value) {
        return concat(rawVarint(field << 3), rawVarint(value));
    }

    static byte[] bytes(int field, byte[] value) {
        return concat(concat(rawVarint((field << 3) | 2), rawVarint(value.length)), value);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    static long readVarint(InputStream in) throws IOException {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.read();
            if (b < 0) throw new IOException("closed");
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    static byte[] readDelimited(InputStream in) throws IOException {
        byte[] message = new byte[(int) readVarint(in)];
        for (int n = 0; n < message.length; ) {
            int read = in.read(message, n, message.length - n);
            if (read < 0) throw new IOException("closed");
            n += read;
        }
        return message;
    }

    static Map<Integer, Object> parse(byte[] message) throws IOException {
        Map<Integer, Object> fields = new HashMap<>();
        ByteArrayInputStream in = new ByteArrayInputStream(message);
        while (in.available() > 0) {
            long tag = readVarint(in);
            if ((tag & 7) == 0) {
                fields.put((int) (tag >> 3), readVarint(in));
            } else if ((tag & 7) == 2) {
                fields.put((int) (tag >> 3), readDelimited(in));
            } else {
                throw new IOException("wire type " + (tag & 7));
            }
        }
        return fields;
    }
}
