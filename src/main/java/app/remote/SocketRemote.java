/*
 * Holds one TLS connection to port 6466, read by a daemon TaskRunner thread given this object.
 * connect waits for connected to turn true, which this class never sets itself, so connected and
 * closed are volatile for cross-thread writes. sendKey writes a length-prefixed protobuf key
 * message and reconnects once on failure.
 */
package app.remote;

import app.codec.ProtoWire;
import app.worker.TaskRunner;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import storage.SettingsStore;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

public final class SocketRemote implements RemoteControl {
  public final String ip;

  public SSLSocket socket;

  public OutputStream outputStream;

  public volatile boolean connected;

  public volatile boolean closed;

  public final SettingsStore store;

  public SocketRemote(String ip, SettingsStore store) {
    Intrinsics.checkNotNullParameter(ip, "ip");
    this.ip = ip;
    this.store = store;
  }

  public final String connect() {
    // An open, confirmed connection is reused.
    if (this.socket != null && this.connected && !this.closed) {
      return null;
    }
    boolean reachable;
    close();
    // Probe the remote-control port before starting the TLS session.
    try (Socket probe = new Socket()) {
      // A plain TCP probe with an 800 ms timeout tells an unreachable port apart from a failed TLS
      // pairing.
      probe.connect(new InetSocketAddress(ip, 6466), 800);
      reachable = true;
    } catch (Exception e) {
      reachable = false;
    }
    if (!reachable) {
      return "التليفزيون ده مش بيفتح خدمة التحكم من جوجل (أو مطفي). ممكن موديله مش مدعوم";
    } else {
      try {
        SSLSocket tlsSocket =
            TlsHelper.connectTls(this.ip, 6466, TlsHelper.loadOrCreateIdentity(this.store));
        // 0 disables the read timeout, so the reader thread blocks until data or close.
        tlsSocket.setSoTimeout(0);
        this.socket = tlsSocket;
        this.outputStream = tlsSocket.getOutputStream();
        // Reset after close() set closed; connected stays false until the reader thread confirms.
        this.connected = false;
        this.closed = false;
        Thread thread = new Thread(new TaskRunner(this, 3, tlsSocket));
        thread.setDaemon(true);
        thread.start();
      } catch (Exception e) {
        close();
        return "محتاج ربط مع التليفزيون";
      }
      long currentTimeMillis = System.currentTimeMillis();
      // Polls every 50 ms for up to 6000 ms, stopping early if close() sets closed.
      while (!this.connected && !this.closed && System.currentTimeMillis() < currentTimeMillis + 6000) {
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          throw sneakyThrow(e);
        }
      }
      if (this.connected) {
        return null;
      }
      close();
      return "محتاج ربط مع التليفزيون";
    }
  }

  @Override
  public String sendKey(RemoteKey remoteKey) {
    Integer code = (Integer) KeyMap.KEY_CODES.get(remoteKey);
    if (code == null) {
      return "الزرار ده مش مدعوم على النوع ده";
    }
    int intValue = code.intValue();
    // A write failure closes the socket, so the second pass reconnects.
    for (int attempt = 0; attempt < 2; attempt++) {
      String status = connect();
      if (status != null) {
        return status;
      }
      try {
        // Key code 24 becomes inner 08 18 10 03, wrapped as field 10 (52 04 ...), then prefixed
        // with 06.
        sendBytes(
          ProtoWire.lengthPrefix(ProtoWire.encodeBytesField(10, ArraysKt.plus(ProtoWire.encodeVarintField(1, (long) intValue), ProtoWire.encodeVarintField(2, 3L)))));
        return null;
      } catch (Exception e) {
        close();
      }
    }
    return "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
  }

  @Override
  public String fetchStatus() {
    return connect();
  }

  @Override
  public void close() {
    // Set first so a waiting connect loop stops; errors while closing are ignored.
    this.closed = true;
    this.connected = false;
    try {
      SSLSocket current = this.socket;
      if (current != null) {
        current.close();
      }
    } catch (Exception e) {
    }
    this.socket = null;
  }

  /**
   * Synchronized so writes from several threads don't interleave.
   */
  public final synchronized void sendBytes(byte[] data) throws IOException {
    this.outputStream.write(data);
    this.outputStream.flush();
  }

  public static byte[] buildRegistrationMessage() {
    // Field 2 wrapping string fields 1, 2, 4, 5 and 6 and varint field 3 = 1.
    return ProtoWire.encodeBytesField(2,
      ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(
        ProtoWire.encodeString("Elnorel", 1),
        ProtoWire.encodeString("Elnorel", 2)),
        ProtoWire.encodeVarintField(3, 1L)),
        ProtoWire.encodeString("1", 4)),
        ProtoWire.encodeString("elnorel", 5)),
        ProtoWire.encodeString("1.0", 6)));
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
