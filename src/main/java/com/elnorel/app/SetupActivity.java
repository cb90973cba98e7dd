/*
 * Setup screen for one service kind, chosen by the "kind" extra and defaulting to TV. It fills a
 * spinner with the Brand values of that kind and pre-fills brand, IP and extra from any saved
 * config. The scan, test and save buttons are wired to SetupClickListener instances. selectBrand
 * keeps the hint text, the extra field's visibility and hint, and the pending SecureConnection in
 * step with the chosen brand. buildConfig turns the trimmed form into a DeviceConfig, and
 * setStatus reports outcomes in one of three colours.
 */
package com.elnorel.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import connection.SecureConnection;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import storage.SettingsStore;

import app.remote.AuthType;
import app.remote.Brand;
import app.remote.DeviceConfig;
import app.remote.ServiceKind;
import app.remote.SetupClickListener;
import app.remote.SpinnerSelectionListener;
import app.remote.TitledActivity;

/** Setup screen: brand selection, scan, test and save. */
public final class SetupActivity extends TitledActivity {
    public ServiceKind kind;
    public ArrayList<Brand> brands;
    public TextView statusView;
    /**
     * Cached pool: a task submitted while others are still running gets a new or idle thread
     * instead of waiting behind them.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set first in onDestroy. It is atomic so threads other than the main one can read it without
     * locking.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * The current SecureConnection, if any. selectBrand cancels and clears it, and onDestroy
     * cancels it.
     */
    public SecureConnection pendingTask;

    @Override public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_setup);
        kind = "rx".equals(getIntent().getStringExtra("kind")) ? ServiceKind.RX : ServiceKind.TV;
        bindHeader(getString(kind == ServiceKind.TV ? R.string.home_tv_title : R.string.home_rx_title));

        // The list keeps enum order filtered by kind, and the spinner names are built from it in
        // the same order, so a spinner position indexes straight into brands.
        brands = new ArrayList<>();
        for (Brand brand : Brand.values())
            if (brand.kind == kind) brands.add(brand);
        statusView = findViewById(R.id.tvStatus);

        Spinner spBrand = (Spinner) findViewById(R.id.spBrand);
        // Only a capacity hint: the size of brands, since collectionSizeOrDefault falls back to 10
        // only for non-collections.
        ArrayList<String> names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(brands, 10));
        for (Brand x : brands) names.add(x.label);
        ArrayAdapter a = new ArrayAdapter(this, R.layout.item_spinner, names);
        a.setDropDownViewResource(R.layout.item_spinner);
        spBrand.setAdapter(a);

        final EditText etIp = (EditText) findViewById(R.id.etIp);
        final EditText etExtra = (EditText) findViewById(R.id.etExtra);
        final TextView tvHint = (TextView) findViewById(R.id.tvHint);

        SettingsStore s = new SettingsStore(this);
        DeviceConfig existing = s.load(kind);
        if (existing != null) {
            spBrand.setSelection(brands.indexOf(existing.brand));
            etIp.setText(existing.ip);
            etExtra.setText(existing.extra);
        }

        // Applied directly for the starting position, so the hint and extra field match the
        // pre-filled brand before the selection listener is attached.
        selectBrand(this, tvHint, etExtra, spBrand.getSelectedItemPosition());
        spBrand.setOnItemSelectedListener(new SpinnerSelectionListener(this, tvHint, etExtra));
        ((Button) findViewById(R.id.btnScan)).setOnClickListener(new SetupClickListener(this, spBrand, etIp, etExtra, 0));

        ((Button) findViewById(R.id.btnTest)).setOnClickListener(new SetupClickListener(etExtra, etIp, spBrand, this));
        ((Button) findViewById(R.id.btnSave)).setOnClickListener(new SetupClickListener(this, spBrand, etIp, etExtra, 2));
    }

    /** Update the selected brand hints. */
    public static void selectBrand(SetupActivity a, TextView hint, EditText extra, int pos) {
        // pos must be a valid index into brands, which holds as long as it comes from the spinner
        // built from that list.
        Brand b = a.brands.get(pos);
        hint.setText(b.hint);
        // Example: a brand with AuthType.NONE hides the extra field entirely, while any other auth
        // type shows it.
        extra.setVisibility(b.authType == AuthType.NONE ? View.GONE : View.VISIBLE);
        // Changing brand cancels and drops any pending connection, so it is not left attached to
        // the previously chosen brand.
        if (a.pendingTask != null) a.pendingTask.cancel();
        a.pendingTask = null;
        // PSK brands get the PSK hint; every other auth type gets the auth hint, even NONE, whose
        // field is hidden.
        extra.setHint(a.getString(b.authType == AuthType.PSK ? R.string.extra_psk : R.string.extra_auth));
    }

    /** Build a config from the form fields. */
    public static DeviceConfig buildConfig(EditText etIp, EditText etExtra, Spinner spBrand, SetupActivity a) {
        Brand brand = a.brands.get(spBrand.getSelectedItemPosition());
        // Both fields are trimmed of surrounding whitespace. Empty input gives an empty string,
        // not null.
        String ip = StringsKt.trim((CharSequence) etIp.getText().toString()).toString();
        String extra = StringsKt.trim((CharSequence) etExtra.getText().toString()).toString();
        return new DeviceConfig(brand, ip, extra);
    }

    /** Shows a status message, colored by its result. */
    public final void setStatus(String text, Boolean ok) {
        statusView.setText(text);
        // Three states: TRUE gives the success colour, FALSE the error colour, and null the
        // secondary colour for neutral messages.
        statusView.setTextColor(getColor(Intrinsics.areEqual(ok, Boolean.TRUE) ? R.color.success
                                : Intrinsics.areEqual(ok, Boolean.FALSE) ? R.color.error : R.color.text_secondary));
    }

    /**
     * The flag is set, a pairing that waits for its code is ended and the pool takes no more
     * work, before super.onDestroy runs.
     */
    @Override public final void onDestroy() {
        destroyed.set(true);
        if (pendingTask != null) pendingTask.cancel();
        executor.shutdown();
        super.onDestroy();
    }
}
