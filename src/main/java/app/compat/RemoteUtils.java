/*
 * Connects remote-control code to concrete clients and to a WebSocket wire format, plus two
 * Android view helpers. createDevice picks a RemoteDevice implementation by the Brand's ordinal.
 * buildFrame encodes one masked outgoing frame. readFrame decodes incoming frames, using readFully
 * for fixed-size header fields and readPayload for bodies of a declared length. setSuppressLayout
 * shares the static suppressLayoutSupported flag across all calls, and the int arrays hold
 * framework attribute ids for vector drawable tags.
 */
package app.compat;

import android.os.Build;
import android.view.ViewGroup;

import app.remote.Brand;
import app.remote.Enigma2Client;
import app.remote.HttpRemoteClient;
import app.remote.RemoteCommandClient;
import app.remote.RemoteDevice;
import app.remote.TvRemoteClient;
import app.remote.WebSocketRemoteClient;

import callbacks.Callback;
import support.Checks;
import support.ResponsePair;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class RemoteUtils {
    public static boolean suppressLayoutSupported = true;

    /**
     * ip and extra are required even for ordinals whose client ignores extra. Only ordinals 0 and
     * 1 receive the log callback, ordinals 3 and 4 differ only in the second HttpRemoteClient
     * argument, and any other ordinal throws.
     */
    public static RemoteDevice createDevice(Brand brand, String ip, String extra, Callback log) {
        Checks.checkNotNullParameter(brand, "brand");
        Checks.checkNotNullParameter(ip, "ip");
        Checks.checkNotNullParameter(extra, "extra");
        switch (brand.ordinal()) {
            case 0: return new WebSocketRemoteClient(ip, log);
            case 1: return new TvRemoteClient(ip, log);
            case 2: return new RemoteCommandClient(ip, extra);
            case 3: return new HttpRemoteClient(ip, 0);
            case 4: return new HttpRemoteClient(ip, 1);
            case 5: return new Enigma2Client(ip, extra);
            default: throw new androidx.fragment.app.q_2();
        }
    }

    // Builds a single masked WebSocket frame (FIN bit set).
    public static byte[] buildFrame(int opcode, byte[] payload, byte[] mask) throws IOException {
        Checks.checkNotNullParameter(payload, "payload");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // OR-ing 128 sets FIN, so a payload always goes out as one unfragmented frame; opcode must
        // fit in the low four bits.
        out.write(opcode | 128);
        int length = payload.length;
        // Every branch sets the mask bit (128) on the length byte. Lengths below 126 fit in seven
        // bits. Lengths from 126 to 65535 use marker 254 plus two big-endian bytes, so 300 gives
        // 254, 0x01, 0x2C. Larger lengths use 255 plus eight big-endian bytes, whose top four are
        // always zero for an int.
        if (length < 126) {
            out.write(length | 128);
        } else if (length >= 65536) {
            out.write(255);
            for (int byteIndex = 7; -1 < byteIndex; byteIndex--) {
                out.write((int) ((((long) length) >> (byteIndex * 8)) & 255));
            }
        } else {
            out.write(254);
            out.write(length >> 8);
            out.write(length & 255);
        }
        // The whole mask is written, and payload byte i is XORed with mask[i % 4], so the caller
        // must pass exactly four bytes.
        out.write(mask);
        int payloadLength = payload.length;
        for (int index = 0; index < payloadLength; index++) {
            out.write(payload[index] ^ mask[index % 4]);
        }
        byte[] byteArray = out.toByteArray();
        Checks.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        return byteArray;
    }

    // Reads one WebSocket message, joining continuation frames; control frames are returned at once.
    public static ResponsePair readFrame(BufferedInputStream bufferedInputStream) throws IOException {
        long length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stays -1 until the first data frame, whose opcode labels the whole message; continuation
        // frames carry opcode 0 and must not overwrite it.
        int messageOpcode = -1;
        while (true) {
            byte[] header = readFully(bufferedInputStream, 2);
            boolean fin = (header[0] & 128) != 0;
            int opcode = header[0] & 15;
            boolean masked = (header[1] & 128) != 0;
            long shortLength = (long) (header[1] & Byte.MAX_VALUE);
            // Markers 126 and 127 pull in two or eight big-endian length bytes; an eight-byte
            // length with its top bit set becomes a negative long.
            if (shortLength == 126) {
                byte[] extendedLength = readFully(bufferedInputStream, 2);
                length = (long) (((extendedLength[0] & 255) << 8) | (extendedLength[1] & 255));
            } else if (shortLength == 127) {
                length = 0;
                for (byte b : readFully(bufferedInputStream, 8)) {
                    length = (length << 8) | (((long) b) & 255);
                }
            } else {
                length = shortLength;
            }
            byte[] mask = masked ? readFully(bufferedInputStream, 4) : null;
            // Rejects negative lengths and any frame that would push the joined message past
            // Integer.MAX_VALUE, which keeps the int cast below from overflowing.
            if (length < 0 || length > Integer.MAX_VALUE - out.size()) {
                throw new IOException("frame too large");
            }
            byte[] payload = readPayload(bufferedInputStream, (int) length);
            if (mask != null) {
                int payloadLength = payload.length;
                for (int index = 0; index < payloadLength; index++) {
                    payload[index] = (byte) (payload[index] ^ mask[index % 4]);
                }
            }
            // Opcodes 8 and up are control frames. They are returned at once, even between
            // fragments, and any data gathered so far in out is dropped.
            if (opcode >= 8) {
                return new ResponsePair(Integer.valueOf(opcode), payload);
            }
            if (messageOpcode < 0) {
                messageOpcode = opcode;
            }
            out.write(payload);
            if (fin) {
                return new ResponsePair(Integer.valueOf(messageOpcode), out.toByteArray());
            }
        }
    }

    // Reads a payload in chunks so memory grows only with the bytes that actually arrive.
    private static byte[] readPayload(BufferedInputStream bufferedInputStream, int count) throws IOException {
        // Starting capacity is capped at 8192, so a huge declared length costs nothing until bytes
        // arrive. A stream that ends early throws instead of returning a short array.
        ByteArrayOutputStream payload = new ByteArrayOutputStream(Math.min(count, 8192));
        byte[] chunk = new byte[8192];
        int remaining = count;
        while (remaining > 0) {
            int read = bufferedInputStream.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read >= 0) {
                payload.write(chunk, 0, read);
                remaining -= read;
            } else {
                throw new IOException("closed");
            }
        }
        return payload.toByteArray();
    }

    public static byte[] readFully(BufferedInputStream bufferedInputStream, int count) throws IOException {
        // Allocates count bytes up front, which suits the 2-, 4- and 8-byte fields read here; read
        // may return fewer bytes than asked, hence the loop.
        byte[] buffer = new byte[count];
        int offset = 0;
        while (offset < count) {
            int read = bufferedInputStream.read(buffer, offset, count - offset);
            if (read >= 0) {
                offset += read;
            } else {
                throw new IOException("closed");
            }
        }
        return buffer;
    }

    public static void setSuppressLayout(ViewGroup viewGroup, boolean z) {
        // From API 29 the method is called directly. Below that, one attempt is made, and a
        // NoSuchMethodError clears the shared flag so later calls skip it and do nothing.
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(z);
        } else if (suppressLayoutSupported) {
            try {
                viewGroup.suppressLayout(z);
            } catch (NoSuchMethodError e) {
                suppressLayoutSupported = false;
            }
        }
    }

    /**
     * Each id's position in these arrays is the index that a TypedArray obtained with them uses,
     * so reordering entries shifts every lookup.
     */
    public static final int[] vectorAttrs = {android.R.attr.name, android.R.attr.tint, android.R.attr.height,
            android.R.attr.width, android.R.attr.alpha, android.R.attr.autoMirrored, android.R.attr.tintMode,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight};
    public static final int[] groupAttrs = {android.R.attr.name, android.R.attr.pivotX, android.R.attr.pivotY,
            android.R.attr.scaleX, android.R.attr.scaleY, android.R.attr.rotation, android.R.attr.translateX,
            android.R.attr.translateY};
    public static final int[] pathAttrs = {android.R.attr.name, android.R.attr.fillColor, android.R.attr.pathData,
            android.R.attr.strokeColor, android.R.attr.strokeWidth, android.R.attr.trimPathStart,
            android.R.attr.trimPathEnd, android.R.attr.trimPathOffset, android.R.attr.strokeLineCap,
            android.R.attr.strokeLineJoin, android.R.attr.strokeMiterLimit, android.R.attr.strokeAlpha,
            android.R.attr.fillAlpha, android.R.attr.fillType};
    public static final int[] clipPathAttrs = {android.R.attr.name, android.R.attr.pathData, android.R.attr.fillType};
    public static final int[] drawableAttrs = {android.R.attr.drawable};
    public static final int[] animatedVectorAttrs = {android.R.attr.name, android.R.attr.animation};
}
