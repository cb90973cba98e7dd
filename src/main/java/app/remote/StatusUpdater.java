/*
 * Turns a background result into a status line on the setup activity when run. NetworkScanTask
 * posts it in mode 0 after a scan. Mode 0 marks a found address TRUE and a null one FALSE with a
 * not-found message. Mode 1 treats null as success and any other message as failure. Mode 2 and
 * every other mode show the message as a failure.
 */
package app.remote;

import com.elnorel.app.SetupActivity;

public final class StatusUpdater implements Runnable {
    public final SetupActivity activity;
    public final String message;
    public final int mode;

    public StatusUpdater(SetupActivity setupActivity, String str, int i) {
        this.mode = i;
        this.activity = setupActivity;
        this.message = str;
    }

    /**
     * This constructor differs from the first only in the order of its arguments.
     */
    public StatusUpdater(String str, SetupActivity setupActivity, int i) {
        this.mode = i;
        this.message = str;
        this.activity = setupActivity;
    }

    @Override
    public final void run() {
        String str = this.message;
        SetupActivity setupActivity = this.activity;
        Boolean bool;
        switch (this.mode) {
            case 0:
                if (str != null) {
                    str = "لقيته: ".concat(str);
                    bool = Boolean.TRUE;
                } else {
                    str = "مالقيتوش. اتأكد إنه شغال واكتب العنوان بإيدك";
                    bool = Boolean.FALSE;
                }
                setupActivity.setStatus(str, bool);
                return;
            case 1:
                // A null message means no error was reported, so it is replaced by a success text.
                if (str == null) {
                    bool = Boolean.TRUE;
                    str = "الاتصال نجح ✓";
                } else {
                    bool = Boolean.FALSE;
                }
                setupActivity.setStatus(str, bool);
                return;
            case 2:
                setupActivity.setStatus(str, Boolean.FALSE);
                return;
            default:
                setupActivity.setStatus(str, Boolean.FALSE);
                return;
        }
    }
}
