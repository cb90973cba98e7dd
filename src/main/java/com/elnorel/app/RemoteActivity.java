/*
 * Remote-control screen for one service kind. It reads the kind from the "kind" extra and loads
 * that kind's saved config. If there is none, it forwards to setup and finishes. With a config, it
 * builds a RemoteControl from brand, IP and extra through ProtoWire, then walks the keys layout so
 * each view tagged with a RemoteKey name gets its own KeyTouchListener. The connection is closed
 * by a task queued on the single-thread executor when the screen is destroyed.
 */
package com.elnorel.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import storage.SettingsStore;

import app.codec.ProtoWire;

import app.remote.DeviceConfig;
import app.remote.KeyTouchListener;
import app.remote.RemoteControl;
import app.remote.RemoteKey;
import app.remote.ServiceKind;
import app.remote.TitledActivity;
import app.worker.CloseConnectionTask;

/** Remote screen: loads the saved config and binds the remote keys. */
public final class RemoteActivity extends TitledActivity {
    public ServiceKind kind;
    public RemoteControl connection;
    public TextView statusView;
    /**
     * Single thread, so queued work, including the close task from onDestroy, runs one task at a
     * time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_remote);
        // Any extra other than "rx", including a missing one, selects TV.
        kind = "rx".equals(getIntent().getStringExtra("kind")) ? ServiceKind.RX : ServiceKind.TV;
        statusView = findViewById(R.id.tvStatus);

        SettingsStore s = new SettingsStore(this);
        DeviceConfig c = s.load(kind);
        if (c == null) {
            startActivity(new Intent(this, SetupActivity.class).putExtra("kind", kind.key));
            finish();
            return;
        } else {
            bindHeader(c.brand.label);
            statusView.setText("● " + c.ip);

            // Created only on the configured branch, so connection stays null when the screen
            // forwards to setup instead.
            connection = ProtoWire.createRemote(c.brand, c.ip, c.extra, s);
            View keysGrid = findViewById(R.id.keys);
            bindTouchListeners(keysGrid);
        }
    }

    /** Walks the view tree and attaches a key listener to every view tagged with a key name. */
    public final void bindTouchListeners(View view) {
        // Groups are only recursed into and never checked for a tag, so a tag on a ViewGroup
        // itself binds nothing; only leaf views can become keys.
        if (view instanceof ViewGroup) {
            int count = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < count; i++) {
                bindTouchListeners(((ViewGroup) view).getChildAt(i));
            }
        } else {
            Object tag = view.getTag();
            if (tag instanceof String) {
                String tagStr = (String) tag;
                RemoteKey k = null;
                // Linear match of the tag against enum constant names, case-sensitive. A tag that
                // names no RemoteKey leaves k null and the view unbound.
                for (RemoteKey c : RemoteKey.values()) {
                    if (Intrinsics.areEqual(c.name(), tagStr)) {
                        k = c;
                        break;
                    }
                }

                if (k != null) {
                    // Each key gets its own holder, so repeat state is never shared between
                    // keys.
                    view.setOnTouchListener(new KeyTouchListener(this, k, new Ref.ObjectRef()));
                }
            }
        }
    }

    @Override public final void onDestroy() {
        // The close task is queued before shutdown, because shutdown rejects new tasks but still
        // runs those already queued.
        executor.execute(new CloseConnectionTask(this));
        executor.shutdown();
        super.onDestroy();
    }
}
