package com.elnorel.app;

import static com.elnorel.app.Drive.click;
import static com.elnorel.app.Drive.setup;
import static com.elnorel.app.Drive.status;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInTv;

/**
 * Setup's Scan. Runs only in the network namespace of src/test/netns/bin/java: the test gives it a
 * site-local link, 10.254.0.0/24, whose one other answering host is the stand-in at 10.254.0.23.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    static final String NOT_FOUND = "مالقيتوش. اتأكد إنه شغال واكتب العنوان بإيدك";
    StandInTv tv;

    /**
     * Runs ip with the given arguments and fails, with the whole command as the message, unless it
     * exits with 0.
     */
    static void ip(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "ip";
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(String.join(" ", command), 0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Before
    public void ownNamespace() throws Exception {
        assertEquals("ScanTest runs only in its own network namespace (mvn test)", "1", System.getenv("ELNOREL_NETNS"));
        ip("link", "set", "lo", "up");
    }

    @After
    public void stop() throws Exception {
        if (tv != null) tv.stop();
        // The exit code is not checked, since withoutASiteLocalNetworkNothingIsProbed never
        // creates scan0.
        new ProcessBuilder("ip", "link", "del", "scan0").start().waitFor();
    }

    String scan(int brand) throws Exception {
        SetupActivity a = setup("tv");
        ((Spinner) a.findViewById(R.id.spBrand)).setSelection(brand);
        String result = click(a, R.id.btnScan);
        assertEquals(result.startsWith("لقيته") ? "10.254.0.23" : "", ((EditText) a.findViewById(R.id.etIp)).getText().toString());
        return result;
    }

    @Test
    public void findsTheBrandsHostOrReportsNone() throws Exception {
        ip("link", "add", "scan0", "type", "veth", "peer", "name", "scan1");
        ip("addr", "add", "10.254.0.1/24", "dev", "scan0");
        ip("addr", "add", "10.254.0.23/24", "dev", "scan0");
        ip("link", "set", "scan1", "up");
        ip("link", "set", "scan0", "up");
        tv = new StandInTv("10.254.0.23", null, null);
        tv.startHttp();
        assertEquals("لقيته: 10.254.0.23", scan(5));
        assertEquals("لقيته: 10.254.0.23", scan(3));
        tv.stop();
        // With the server stopped, the same brand finds nothing and the address stays empty.
        assertEquals(NOT_FOUND, scan(5));
    }

    @Test
    public void withoutASiteLocalNetworkNothingIsProbed() {
        SetupActivity a = setup("tv");
        a.findViewById(R.id.btnScan).performClick();
        assertEquals("موبايلك مش متوصل بشبكة واي فاي أو هوت سبوت", status(a));
        assertEquals(a.getColor(R.color.error), ((android.widget.TextView) a.findViewById(R.id.tvStatus)).getCurrentTextColor());
        // No task ever reached the setup screen's executor, so the scan stopped before probing
        // anything.
        assertEquals(0, ((ThreadPoolExecutor) a.executor).getTaskCount());
    }
}
