package com.elnorel.app;

import static com.elnorel.app.Drive.press;
import static com.elnorel.app.Drive.save;
import static com.elnorel.app.Drive.setup;
import static com.elnorel.app.Drive.status;
import static com.elnorel.app.Drive.test;
import static com.elnorel.app.Drive.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.remote.RemoteKey;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInTv;

/** Philips, Roku, Sony and Enigma2 against the stand-in at 127.0.0.1, from setup to the remote. */
@RunWith(RobolectricTestRunner.class)
public class HttpRemotesTest {
    /**
     * Status a successful connection test ends with; WebSocketRemotesTest imports it as well.
     */
    static final String OK = "الاتصال نجح ✓";
    /**
     * Status expected when nothing answers at the address, as in
     * testReportsNoDeviceAndAnEmptyAddress, where no StandInTv is started.
     */
    static final String NO_CONNECTION = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
    StandInTv tv;

    /**
     * psk and auth go to the StandInTv; tests pass null unless the brand needs a key, such as 1234
     * for Sony or user:pass for Enigma2 basic auth.
     */
    StandInTv start(String psk, String auth) throws Exception {
        tv = new StandInTv("127.0.0.1", psk, auth);
        tv.start();
        return tv;
    }

    @After
    public void stop() throws Exception {
        // The null check covers testReportsNoDeviceAndAnEmptyAddress, which never starts a server.
        if (tv != null) tv.stop();
    }

    void sends(RemoteActivity r, RemoteKey key, String command) throws InterruptedException {
        // The size is taken before the press, so the assertion reads the first command this press
        // added; a hold of 0 sends down and up with the same timestamp.
        int before = tv.commands.size();
        press(r, key, 0);
        waitFor(() -> tv.commands.size() > before);
        assertEquals(command, tv.commands.get(before));
    }

    @Test
    public void philipsTestsSendsAndRepeatsAHeldKey() throws Exception {
        start(null, null);
        SetupActivity a = setup("tv");
        assertEquals(OK, test(a, 4, "127.0.0.1", ""));
        RemoteActivity r = save(a);
        sends(r, RemoteKey.VOL_UP, "philips key VolumeUp");
        sends(r, RemoteKey.OK, "philips key Confirm");
        sends(r, RemoteKey.N5, "philips key Digit5");
        // Holding VOL_UP for 1000 ms of looper time must yield at least four commands; the real
        // sleeps let the sending threads finish before the count is taken as the released total.
        int before = tv.commands.size();
        press(r, RemoteKey.VOL_UP, 1000);
        waitFor(() -> tv.commands.size() >= before + 4);
        Thread.sleep(300);
        int released = tv.commands.size();
        // Another second of looper time after release must add nothing, which shows the repeat
        // stopped on ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        assertEquals(released, tv.commands.size());
        // Every command between before and released must be VolumeUp; the subList is copied into
        // an ArrayList so equals compares two plain lists.
        assertEquals(Collections.nCopies(released - before, "philips key VolumeUp"), new ArrayList<>(tv.commands.subList(before, released)));
        // A key that does not repeat is sent once however long it is held.
        press(r, RemoteKey.OK, 1000);
        // The wait and the extra sleep give any wrongly repeated OK time to arrive before the
        // count is checked to have grown by exactly one.
        waitFor(() -> tv.commands.size() > released);
        Thread.sleep(300);
        assertEquals(released + 1, tv.commands.size());
    }

    @Test
    public void rokuSendsNamedKeysAndRefusesOthers() throws Exception {
        start(null, null);
        SetupActivity a = setup("tv");
        assertEquals(OK, test(a, 5, "127.0.0.1", ""));
        RemoteActivity r = save(a);
        sends(r, RemoteKey.HOME, "roku keypress Home");
        sends(r, RemoteKey.N3, "roku keypress Lit_3");
        // RED has no Roku key name, so the press must end at the unsupported-key status while the
        // StandInTv still holds only the two earlier commands.
        press(r, RemoteKey.RED, 0);
        waitFor(() -> status(r).equals("الزرار ده مش مدعوم على النوع ده"));
        assertEquals(2, tv.commands.size());
    }

    @Test
    public void sonyLoadsTheDevicesCodesWithTheRightPsk() throws Exception {
        start("1234", null);
        // Sony's extra field carries the PSK: 9999 against a server expecting 1234 must end at the
        // wrong-key status, and a fresh setup with 1234 then succeeds.
        assertEquals("المفتاح (PSK) غلط أو مش متفعل", test(setup("tv"), 3, "127.0.0.1", "9999"));
        SetupActivity a = setup("tv");
        assertEquals(OK, test(a, 3, "127.0.0.1", "1234"));
        sends(save(a), RemoteKey.POWER, "sony IRCC Power");
    }

    @Test
    public void enigma2WithAndWithoutBasicAuth() throws Exception {
        start(null, null);
        SetupActivity open = setup("rx");
        assertEquals(OK, test(open, 0, "127.0.0.1", ""));
        sends(save(open), RemoteKey.MENU, "enigma2 remotecontrol 139");
        // The first server is stopped here because start overwrites the tv field, so @After stops
        // only the second one.
        tv.stop();

        start(null, "user:pass");
        // With basic auth required, a wrong password must end at the credentials status before the
        // right pair is tried.
        assertEquals("محتاج اسم مستخدم وباسورد", test(setup("rx"), 0, "127.0.0.1", "user:wrong"));
        SetupActivity a = setup("rx");
        assertEquals(OK, test(a, 0, "127.0.0.1", "user:pass"));
        sends(save(a), RemoteKey.MENU, "enigma2 remotecontrol 139");
    }

    @Test
    public void testReportsNoDeviceAndAnEmptyAddress() throws Exception {
        assertEquals(NO_CONNECTION, test(setup("tv"), 5, "127.0.0.1", ""));
        // A blank address gets its own status rather than the no-connection one.
        assertEquals("اكتب عنوان الجهاز الأول", test(setup("tv"), 4, " ", ""));
    }
}
