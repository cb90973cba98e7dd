/*
 * Shows the static help layout under a header titled with the help string, and keeps no state of
 * its own.
 */
package com.elnorel.app;

import android.os.Bundle;

import app.remote.TitledActivity;

public final class HelpActivity extends TitledActivity {
    @Override public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_help);
        bindHeader(getString(R.string.help_title));
    }
}
