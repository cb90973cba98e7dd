/*
 * Forwards each spinner selection to SetupActivity.selectBrand, together with the stored activity,
 * label, EditText and the selected position i.
 */
package app.remote;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorel.app.SetupActivity;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final SetupActivity activity;
    public final TextView label;
    public final EditText editText;

    public SpinnerSelectionListener(SetupActivity setupActivity, TextView textView, EditText editText) {
        this.activity = setupActivity;
        this.label = textView;
        this.editText = editText;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        SetupActivity.selectBrand(this.activity, this.label, this.editText, i);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
