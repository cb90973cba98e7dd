package connection;

import app.codec.ProtoWire;
import app.remote.ClientIdentity;

import java.io.IOException;
import java.util.HashMap;

import javax.net.ssl.SSLSocket;

import kotlin.collections.ArraysKt;

/** An Android TV pairing session (TLS, port 6467); socket stays null until it is connected. */
public final class SecureConnection {
    public volatile SSLSocket socket;
    public final ClientIdentity identity;

    public SecureConnection(ClientIdentity identity) {
        this.identity = identity;
    }

    public synchronized void sendBytes(byte[] data) throws IOException {
        socket.getOutputStream().write(data);
        socket.getOutputStream().flush();
    }

    /** The fields of the TV's next message; field 2 is its status, 200 = ok. */
    public HashMap readResponse() throws IOException {
        return ProtoWire.parseFields(ProtoWire.readDelimited(socket.getInputStream()));
    }

    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Ends a session that waits for its code. */
    public void cancel() {
        close();
    }

    /** A length-prefixed pairing message: protocol version 2, status 200, then the parts. */
    public static byte[] buildMessage(byte[][] parts) {
        byte[] message = ArraysKt.plus(ProtoWire.encodeVarintField(1, 2L), ProtoWire.encodeVarintField(2, 200L));
        for (byte[] part : parts) message = ArraysKt.plus(message, part);
        return ProtoWire.lengthPrefix(message);
    }
}
