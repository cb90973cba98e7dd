/*
 * Text watcher for a ChipTextInputComboView that copies the edited text into the combo's view a
 * after passing it through ChipTextInputComboView.a. Empty input, or an empty result from that
 * call, shows the same call's result for "00" instead.
 */
package com.google.android.material.timepicker;

import android.text.Editable;
import android.text.TextUtils;

public final class a_2 extends m1.j_2 {
    public final ChipTextInputComboView a;

    public a_2(ChipTextInputComboView chipTextInputComboView) {
        a = chipTextInputComboView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        boolean empty = TextUtils.isEmpty(editable);
        ChipTextInputComboView chipView = a;
        if (empty) {
            chipView.a.setText(ChipTextInputComboView.a(chipView, "00"));
            return;
        }
        String formatted = ChipTextInputComboView.a(chipView, editable);
        chipView.a.setText(TextUtils.isEmpty(formatted) ? ChipTextInputComboView.a(chipView, "00") : formatted);
    }
}
