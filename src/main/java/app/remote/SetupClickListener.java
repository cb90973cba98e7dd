/*
 * Handles the setup screen's buttons, with mode choosing the action. Mode 0 finds the phone's
 * local IPv4 network prefix and starts a NetworkScanTask on the activity's executor. Mode 1 tests
 * a connection: for the ATV platform it starts a SessionTask or sends a typed pairing code through
 * CodeVerifyTask, and otherwise it runs a TaskRunner. Any other mode saves the settings under the
 * activity's kind, drops a stored token when the brand or address changed, and opens
 * RemoteActivity.
 */
package app.remote;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.worker.SessionTask;
import app.worker.TaskRunner;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.elnorel.app.RemoteActivity;
import com.elnorel.app.SetupActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import storage.SettingsStore;

public final class SetupClickListener implements View.OnClickListener {
    public final SetupActivity activity;
    public final EditText primaryText;
    public final Spinner spinner;
    public final EditText secondaryText;
    public final int mode;

    /**
     * This constructor always builds a mode 1 listener, and its EditText arguments come in a
     * different order from the other constructor.
     */
    public SetupClickListener(EditText primaryText, EditText secondaryText, Spinner spinner, SetupActivity activity) {
        this.mode = 1;
        this.activity = activity;
        this.primaryText = primaryText;
        this.spinner = spinner;
        this.secondaryText = secondaryText;
    }

    public SetupClickListener(SetupActivity activity, Spinner spinner, EditText primaryText, EditText secondaryText, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.spinner = spinner;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    @Override
    public final void onClick(View view) {
        try {
            SetupActivity setupActivity = this.activity;
            Spinner spinner = this.spinner;
            EditText editText = this.primaryText;
            EditText editText2 = this.secondaryText;
            // The order of the EditText arguments to buildConfig differs per mode: mode 0 and the
            // default pass primary then secondary, while mode 1 swaps them and treats primaryText
            // as the pairing-code field.
            switch (this.mode) {
                case 0:
                    List interfaces;
                    try {
                        // getNetworkInterfaces can return null or throw. Both cases fall back to
                        // CollectionsKt.emptyList(), so the loop below always has a list.
                        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                        if (networkInterfaces != null) {
                            interfaces = Collections.list(networkInterfaces);
                        } else {
                            interfaces = CollectionsKt.emptyList();
                        }
                    } catch (Exception e) {
                        interfaces = CollectionsKt.emptyList();
                    }
                    // First site-local IPv4 address of an active interface, cut down to its network prefix
                    String str = null;
                    Iterator it = interfaces.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        NetworkInterface networkInterface = (NetworkInterface) it.next();
                        // Interfaces that are down or loopback are skipped.
                        if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                            Enumeration inetAddresses = networkInterface.getInetAddresses();
                            while (true) {
                                if (!inetAddresses.hasMoreElements()) {
                                    break;
                                }
                                InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
                                if ((inetAddress instanceof Inet4Address) && ((Inet4Address) inetAddress).isSiteLocalAddress()) {
                                    str = inetAddress.getHostAddress();
                                    int dotIndex = str.lastIndexOf('.');
                                    if (dotIndex != -1) {
                                        str = str.substring(0, dotIndex);
                                    }
                                }
                                // Stops at the first match; the outer check below then ends the
                                // interface loop as well.
                                if (str != null) {
                                    break;
                                }
                            }
                            if (str != null) {
                                break;
                            }
                        }
                    }
                    // Without a prefix no scan is started, and a failure status is shown instead.
                    if (str == null) {
                        setupActivity.setStatus("موبايلك مش متوصل بشبكة واي فاي أو هوت سبوت", Boolean.FALSE);
                    } else {
                        setupActivity.setStatus("بدوّر على الجهاز في الشبكة... ممكن ياخد حوالي دقيقة", null);
                        DeviceConfig scanConfig = SetupActivity.buildConfig(editText, editText2, spinner, setupActivity);
                        // Only the brand of the built config goes to the scan, together with the
                        // prefix and primaryText.
                        setupActivity.executor.execute(new NetworkScanTask(scanConfig.brand, str, setupActivity, editText));
                    }
                    return;
                case 1:
                    DeviceConfig buildConfig = SetupActivity.buildConfig(editText2, editText, spinner, setupActivity);
                    // An empty address stops here with a failure status before any work is queued.
                    if (buildConfig.ip.length() == 0) {
                        setupActivity.setStatus("اكتب عنوان الجهاز الأول", Boolean.FALSE);
                    } else if (buildConfig.brand.platform == Platform.ATV) {
                        // A fresh attempt starts unless a pairing is
                        // pending and the code field is showing. In that case the typed code is
                        // sent over the pending connection.
                        if (setupActivity.pendingTask == null || editText.getVisibility() != View.VISIBLE) {
                            setupActivity.setStatus("بجرّب الاتصال...", null);
                            setupActivity.executor.execute(new SessionTask(buildConfig, setupActivity, editText, 3));
                        } else {
                            // The code is taken as typed; no length or format check happens here.
                            String obj = editText.getText().toString();
                            setupActivity.setStatus("بربط بالكود...", null);
                            setupActivity.executor.execute(new CodeVerifyTask(setupActivity.pendingTask, obj, setupActivity, buildConfig, editText));
                        }
                    } else {
                        setupActivity.setStatus("بجرّب الاتصال... لو ظهرت رسالة على التلفزيون اضغط سماح", null);
                        // Non-ATV brands always go straight to a TaskRunner in mode 4, without any
                        // pending-code handling.
                        setupActivity.executor.execute(new TaskRunner(buildConfig, 4, setupActivity));
                    }
                    return;
                default:
                    DeviceConfig buildConfig2 = SetupActivity.buildConfig(editText, editText2, spinner, setupActivity);
                    if (buildConfig2.ip.length() == 0) {
                        setupActivity.setStatus("اكتب عنوان الجهاز الأول", Boolean.FALSE);
                    } else {
                        if (buildConfig2.brand.platform == Platform.ATV) {
                            // For ATV the extra value is saved as an empty string, so whatever the
                            // extra field held is dropped.
                            buildConfig2 = new DeviceConfig(buildConfig2.brand, buildConfig2.ip, "");
                        }
                        SettingsStore store = new SettingsStore(setupActivity);
                        // The previous config is loaded before the new values are written, so the
                        // token check below compares against the old brand and address.
                        DeviceConfig saved = store.load(setupActivity.kind);
                        // Every key is suffixed with the kind's key, so each kind keeps its own
                        // brand, ip, extra and token entries.
                        SharedPreferences.Editor editor = store.prefs.edit().putString("brand_" + setupActivity.kind.key, buildConfig2.brand.key).putString("ip_" + setupActivity.kind.key, buildConfig2.ip).putString("extra_" + setupActivity.kind.key, buildConfig2.extra);
                        // A stored token only stays valid for the same brand and address
                        if (saved == null || saved.brand != buildConfig2.brand || !Intrinsics.areEqual(saved.ip, buildConfig2.ip)) {
                            editor.remove("token_" + setupActivity.kind.key);
                        }
                        // apply commits the new values and any token removal together, in one
                        // asynchronous write.
                        editor.apply();
                        Toast.makeText(setupActivity, "اتحفظ", Toast.LENGTH_SHORT).show();
                        // The kind key travels as the "kind" extra, and finish closes the setup
                        // screen once the remote screen has been started.
                        setupActivity.startActivity(new Intent(setupActivity, RemoteActivity.class).putExtra("kind", setupActivity.kind.key));
                        setupActivity.finish();
                    }
                    return;
            }
        } catch (Throwable thrown) {
            // Passes any Throwable up unwrapped, because onClick cannot declare checked
            // exceptions.
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
