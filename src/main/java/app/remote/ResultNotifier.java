/*
 * A Runnable posted to the main handler that turns a scan or connection result into a status line
 * on SetupActivity. In mode 0, a non-null message is the found address. In any other mode, null
 * means success and a non-null message is the error text shown as is.
 */
package app.remote;

import com.elnorel.app.SetupActivity;

public final class ResultNotifier implements Runnable {

    public final int mode;

    public final String message;
    public final SetupActivity activity;

    public ResultNotifier(String message, SetupActivity activity, int mode) {
        this.mode = mode;
        this.message = message;
        this.activity = activity;
    }

    @Override
    public final void run() {
        String message = this.message;
        SetupActivity setupActivity = this.activity;
        Boolean success;
        switch (this.mode) {
            case 0: {
                String text;
                if (message != null) {
                    text = "لقيته: ".concat(message);
                    success = Boolean.TRUE;
                } else {
                    success = Boolean.FALSE;
                    text = "مالقيتوش. اتأكد إنه شغال واكتب العنوان بإيدك";
                }
                setupActivity.setStatus(text, success);
                return;
            }
            default: {
                if (message == null) {
                    success = Boolean.TRUE;
                    message = "الاتصال نجح ✓";
                } else {
                    success = Boolean.FALSE;
                }
                setupActivity.setStatus(message, success);
                return;
            }
        }
    }
}
