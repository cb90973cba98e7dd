/*
 * Closes the screen that owns the header's back button by calling finish on the activity passed at
 * construction.
 */
package app.remote;

import android.view.View;

/** The header's back button: closes its screen. */
public final class BackClickListener implements View.OnClickListener {
    public final TitledActivity activity;

    public BackClickListener(TitledActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
