package com.elnorel.app;

import static com.elnorel.app.Drive.press;
import static com.elnorel.app.Drive.save;
import static com.elnorel.app.Drive.setup;
import static com.elnorel.app.Drive.status;
import static com.elnorel.app.Drive.test;
import static com.elnorel.app.Drive.waitFor;
import static com.elnorel.app.HttpRemotesTest.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.remote.RemoteKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInTv;

/** Samsung and LG over ws and wss against the stand-in at 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketRemotesTest {
    /**
     * JUnit builds a new instance for each test, so flags such as wsOnly and refuse apply only to
     * the test that sets them.
     */
    StandInTv tv = new StandInTv("127.0.0.1", null, null);

    @Before
    public void start() throws Exception {
        tv.startWebSockets();
    }

    @After
    public void stop() throws Exception {
        tv.stop();
    }

    String token() {
        // Returns an empty string when no token has been stored.
        return ScreensTest.prefs().getString("token_tv", "");
    }

    void sends(RemoteActivity r, RemoteKey key, String command) throws InterruptedException {
        int before = tv.commands.size();
        press(r, key, 0);
        // Containment is checked instead of position, so other lines may arrive before the
        // expected command.
        waitFor(() -> tv.commands.subList(before, tv.commands.size()).contains(command));
    }

    @Test
    public void samsungKeepsItsTokenAndSendsKeys() throws Exception {
        SetupActivity a = setup("tv");
        assertEquals(OK, test(a, 1, "127.0.0.1", ""));
        // The first connect goes over wss with no token; the token it yields must be one the
        // StandInTv issued, and the second test must send it back.
        assertEquals("samsung connect wss name=Elnorel token=-", tv.commands.get(0));
        String token = token();
        assertTrue(tv.samsungTokens.contains(token));
        assertEquals(OK, test(a, 1, "127.0.0.1", ""));
        assertEquals("samsung connect wss name=Elnorel token=" + token, tv.commands.get(1));
        RemoteActivity r = save(a);
        sends(r, RemoteKey.VOL_DOWN, "samsung Click KEY_VOLDOWN");
        sends(r, RemoteKey.N7, "samsung Click KEY_7");
    }

    @Test
    public void samsungFallsBackToWsWithoutTheWssPort() throws Exception {
        // The server is restarted without its wss port, so the client must fall back to ws to
        // succeed.
        tv.stop();
        tv.wsOnly = true;
        tv.startWebSockets();
        assertEquals(OK, test(setup("tv"), 1, "127.0.0.1", ""));
        assertEquals("samsung connect ws name=Elnorel token=-", tv.commands.get(0));
    }

    @Test
    public void lgRegistersAndUsesThePointerSocket() throws Exception {
        SetupActivity a = setup("tv");
        assertEquals(OK, test(a, 2, "127.0.0.1", ""));
        assertEquals("lg register wss client-key=-", tv.commands.get(0));
        String key = token();
        assertTrue(tv.lgKeys.contains(key));
        assertEquals(OK, test(a, 2, "127.0.0.1", ""));
        assertEquals("lg register wss client-key=" + key, tv.commands.get(1));
        RemoteActivity r = save(a);
        sends(r, RemoteKey.UP, "lg button UP");
        sends(r, RemoteKey.N2, "lg button 2");
        // POWER goes out as an ssap request rather than a pointer button, while SOURCE has no LG
        // mapping and must end at the unsupported-key status.
        sends(r, RemoteKey.POWER, "lg ssap://system/turnOff");
        press(r, RemoteKey.SOURCE, 0);
        waitFor(() -> status(r).equals("الزرار ده مش مدعوم على النوع ده"));
    }

    @Test
    public void aRefusingTvIsReportedAtOnce() throws Exception {
        tv.refuse = true;
        long t = System.currentTimeMillis();
        assertEquals("التلفزيون ما وافقش. اضغط سماح على الشاشة وجرب تاني", test(setup("tv"), 1, "127.0.0.1", ""));
        assertEquals("التلفزيون رفض الربط", test(setup("tv"), 2, "127.0.0.1", ""));
        // Both refusals together must come back in under five seconds of wall time.
        assertTrue(System.currentTimeMillis() - t < 5000);
    }
}
