/*
 * Sets a subclass's header title and back-button listener. Either view is skipped when the current
 * layout lacks it, because findViewById then returns null.
 */
package app.remote;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elnorel.app.R;

/**
 * Base activity with a title view and a back button.
 */
public abstract class TitledActivity extends Activity {

    public final void bindHeader(String title) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        TextView header = (TextView) findViewById(R.id.tvTitle);
        if (header != null) {
            header.setText(title);
        }
        View backButton = findViewById(R.id.btnBack);
        if (backButton != null) {
            backButton.setOnClickListener(new BackClickListener(this));
        }
    }
}
