/*
 * Tests ProtoWire's framing and field codec directly on in-memory byte streams. A masked 300-byte
 * text frame round-trips, and two unmasked frames join into one message. Field parsing keeps
 * varint and length-delimited fields, skips 64-bit and 32-bit fields and rejects groups. Lengths
 * too large for an int end the read with an IOException.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import kotlin.Pair;

import org.junit.Test;

/** The wire rules the remotes rest on: WebSocket frames and protocol buffer fields. */
public class ProtoWireTest {
    /**
     * Concatenates the parts into one buffered stream, so several frames can be read from it one
     * after another as if from a socket.
     */
    static BufferedInputStream stream(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            byte[] joined = Arrays.copyOf(all, all.length + part.length);
            System.arraycopy(part, 0, joined, all.length, part.length);
            all = joined;
        }
        return new BufferedInputStream(new ByteArrayInputStream(all));
    }

    @Test
    public void framesRoundTripAndJoinContinuations() throws Exception {
        // A length of 300 is above 125, so the frame must use the two-byte extended length field.
        byte[] payload = new byte[300];
        Arrays.fill(payload, (byte) 'x');
        Pair frame = ProtoWire.readFrame(stream(ProtoWire.buildFrame(1, payload, new byte[]{1, 2, 3, 4})));
        assertEquals(1, frame.getFirst());
        assertArrayEquals(payload, (byte[]) frame.getSecond());

        // An unmasked text message in two frames, as a TV sends it.
        Pair joined = ProtoWire.readFrame(stream(new byte[]{0x01, 3, 'h', 'e', 'l'}, new byte[]{(byte) 0x80, 2, 'l', 'o'}));
        // Byte 0x01 is the text opcode without FIN, and 0x80 is a FIN continuation; the joined
        // message keeps the first frame's opcode and both payloads in order.
        assertEquals(1, joined.getFirst());
        assertEquals("hello", new String((byte[]) joined.getSecond(), StandardCharsets.UTF_8));
    }

    @Test
    public void fieldsDecodeVarintsAndBytesAndSkipFixedWidths() {
        byte[] message = ProtoWire.encodeVarintField(1, 300L);
        // 0x11 is field 2 with wire type 1 followed by 8 bytes, and 0x1D is field 3 with wire type
        // 5 followed by 4 bytes. Both are skipped, which is why only fields 1 and 5 remain.
        message = kotlin.collections.ArraysKt.plus(message, new byte[]{0x11, 1, 2, 3, 4, 5, 6, 7, 8, 0x1D, 1, 2, 3, 4});
        message = kotlin.collections.ArraysKt.plus(message, ProtoWire.encodeString("tv", 5));
        HashMap fields = ProtoWire.parseFields(message);
        assertEquals(300L, fields.get(1));
        assertArrayEquals("tv".getBytes(StandardCharsets.UTF_8), (byte[]) fields.get(5));
        assertEquals(2, fields.size());
        try {
            // 0x0B is field 1 with wire type 3, a start-group tag, which parseFields must reject
            // with an IllegalArgumentException.
            ProtoWire.parseFields(new byte[]{0x0B});
            throw new AssertionError("a group was accepted");
        } catch (IllegalArgumentException expected) {
            // wire type 3
        }
    }

    @Test
    public void lengthsBeyondAnIntEndTheReadWithAnIOException() throws Exception {
        // A frame's 64-bit length with its top bit set, and a varint length of 2^32 - 1.
        try {
            // Byte 0x81 is a FIN text frame, and 127 selects the eight-byte length. That length's
            // first byte, 0x80, sets the top bit, so read as a long the length is negative.
            ProtoWire.readFrame(stream(new byte[]{(byte) 0x81, 127, (byte) 0x80, 0, 0, 0, 0, 0, 0, 2, 'h', 'i'}));
            throw new AssertionError("a negative frame length was read");
        } catch (IOException expected) {
            // frame too large
        }
        try {
            // Each 0xFF byte adds 7 one-bits and 0x0F adds 4 more, giving 32 one-bits in total,
            // which is above Integer.MAX_VALUE.
            ProtoWire.readDelimited(new ByteArrayInputStream(new byte[]{-1, -1, -1, -1, 0x0F, 1, 2}));
            throw new AssertionError("a length beyond an int was read");
        } catch (IOException expected) {
            // message too large
        }
    }
}
