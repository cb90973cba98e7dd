/*
 * Year-list adapter: the item count comes from c.U.f, and each position shows the year c.U.a.c
 * plus position, formatted as a plain integer in the default locale. Binding gives the current
 * calendar year a different content description and picks its style from c.X.b rather than c.X.a.
 * d inflates one TextView per item and wraps it in a y_2 holder.
 */
package com.google.android.material.datepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnorel.app.R;

import java.util.Locale;

import t0.d1_2;
import t0.g0_2;

public final class z_2 extends g0_2 {
    public final m_2 c;

    @Override
    public final int a() {
        return c.U.f;
    }

    @Override
    public final void c(d1_2 holder, int position) {
        y_2 yearViewHolder = (y_2) holder;
        Object[] formatArgs = new Object[1];
        m_2 calendar = c;
        // Example: with a base year B, position 5 shows B + 5.
        int year = calendar.U.a.c + position;
        Locale locale = Locale.getDefault();
        formatArgs[0] = year;
        String format = String.format(locale, "%d", formatArgs);
        TextView textView = yearViewHolder.t;
        textView.setText(format);
        Context context = textView.getContext();
        // get(1) reads Calendar.YEAR, so the navigate-to-current-year description is used only for
        // the item whose year matches it.
        textView.setContentDescription(x_2.c().get(1) == year
                ? String.format(context.getString(R.string.mtrl_picker_navigate_to_current_year_description),
                Integer.valueOf(year))
                : String.format(context.getString(R.string.mtrl_picker_navigate_to_year_description),
                Integer.valueOf(year)));
        d_2 yearStyle = calendar.X;
        if (x_2.c().get(1) == year) {
            androidx.appcompat.widget.r_2 currentYearStyle = yearStyle.b;
        } else {
            androidx.appcompat.widget.r_2 otherYearStyle = yearStyle.a;
        }
        throw null;
    }

    @Override
    public final d1_2 d(RecyclerView parent) {
        TextView textView = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mtrl_calendar_year, parent, false);
        return new y_2(textView);
    }

    public z_2(m_2 calendar) {
        c = calendar;
    }
}
