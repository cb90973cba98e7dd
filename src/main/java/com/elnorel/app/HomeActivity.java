/*
 * Home screen that lets the user open the remote or setup screen for either service kind, TV or
 * RX, and shows whether each kind has a saved config. The five buttons get HomeClickListener
 * instances with codes 0 to 4. launchActivity opens RemoteActivity only when a remote was asked
 * for and a config for that kind exists; in every other case it opens SetupActivity. Both screens
 * receive the kind's key as the "kind" extra.
 */
package com.elnorel.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import storage.SettingsStore;

import app.remote.DeviceConfig;
import app.remote.HomeClickListener;
import app.remote.ServiceKind;
import app.remote.TitledActivity;

/** Home screen: separate TV and RX entries, each with its own config. */
public final class HomeActivity extends TitledActivity {
    @Override public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_home);
        ((Button) findViewById(R.id.btnTvOpen)).setOnClickListener(new HomeClickListener(this, 0));
        ((Button) findViewById(R.id.btnTvSetup)).setOnClickListener(new HomeClickListener(this, 1));
        ((Button) findViewById(R.id.btnRxOpen)).setOnClickListener(new HomeClickListener(this, 2));
        ((Button) findViewById(R.id.btnRxSetup)).setOnClickListener(new HomeClickListener(this, 3));
        ((Button) findViewById(R.id.btnHelp)).setOnClickListener(new HomeClickListener(this, 4));
    }

    /**
     * Statuses are refreshed here rather than in onCreate, so a config saved on the setup screen
     * shows when the user comes back.
     */
    @Override public final void onResume() {
        super.onResume();
        SettingsStore s = new SettingsStore(this);
        updateStatus(s, this, R.id.tvStatus, ServiceKind.TV);
        updateStatus(s, this, R.id.rxStatus, ServiceKind.RX);
    }

    public static void launchActivity(HomeActivity homeActivity, ServiceKind kind, boolean isRemote) {
        boolean isConfigured = new SettingsStore(homeActivity).load(kind) != null;
        
        // Example: with isRemote true and no saved config the target is SetupActivity, so the
        // remote screen never opens without a config. With isRemote false the target is always
        // setup.
        Class<?> targetClass = (isRemote && isConfigured) ? RemoteActivity.class : SetupActivity.class;
        Intent i = new Intent(homeActivity, targetClass).putExtra("kind", kind.key);
        homeActivity.startActivity(i);
    }

    public static void updateStatus(SettingsStore s, HomeActivity activity, int viewId, ServiceKind kind) {
        DeviceConfig c = s.load(kind);
        TextView tv = activity.findViewById(viewId);
        // A null load means no config is saved for this kind, so the not-set text is shown in the
        // secondary colour.
        if (c == null) {
            tv.setText(activity.getString(R.string.status_not_set));
            tv.setTextColor(activity.getColor(R.color.text_secondary));
        } else {
            tv.setText("✓ " + c.brand.label + "  " + c.ip);
            tv.setTextColor(activity.getColor(R.color.success));
        }
    }
}
