/*
 * Checks that the splash screen fetches the ad config from a local HTTP server when online config
 * is on, copies it into AdConfig's static fields, and reports failures with a toast. In every case
 * it must open home about four seconds in and finish. Because AdConfig is static, values set by
 * one test persist into the next, so tests reset what they check.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import ui.styles.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class PolishSplashActivityTest {

    /**
     * Counts the requests the server receives; zero proves that no fetch was made.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;

    @After
    public void stop() {
        // Restored to "1" because offlineConfigGoesStraightHome sets it to "0", and the static
        // value would otherwise leak into later tests.
        server.stop(0);
        AdConfig.useOnlineConfig = "1";
    }

    /** Runs the splash until the fetch is answered (answered); home must open about 4 s later, the splash finished. */
    private void runSplash(int status, BooleanSupplier answered) throws Exception {
        // A test may start its own server with a custom body first; otherwise one is made for the
        // given status.
        if (server == null) server = Device.serveAdConfig(status, hits);
        PolishSplashActivity splash = Robolectric.buildActivity(PolishSplashActivity.class).setup().get();
        Device.waitFor(answered);
        Application app = RuntimeEnvironment.getApplication();
        // Worked: at 3900 ms nothing has started; 200 ms later, at 4100 ms, home must have
        // started, so the delay falls between 3.9 and 4.1 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        assertEquals(PolishHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineConfigFillsAdConfigThenHomeOpens() throws Exception {
        // Emptied first so that the wait condition can only become true once the fetched value
        // arrives.
        AdConfig.mainAdsBanner = "";
        runSplash(200, () -> !AdConfig.mainAdsBanner.isEmpty());
        assertEquals("STARTAPP", AdConfig.selectMainAds);
        assertEquals("banner-main-0001", AdConfig.mainAdsBanner);
    }

    @Test
    public void serverErrorShowsToastAndStillReachesHome() throws Exception {
        runSplash(500, () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
    }

    @Test
    public void configMissingAKeyStillReachesHome() throws Exception {
        // The body holds only status_app, and the wait ends when that one value lands in AdConfig.
        server = Device.serveAdConfig(200, "{\"Ads\":[{\"status_app\":\"2\"}]}".getBytes(), hits);
        runSplash(200, () -> "2".equals(AdConfig.statusApp));
    }

    @Test
    public void noNetworkStillReachesHome() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash must skip the fetch, so the server counts no hits.
        shadowOf(manager).setActiveNetworkInfo(null);
        runSplash(200, () -> true);
        assertEquals(0, hits.get());
    }

    @Test
    public void offlineConfigGoesStraightHome() throws Exception {
        AdConfig.useOnlineConfig = "0";
        runSplash(200, () -> true);
        assertEquals(0, hits.get());
    }
}
