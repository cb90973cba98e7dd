/*
 * View holder wrapping one TextView, passed to the d1_2 base and kept as t for binding.
 */
package com.google.android.material.datepicker;

import android.widget.TextView;

import t0.d1_2;

public final class y_2 extends d1_2 {
    public final TextView t;

    public y_2(TextView textView) {
        super(textView);
        this.t = textView;
    }
}
