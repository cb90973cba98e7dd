/*
 * Protobuf wire-format helpers (varints, tagged fields, length-prefixed messages) and masked
 * WebSocket framing, built by layering encodeVarint under encodeBytesField and encodeVarintField,
 * and lengthPrefix over those, while parseFields and readDelimited reverse them. readFrame and
 * readFully read frames from a socket stream. The file also holds a SHA-256 pairing check over two
 * RSA key pairs and a code, a layout-suppression shim with a process-wide fallback flag,
 * vector-drawable attribute id lists, and createRemote, which picks a remote implementation from a
 * brand's platform ordinal.
 */
package app.codec;

import android.os.Build;
import android.view.ViewGroup;

import app.remote.Brand;
import app.remote.Enigma2Remote;
import app.remote.HttpTvConnection;
import app.remote.IrccHttpRemote;
import app.remote.RemoteControl;
import app.remote.SamsungRemoteConnection;
import app.remote.SocketRemote;
import app.remote.WebOsConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import storage.SettingsStore;

public abstract class ProtoWire {
  public static final int[] VECTOR_DRAWABLE_ATTRS = {android.R.attr.name, android.R.attr.tint, android.R.attr.height,
      android.R.attr.width, android.R.attr.alpha, android.R.attr.autoMirrored, android.R.attr.tintMode,
      android.R.attr.viewportWidth, android.R.attr.viewportHeight};

  public static final int[] VECTOR_GROUP_ATTRS = {android.R.attr.name, android.R.attr.pivotX, android.R.attr.pivotY,
      android.R.attr.scaleX, android.R.attr.scaleY, android.R.attr.rotation, android.R.attr.translateX,
      android.R.attr.translateY};

  public static final int[] VECTOR_PATH_ATTRS = {android.R.attr.name, android.R.attr.fillColor, android.R.attr.pathData,
      android.R.attr.strokeColor, android.R.attr.strokeWidth, android.R.attr.trimPathStart,
      android.R.attr.trimPathEnd, android.R.attr.trimPathOffset, android.R.attr.strokeLineCap,
      android.R.attr.strokeLineJoin, android.R.attr.strokeMiterLimit, android.R.attr.strokeAlpha,
      android.R.attr.fillAlpha, android.R.attr.fillType};

  public static final int[] VECTOR_CLIP_PATH_ATTRS = {android.R.attr.name, android.R.attr.pathData, android.R.attr.fillType};

  public static final int[] ANIMATED_VECTOR_ATTRS = {android.R.attr.drawable};

  public static final int[] ANIMATED_VECTOR_TARGET_ATTRS = {android.R.attr.name, android.R.attr.animation};

  // Reads a base-128 varint at position[0] and advances the position past it.
  public static long readVarint(byte[] data, int[] position) {
    // Each byte gives 7 low bits, least significant group first, until a byte without the high
    // bit; for example 0xAC 0x02 gives 44 | (2 << 7) = 300 and advances the position by 2. Running
    // past the array end throws ArrayIndexOutOfBoundsException.
    int shift = 0;
    long result = 0;
    while (true) {
      int index = position[0];
      position[0] = index + 1;
      int value = data[index] & 255;
      result |= ((long) (value & 127)) << shift;
      if ((value & 128) == 0) {
        return result;
      }
      shift += 7;
    }
  }

  public static byte[] encodeVarint(long value) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    long remaining = value;
    while (true) {
      int low = (int) (remaining & 127);
      // The unsigned shift lets negative values end after ten bytes; 300 is written as 0xAC (128 |
      // 44) then 0x02, and 0 as a single 0x00.
      remaining >>>= 7;
      if (remaining == 0) {
        byteArrayOutputStream.write(low);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        return byteArray;
      }
      byteArrayOutputStream.write(128 | low);
    }
  }

  public static byte[] encodeString(String value, int field) {
    byte[] bytes = value.getBytes(Charsets.UTF_8);
    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
    return encodeBytesField(field, bytes);
  }

  public static byte[] encodeBytesField(int field, byte[] data) {
    // Tag is field << 3 | 2 (length-delimited); for field 10 with 4 bytes this gives 0x52, 0x04,
    // then the data.
    return ArraysKt.plus(ArraysKt.plus(encodeVarint((field << 3) | 2), encodeVarint(data.length)), data);
  }

  public static byte[] lengthPrefix(byte[] data) {
    // Only a varint length, no tag: the stream framing that readDelimited reads back.
    return ArraysKt.plus(encodeVarint(data.length), data);
  }

  // Decodes a protobuf message into field number -> Long (varint) or byte[] (length-delimited); other wire types are skipped.
  public static HashMap parseFields(byte[] data) {
    // Keys are Integer field numbers; a repeated field keeps only its last value.
    HashMap hashMap = new HashMap();
    int[] position = {0};
    while (position[0] < data.length) {
      long tag = readVarint(data, position);
      int field = (int) (tag >> 3);
      int wireType = (int) (tag & 7);
      if (wireType == 0) {
        hashMap.put(Integer.valueOf(field), Long.valueOf(readVarint(data, position)));
      } else if (wireType == 1) {
        // Fixed 64-bit and 32-bit fields are skipped unstored; wire types 3, 4, 6 and 7 throw.
        position[0] = position[0] + 8;
      } else if (wireType != 2) {
        if (wireType != 5) {
          throw new IllegalArgumentException("wire type");
        }
        position[0] = position[0] + 4;
      } else {
        int length = (int) readVarint(data, position);
        hashMap.put(Integer.valueOf(field), ArraysKt.copyOfRange(data, position[0], position[0] + length));
        position[0] = position[0] + length;
      }
    }
    return hashMap;
  }

  public static byte[] encodeVarintField(int field, long value) {
    // Tag is field << 3 (wire type 0); field 2 with value 3 encodes as 0x10 0x03.
    return ArraysKt.plus(encodeVarint(field << 3), encodeVarint(value));
  }

  // Builds a masked, final WebSocket frame with the given opcode.
  public static byte[] buildFrame(int opcode, byte[] payload, byte[] mask) throws IOException {
    Intrinsics.checkNotNullParameter(payload, "payload");
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    // Setting the high bit marks the frame final, so opcode 1 becomes 0x81.
    byteArrayOutputStream.write(opcode | 128);
    int length = payload.length;
    if (length < 126) {
      // The second byte always carries the mask bit: lengths below 126 are inline, up to 65535 use
      // 0xFE plus two big-endian bytes (300 gives 0xFE 0x01 0x2C), larger ones 0xFF plus eight.
      byteArrayOutputStream.write(128 | length);
    } else if (length >= 65536) {
      byteArrayOutputStream.write(255);
      for (int shift = 7; -1 < shift; shift--) {
        byteArrayOutputStream.write((int) ((((long) length) >> (shift * 8)) & 255));
      }
    } else {
      byteArrayOutputStream.write(254);
      byteArrayOutputStream.write(length >> 8);
      byteArrayOutputStream.write(length & 255);
    }
    // The mask needs at least four bytes; each payload byte is XORed with mask[index % 4].
    byteArrayOutputStream.write(mask);
    int payloadLength = payload.length;
    for (int index = 0; index < payloadLength; index++) {
      byteArrayOutputStream.write(payload[index] ^ mask[index % 4]);
    }
    byte[] byteArray = byteArrayOutputStream.toByteArray();
    Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
    return byteArray;
  }

  // Reads one WebSocket message, joining continuation frames; control frames (opcode >= 8) are returned at once.
  public static Pair readFrame(BufferedInputStream input) throws IOException {
    // Returns Pair(opcode, payload); continuation frames are appended to the first frame's data
    // until one has the final bit.
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    int opcode = -1;
    boolean fin;
    do {
      byte[] header = readFully(input, 2);
      byte first = header[0];
      fin = (first & 128) != 0;
      int frameOpcode = first & 15;
      // The byte sign-extends, but only the masked bits 128 and 127 are used.
      int second = header[1];
      boolean masked = (second & 128) != 0;
      long length = second & 127;
      if (length == 126) {
        byte[] extended = readFully(input, 2);
        length = (extended[1] & 255) | ((extended[0] & 255) << 8);
      } else if (length == 127) {
        byte[] extended = readFully(input, 8);
        length = 0;
        for (byte part : extended) {
          length = (length << 8) | (part & 255);
        }
      }
      // Order on the wire is header, extended length, mask key, payload.
      byte[] mask = masked ? readFully(input, 4) : null;
      // A 64-bit length with its top bit set reads as negative; the cast and the joined message
      // stay within Integer.MAX_VALUE.
      if (length < 0 || length > Integer.MAX_VALUE - byteArrayOutputStream.size()) {
        throw new IOException("frame too large");
      }
      byte[] payload = readFully(input, (int) length);
      if (mask != null) {
        for (int index = 0; index < payload.length; index++) {
          payload[index] = (byte) (payload[index] ^ mask[index % 4]);
        }
      }
      // A control frame is returned by itself, without the data bytes gathered so far.
      if (frameOpcode >= 8) {
        return new Pair(Integer.valueOf(frameOpcode), payload);
      }
      // -1 means no data frame yet; later continuation frames (opcode 0) don't replace it.
      if (opcode < 0) {
        opcode = frameOpcode;
      }
      byteArrayOutputStream.write(payload);
    } while (!fin);
    byte[] byteArray = byteArrayOutputStream.toByteArray();
    return new Pair(Integer.valueOf(opcode), byteArray);
  }

  /**
   * Returns exactly size bytes or throws IOException on end of stream; size 0 gives an empty
   * array.
   */
  public static byte[] readFully(BufferedInputStream input, int size) throws IOException {
    // The buffer grows with the bytes that arrive, so a large declared length allocates nothing
    // up front.
    byte[] buffer = new byte[Math.min(size, 8192)];
    int offset = 0;
    while (offset < size) {
      // Doubles when full, capped at size: 20000 goes 8192, 16384, 20000.
      if (offset == buffer.length) buffer = Arrays.copyOf(buffer, (int) Math.min(size, 2L * offset));
      int read = input.read(buffer, offset, buffer.length - offset);
      if (read < 0) {
        throw new IOException("closed");
      }
      offset += read;
    }
    return buffer;
  }

  // Reads a varint length followed by that many bytes.
  public static byte[] readDelimited(InputStream input) throws IOException {
    // Varint length read one byte at a time with the same 7-bit grouping as readVarint.
    long length = 0;
    int shift = 0;
    while (true) {
      int read = input.read();
      if (read < 0) {
        throw new IOException("closed");
      }
      length |= ((long) (read & 127)) << shift;
      if ((read & 128) == 0) {
        break;
      }
      shift += 7;
    }
    if (length < 0 || length > Integer.MAX_VALUE) {
      throw new IOException("message too large");
    }
    int size = (int) length;
    // Grows as the bytes arrive, as in readFully.
    byte[] buffer = new byte[Math.min(size, 8192)];
    int offset = 0;
    while (offset < size) {
      if (offset == buffer.length) buffer = Arrays.copyOf(buffer, (int) Math.min(size, 2L * offset));
      int count = input.read(buffer, offset, buffer.length - offset);
      if (count < 0) {
        throw new IOException("closed");
      }
      offset += count;
    }
    return buffer;
  }

  public static byte[] toUnsignedBytes(BigInteger bigInteger) {
    // toByteArray adds a leading zero when the top bit is set; 255 gives 0x00 0xFF, trimmed to
    // 0xFF, while a lone 0x00 is kept.
    byte[] byteArray = bigInteger.toByteArray();
    return (byteArray.length > 1 && byteArray[0] == 0) ? ArraysKt.copyOfRange(byteArray, 1, byteArray.length) : byteArray;
  }

  // Returns the SHA-256 digest when its first byte matches the first byte of code, otherwise null.
  public static byte[] computeHash(BigInteger clientModulus, BigInteger clientExponent, BigInteger serverModulus, BigInteger serverExponent, byte[] code) throws NoSuchAlgorithmException {
    // Hashed in order: client modulus, client exponent, server modulus, server exponent, then code
    // minus its first byte, which serves as the check byte.
    MessageDigest instance = MessageDigest.getInstance("SHA-256");
    instance.update(toUnsignedBytes(clientModulus));
    instance.update(toUnsignedBytes(clientExponent));
    instance.update(toUnsignedBytes(serverModulus));
    instance.update(toUnsignedBytes(serverExponent));
    instance.update(ArraysKt.copyOfRange(code, 1, code.length));
    byte[] digest = instance.digest();
    if (digest[0] != code[0]) {
      return null;
    }
    return digest;
  }

  /**
   * Shared by every call; once cleared after a NoSuchMethodError, calls below API 29 return at
   * once.
   */
  public static boolean suppressLayoutSupported = true;

  public static void setSuppressLayout(ViewGroup viewGroup, boolean suppress) {
    if (Build.VERSION.SDK_INT >= 29) {
      viewGroup.suppressLayout(suppress);
    } else {
      if (!suppressLayoutSupported) {
        return;
      }
      // Below API 29 the call is tried, and a missing method only clears the flag.
      try {
        viewGroup.suppressLayout(suppress);
      } catch (NoSuchMethodError e) {
        suppressLayoutSupported = false;
      }
    }
  }

  public static RemoteControl createRemote(Brand brand, String ip, String extra, SettingsStore store) {
    Intrinsics.checkNotNullParameter(brand, "brand");
    Intrinsics.checkNotNullParameter(ip, "ip");
    Intrinsics.checkNotNullParameter(extra, "extra");
    // Depends on the order of the platform enum constants; ordinals 4 and 5 share HttpTvConnection
    // with 0 or 1, extra is passed only to IrccHttpRemote and Enigma2Remote, and store only to the
    // first three.
    switch (brand.platform.ordinal()) {
      default:
        throw new NoWhenBranchMatchedException();
      case 0:
        return new SocketRemote(ip, store);
      case 1:
        return new WebOsConnection(ip, store);
      case 2:
        return new SamsungRemoteConnection(ip, store);
      case 3:
        return new IrccHttpRemote(ip, extra);
      case 4:
        return new HttpTvConnection(ip, 0);
      case 5:
        return new HttpTvConnection(ip, 1);
      case 6:
        return new Enigma2Remote(ip, extra);
    }
  }
}
