/*
 * RecyclerView adapter that maps item positions to months counted from the first month in the
 * calendar constraints c. The constructor requires first ≤ current ≤ last. It computes a fixed
 * item height e from the day-height dimension times r_2.d, plus one more day height when o_2.L
 * holds, and turns stable ids on. Both b and c derive a position's month by adding position months
 * to a calendar built from the first month, so ids and bound items agree. d inflates a labeled
 * month layout and applies e only when o_2.L holds.
 */
package com.google.android.material.datepicker;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elnorel.app.R;

import app.worker.m0_2;

import java.util.Calendar;

import t0.d1_2;
import t0.g0_2;
import t0.p0_2;

public final class u_2 extends g0_2 {
    public final int e;
    public final c_2 c;
    public final m0_2 d;

    public u_2(ContextThemeWrapper contextThemeWrapper, c_2 calendarConstraints, m0_2 dateSelector) {
        Calendar startItem = calendarConstraints.a.a;
        q_2 currentItem = calendarConstraints.d;
        // Both checks compare Calendar instants; if the current month lies outside first..last,
        // construction fails with IllegalArgumentException.
        if (startItem.compareTo(currentItem.a) > 0) {
            throw new IllegalArgumentException("firstPage cannot be after currentPage");
        }
        if (currentItem.a.compareTo(calendarConstraints.b.a) > 0) {
            throw new IllegalArgumentException("currentPage cannot be after lastPage");
        }
        int rows = r_2.d;
        int calendarValue = m_2.e0;
        // Example: if the day height were 48 px and r_2.d were 6, e would be 288 px, or 336 px
        // when o_2.L holds for the context.
        e = contextThemeWrapper.getResources().getDimensionPixelSize(R.dimen.mtrl_calendar_day_height) * rows
                + (o_2.L(contextThemeWrapper) ? contextThemeWrapper.getResources().getDimensionPixelSize(R.dimen.mtrl_calendar_day_height) : 0);
        c = calendarConstraints;
        d = dateSelector;
        // Stable ids may only be switched while no observer is registered.
        if (this.a.a()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        b = true;
    }

    @Override
    public final int a() {
        // Item count is taken straight from the constraints' g field.
        return c.g;
    }

    @Override
    public final long b(int position) {
        Calendar calendar = x_2.b(c.a.a);
        // Field 2 is Calendar.MONTH, so position 2 from a first month of March lands on May, and
        // that month's time in millis becomes the stable id.
        calendar.add(2, position);
        return new q_2(calendar).a.getTimeInMillis();
    }

    @Override
    public final void c(d1_2 holder, int position) {
        t_2 monthHolder = (t_2) holder;
        c_2 constraints = c;
        Calendar calendar = x_2.b(constraints.a.a);
        calendar.add(2, position);
        q_2 monthItem = new q_2(calendar);
        monthHolder.t.setText(monthItem.c());
        MaterialCalendarGridView monthGrid = (MaterialCalendarGridView) monthHolder.u.findViewById(R.id.month_grid);
        // The grid's adapter field a is compared with this month to tell whether the grid already
        // shows it.
        if (monthGrid.getAdapter() != null && monthItem.equals(monthGrid.getAdapter().a)) {
            monthGrid.invalidate();
            throw null;
        }
        new r_2(monthItem, constraints);
        throw null;
    }

    @Override
    public final d1_2 d(RecyclerView parent) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mtrl_calendar_month_labeled, parent, false);
        t_2 monthHolder;
        // The holder's boolean flag matches this branch, and only here does the item get the fixed
        // height e; otherwise it keeps the inflated layout's params.
        if (o_2.L(parent.getContext())) {
            linearLayout.setLayoutParams(new p0_2(-1, e));
            monthHolder = new t_2(linearLayout, true);
        } else {
            monthHolder = new t_2(linearLayout, false);
        }
        return monthHolder;
    }
}
