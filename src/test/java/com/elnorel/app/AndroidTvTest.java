package com.elnorel.app;

import static com.elnorel.app.Drive.click;
import static com.elnorel.app.Drive.press;
import static com.elnorel.app.Drive.save;
import static com.elnorel.app.Drive.setup;
import static com.elnorel.app.Drive.status;
import static com.elnorel.app.Drive.test;
import static com.elnorel.app.Drive.waitFor;
import static com.elnorel.app.HttpRemotesTest.OK;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.remote.RemoteKey;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInTv;

/** Android TV pairing by code and its remote, against the stand-in at 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AndroidTvTest {
    /**
     * The status shown after the first test click, while the pairing waits for the code the TV
     * displays.
     */
    static final String TYPE_CODE = "اتكتب كود على شاشة التلفزيون. اكتبه في الخانة اللي فوق ودوس «جرّب الاتصال» تاني";
    StandInTv tv = new StandInTv("127.0.0.1", null, null);

    @After
    public void stop() throws Exception {
        tv.stop();
    }

    /**
     * The code goes into the extra field, and a second test click sends it over the pairing
     * session that is still waiting.
     */
    String enter(SetupActivity a, String code) throws InterruptedException {
        ((EditText) a.findViewById(R.id.etExtra)).setText(code);
        return click(a, R.id.btnTest);
    }

    @Test
    public void pairsByTheCodeTheTvShowsWithOneKeptCertificate() throws Exception {
        tv.startAndroidTv();
        SetupActivity a = setup("tv");
        // Spinner index 0 selects the first brand, and the empty extra field starts a new pairing.
        assertEquals(TYPE_CODE, test(a, 0, "127.0.0.1", ""));
        EditText code = a.findViewById(R.id.etExtra);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals(a.getString(R.string.code_hint), code.getHint().toString());
        assertEquals(OK, enter(a, tv.lastCode));
        assertEquals(View.GONE, code.getVisibility());
        // After these five commands, one test click has both finished the pairing and opened an
        // answered remote session.
        assertEquals(Arrays.asList("android tv pairing code " + tv.lastCode, "android tv paired", "android tv remote configured",
                "android tv pong", "android tv remote active"), tv.commands);
        String cert = ScreensTest.prefs().getString("tls_cert", null);

        // A second test click starts a fresh pairing. The lower-case code is accepted, and the
        // certificate is unchanged, so both pairings present the same certificate.
        assertEquals(TYPE_CODE, click(a, R.id.btnTest));
        assertEquals(OK, enter(a, tv.lastCode.toLowerCase()));
        assertEquals(1, tv.pairedCerts.size());
        assertEquals(cert, ScreensTest.prefs().getString("tls_cert", null));
    }

    @Test
    public void badCodesLeaveThePairingOpen() throws Exception {
        tv.startAndroidTv();
        SetupActivity a = setup("tv");
        assertEquals(TYPE_CODE, test(a, 0, "127.0.0.1", ""));
        // The first entry contains G, which is not a hex digit, so it gets the format message, and
        // the pairing stays open.
        assertEquals("الكود لازم يكون 6 حروف أو أرقام زي ما ظاهر على الشاشة", enter(a, "12G45F"));
        // Flips the low bit of the code's first hex byte; for example, 4A becomes 4B, so the code
        // keeps its format but is wrong.
        String wrong = String.format("%02X", Integer.parseInt(tv.lastCode.substring(0, 2), 16) ^ 1) + tv.lastCode.substring(2);
        assertEquals("الكود غلط. اتأكد منه وجرب تاني", enter(a, wrong));
        assertEquals(OK, enter(a, tv.lastCode));
    }

    @Test
    public void theRemoteSendsKeyCodesOnAnAnsweredSession() throws Exception {
        tv.startAndroidTv();
        SetupActivity a = setup("tv");
        test(a, 0, "127.0.0.1", "");
        assertEquals(OK, enter(a, tv.lastCode));
        RemoteActivity r = save(a);
        // Each press adds one key command: POWER, VOL_UP and N0 are expected as key codes 26, 24
        // and 7.
        press(r, RemoteKey.POWER, 0);
        press(r, RemoteKey.VOL_UP, 0);
        press(r, RemoteKey.N0, 0);
        // Pairing records five commands, opening the remote adds three and each key adds one, for
        // 11 in all.
        waitFor(() -> tv.commands.size() == 11);
        assertEquals(Arrays.asList("android tv remote configured", "android tv pong", "android tv remote active",
                "android tv key 26 direction 3", "android tv key 24 direction 3", "android tv key 7 direction 3"),
                tv.commands.subList(5, 11));
    }

    @Test
    public void pickingAnotherBrandClosesAWaitingPairing() throws Exception {
        tv.startAndroidTv();
        SetupActivity a = setup("tv");
        assertEquals(TYPE_CODE, test(a, 0, "127.0.0.1", ""));
        ((Spinner) a.findViewById(R.id.spBrand)).setSelection(5);
        // Selecting spinner position 5 picks another brand. Idling the main looper delivers that
        // selection, which should close the waiting pairing session.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> tv.commands.contains("android tv pairing closed"));
    }

    @Test
    public void theRemoteTellsAClosedServiceFromAMissingPairing() throws Exception {
        // The saved config has no pairing and no server is running. The first press reports an
        // unreachable service, and once the server starts, the same press reports that pairing is
        // needed.
        ScreensTest.save("tv", "androidtv", "127.0.0.1", "");
        RemoteActivity r = Robolectric.buildActivity(RemoteActivity.class, new Intent().putExtra("kind", "tv")).setup().get();
        press(r, RemoteKey.POWER, 0);
        waitFor(() -> status(r).equals("التليفزيون ده مش بيفتح خدمة التحكم من جوجل (أو مطفي). ممكن موديله مش مدعوم"));
        tv.startAndroidTv();
        press(r, RemoteKey.POWER, 0);
        waitFor(() -> status(r).equals("محتاج ربط مع التليفزيون"));
    }
}
