package com.google.android.material.datepicker;

import android.view.View;

import app.remote.TitledActivity;

/** The header's back button: closes its screen. */
public final class n_2 implements View.OnClickListener {
    public final int mode;
    public final TitledActivity activity;

    public n_2(int mode, TitledActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
