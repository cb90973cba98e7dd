/*
 * Abstract subclass of androidx.fragment.app.r_2 that adds one set S, which keeps insertion order,
 * drops duplicates and starts empty.
 */
package com.google.android.material.datepicker;

import java.util.LinkedHashSet;

public abstract class v_2 extends androidx.fragment.app.r_2 {
    public final LinkedHashSet S = new LinkedHashSet<>();
}
