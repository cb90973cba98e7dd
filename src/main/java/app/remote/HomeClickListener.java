package app.remote;

import android.content.Intent;
import android.view.View;

import com.elnorel.app.HelpActivity;
import com.elnorel.app.HomeActivity;

/**
 * Click listener for the home screen buttons: indexes 0-3 open the TV or RX
 * screen with the given flag, any other index opens the help screen.
 */
public final class HomeClickListener implements View.OnClickListener {

    public final int index;
    public final HomeActivity activity;

    public HomeClickListener(HomeActivity activity, int i) {
        this.index = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Indexes 0 and 1 open TV and indexes 2 and 3 open RX. Even indexes pass true and odd ones
        // pass false; anything else opens help.
        HomeActivity activity = this.activity;
        switch (this.index) {
            case 0:
                HomeActivity.launchActivity(activity, ServiceKind.TV, true);
                return;
            case 1:
                HomeActivity.launchActivity(activity, ServiceKind.TV, false);
                return;
            case 2:
                HomeActivity.launchActivity(activity, ServiceKind.RX, true);
                return;
            case 3:
                HomeActivity.launchActivity(activity, ServiceKind.RX, false);
                return;
            default:
                activity.startActivity(new Intent(activity, HelpActivity.class));
                return;
        }
    }
}
