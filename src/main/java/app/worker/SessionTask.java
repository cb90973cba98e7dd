/*
 * Runs one of three jobs chosen by mode; the untyped fields a, b and c hold different objects
 * depending on the constructor used. Mode 1 sends a key through a RemoteControl and posts any
 * returned text to the remote's status line. Mode 3 opens a TLS pairing session on port 6467 and
 * sends three pairing steps. It then hands the session, or an error message, to NetworkScanTask on
 * the main thread. Any other mode clears and hides the code field and shows the result through
 * StatusUpdater on the calling thread, so that mode has to run on the main thread.
 */
package app.worker;

import android.view.View;
import android.widget.EditText;

import app.codec.ProtoWire;
import app.remote.ClientIdentity;
import app.remote.DeviceConfig;
import app.remote.NetworkScanTask;
import app.remote.RemoteControl;
import app.remote.RemoteKey;
import app.remote.StatusUpdater;
import app.remote.TlsHelper;

import com.elnorel.app.RemoteActivity;
import com.elnorel.app.SetupActivity;

import connection.SecureConnection;

import kotlin.collections.ArraysKt;

import storage.SettingsStore;

/**
 * Mode 1 sends a key and shows a returned message on the remote's status line; mode 3 opens an
 * Android TV pairing until the TV shows its code; mode 4 reports the finished pairing.
 */
public final class SessionTask implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int mode;

    public SessionTask(RemoteControl remote, RemoteKey key, RemoteActivity activity, int mode) {
        this.a = remote;
        this.b = key;
        this.c = activity;
        this.mode = mode;
    }

    public SessionTask(DeviceConfig config, SetupActivity activity, EditText codeField, int mode) {
        this.a = config;
        this.b = activity;
        this.c = codeField;
        this.mode = mode;
    }

    public SessionTask(String result, EditText codeField, SetupActivity activity, int mode) {
        this.a = result;
        this.b = codeField;
        this.c = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1: {
                RemoteActivity activity = (RemoteActivity) c;
                String message = ((RemoteControl) a).sendKey((RemoteKey) b);
                // Views may only be changed on the main thread, so the text is posted rather than
                // set here; a null message leaves the status line as it was.
                if (message != null) activity.mainHandler.post(() -> activity.statusView.setText(message));
                return;
            }
            case 3: {
                DeviceConfig config = (DeviceConfig) a;
                SetupActivity activity = (SetupActivity) b;
                String message = null;
                SecureConnection session = null;
                try {
                    ClientIdentity identity = TlsHelper.loadOrCreateIdentity(new SettingsStore(activity));
                    session = new SecureConnection(identity);
                    // The session keeps the same identity that connectTls presents, loaded from
                    // the prefs or created there on first use.
                    session.socket = TlsHelper.connectTls(config.ip, 6467, identity);
                    // This option is built once and embedded in both the second and third steps:
                    // field 1 = 3 and field 2 = 6.
                    byte[] encoding = ArraysKt.plus(ProtoWire.encodeVarintField(1, 3L), ProtoWire.encodeVarintField(2, 6L));
                    // The steps are fields 10, 20 and 30 of a pairing message. The first holds two
                    // strings as fields 1 and 2, the second holds the option plus field 3 = 1, and
                    // the third holds the option plus field 2 = 1.
                    byte[][] steps = {
                        ProtoWire.encodeBytesField(10, ArraysKt.plus(ProtoWire.encodeString("com.elnorel.app", 1),
                                ProtoWire.encodeString("Elnorel", 2))),
                        ProtoWire.encodeBytesField(20, ArraysKt.plus(ProtoWire.encodeBytesField(1, encoding),
                                ProtoWire.encodeVarintField(3, 1L))),
                        ProtoWire.encodeBytesField(30, ArraysKt.plus(ProtoWire.encodeBytesField(1, encoding),
                                ProtoWire.encodeVarintField(2, 1L))),
                    };
                    for (byte[] step : steps) {
                        session.sendBytes(SecureConnection.buildMessage(new byte[][]{step}));
                        // Each step must be answered with status field 2 equal to 200 before the
                        // next one is sent. parseFields yields varints as Long, so the value is
                        // compared against a Long, and a missing field also counts as a refusal.
                        if (!Long.valueOf(200L).equals(session.readResponse().get(2))) {
                            message = "التلفزيون رفض الربط";
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception in TLS setup, a send or a read gives the no-connection
                    // message, even when some steps had already succeeded.
                    message = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
                }
                // NetworkScanTask takes a session even for a failure; one that never connected.
                if (session == null) session = new SecureConnection(null);
                // Only failed sessions are closed here; a successful session stays open while the
                // TV waits for its code.
                if (message != null) session.close();
                // Posting runs NetworkScanTask on the main thread with the message, the session
                // and the code field.
                activity.mainHandler.post(new NetworkScanTask(message, activity, session, (EditText) c));
                return;
            }
            default: {
                EditText codeField = (EditText) b;
                // These calls change views on the calling thread, which is why this mode has to be
                // run on the main thread.
                codeField.setText("");
                codeField.setVisibility(View.GONE);
                new StatusUpdater((SetupActivity) c, (String) a, 1).run();
                return;
            }
        }
    }
}
