/*
 * Runs one of three jobs chosen by mode, with a and b holding whatever each constructor passed.
 * Mode 3 loops on the remote session socket, reading length-delimited messages and answering them
 * until the socket fails. Mode 4 builds a RemoteControl for a setup config, fetches its status,
 * closes it and posts the message to StatusUpdater. Any other mode writes an address string into
 * an EditText, so that mode has to run on the main thread.
 */
package app.worker;

import android.widget.EditText;

import app.codec.ProtoWire;
import app.remote.DeviceConfig;
import app.remote.RemoteControl;
import app.remote.SocketRemote;
import app.remote.StatusUpdater;

import com.elnorel.app.SetupActivity;

import java.io.InputStream;
import java.util.HashMap;

import javax.net.ssl.SSLSocket;

import kotlin.collections.ArraysKt;

import storage.SettingsStore;

/**
 * Mode 3 reads the Android TV remote session (port 6466) and answers it; mode 4 tests a setup
 * config; mode 5 puts the address a scan found into the IP field.
 */
public final class TaskRunner implements Runnable {
    /** Feature bits the app answers the remote session with. */
    private static final long FEATURES = 622;

    public final Object a;
    public final Object b;
    public final int mode;

    public TaskRunner(SocketRemote remote, int mode, SSLSocket socket) {
        this.a = remote;
        this.b = socket;
        this.mode = mode;
    }

    public TaskRunner(DeviceConfig config, int mode, SetupActivity activity) {
        this.a = config;
        this.b = activity;
        this.mode = mode;
    }

    public TaskRunner(EditText field, int mode, String address) {
        this.a = field;
        this.b = address;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 3: {
                SocketRemote remote = (SocketRemote) a;
                SSLSocket socket = (SSLSocket) b;
                try {
                    InputStream in = socket.getInputStream();
                    while (true) {
                        HashMap message = ProtoWire.parseFields(ProtoWire.readDelimited(in));
                        // A message with field 1 is answered with field 1 holding the feature bits
                        // and the registration message. One with field 2 is answered with the
                        // feature bits in field 2, after which the remote is marked connected.
                        // Field 8 is echoed back as field 9, and other messages get no answer.
                        if (message.containsKey(1)) {
                            remote.sendBytes(ProtoWire.lengthPrefix(ProtoWire.encodeBytesField(1, ArraysKt.plus(
                                    ProtoWire.encodeVarintField(1, FEATURES), SocketRemote.buildRegistrationMessage()))));
                        } else if (message.containsKey(2)) {
                            remote.sendBytes(ProtoWire.lengthPrefix(
                                    ProtoWire.encodeBytesField(2, ProtoWire.encodeVarintField(1, FEATURES))));
                            remote.connected = true;
                        } else if (message.containsKey(8)) {
                            remote.sendBytes(ProtoWire.lengthPrefix(ProtoWire.encodeBytesField(9, (byte[]) message.get(8))));
                        }
                    }
                } catch (Exception e) {
                    // The loop ends only by an exception; closed is set only if the remote still
                    // uses this socket, so the reader of a replaced socket leaves the new one
                    // untouched.
                    if (remote.socket == socket) remote.closed = true;
                }
                return;
            }
            case 4: {
                DeviceConfig config = (DeviceConfig) a;
                SetupActivity activity = (SetupActivity) b;
                // Building the remote and fetchStatus can block on the network, so this mode runs
                // off the main thread and posts only the resulting message.
                RemoteControl remote = ProtoWire.createRemote(config.brand, config.ip, config.extra, new SettingsStore(activity));
                String message = remote.fetchStatus();
                remote.close();
                activity.mainHandler.post(new StatusUpdater(activity, message, 1));
                return;
            }
            default:
                ((EditText) a).setText((String) b);
        }
    }
}
