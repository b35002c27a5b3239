/*
 * Subclasses inherit the server field and waitFor. The address goes into the preferences that
 * Setting reads, so every WebAPIRequest made during a test reaches this server. stopServer stops
 * whichever server the field holds, so a test may replace it, as LauncherTest does.
 */
package com.evsarex.telegramlinks;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import linksserver.LinksServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs each test against a fresh server stand-in on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected LinksServer server;

    @Before
    public void startServer() throws Exception {
        // Given 0, the port actually used is read back with getPort.
        server = new LinksServer(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("api_address", "http://127.0.0.1:" + server.getPort() + "/api/").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, with the clock moving, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds of 10 ms of looper time plus 10 ms of real sleep, about three
        // seconds. If the condition never holds, the final assert fails the test.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
