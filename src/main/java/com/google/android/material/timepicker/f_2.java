/*
 * Abstract ConstraintLayout base that inflates a fixed child layout into itself. It uses a shape
 * drawable as its background, with all four corner values set to r1.h_2(0.5F) and filled white,
 * and reads one dimension r from the clock style attributes. Adding or removing a child reposts
 * the runnable q, so a run of changes leaves a single pending post. Subclasses implement f, which
 * runs after inflation finishes. setBackgroundColor recolours the shape instead of replacing it.
 */
package com.google.android.material.timepicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnorel.app.R;

import d0.f0_2;
import d0.g0_2;
import d0.w0;

import java.util.WeakHashMap;

public abstract class f_2 extends ConstraintLayout {
    public r1.g_2 s;
    public int r;
    public final e_2 q;

    public f_2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.attr.materialClockStyle);
        LayoutInflater.from(context).inflate(R.layout.material_radial_view_group, this);
        r1.g_2 shapeDrawable = new r1.g_2();
        this.s = shapeDrawable;
        r1.h_2 cornerSize = new r1.h_2(0.5F);
        r1.k_2 shapeModel = shapeDrawable.a.a;
        r1.j_2 builder = new r1.j_2(shapeModel);
        builder.e = cornerSize;
        builder.f = cornerSize;
        builder.g = cornerSize;
        builder.h = cornerSize;
        shapeDrawable.setShapeAppearanceModel(new r1.k_2(builder));
        // -1 as an ARGB colour int is opaque white.
        this.s.j(ColorStateList.valueOf(-1));
        r1.g_2 background = this.s;
        WeakHashMap viewMap = w0.a;
        f0_2.q(this, background);
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, a1.a_2.t, R.attr.materialClockStyle, 0);
        // Index 0 of the a1.a_2.t attribute array, or 0 when unset. The TypedArray is recycled
        // once both values are read.
        r = attributes.getDimensionPixelSize(0, 0);
        q = new e_2(this);
        attributes.recycle();
    }

    @Override
    public final void addView(View view, int index, ViewGroup.LayoutParams params) {
        super.addView(view, index, params);
        // -1 is View.NO_ID. Children without an id get a generated one, because ConstraintLayout
        // refers to views by id.
        if (view.getId() == -1) {
            WeakHashMap viewMap = w0.a;
            view.setId(g0_2.a());
        }
        // getHandler returns null while the view is not attached, and then nothing is posted.
        Handler handler = getHandler();
        if (handler != null) {
            e_2 updateRunnable = this.q;
            // Removing before posting keeps at most one pending q, so adding several children in a
            // row leads to a single run.
            handler.removeCallbacks(updateRunnable);
            handler.post(updateRunnable);
        }
    }

    @Override
    public final void onViewRemoved(View view) {
        super.onViewRemoved(view);
        Handler handler = getHandler();
        if (handler != null) {
            e_2 updateRunnable = this.q;
            handler.removeCallbacks(updateRunnable);
            handler.post(updateRunnable);
        }
    }

    public abstract void f();

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // f runs here, after the children from XML have been added.
        f();
    }

    @Override
    public final void setBackgroundColor(int color) {
        // Tints the existing shape drawable rather than replacing the background, so the corner
        // shape is kept.
        s.j(ColorStateList.valueOf(color));
    }
}
