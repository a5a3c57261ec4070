package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import ui.styles.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class PolishSplashActivityTest {

    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
        AdConfig.useOnlineConfig = "1";
    }

    /** Runs the splash until the fetch is answered; home must open about 4 s later, the splash finished. */
    private void runSplash(int status) throws Exception {
        server = Device.serveAdConfig(status, hits);
        PolishSplashActivity splash = Robolectric.buildActivity(PolishSplashActivity.class).setup().get();
        for (int i = 0; i < 300 && hits.get() == 0 && AdConfig.useOnlineConfig.equals("1"); i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        assertEquals(PolishHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineConfigFillsAdConfigThenHomeOpens() throws Exception {
        AdConfig.mainAdsBanner = "";
        runSplash(200);
        assertEquals("STARTAPP", AdConfig.selectMainAds);
        assertEquals("banner-main-0001", AdConfig.mainAdsBanner);
    }

    @Test
    public void serverErrorShowsToastAndStillReachesHome() throws Exception {
        runSplash(500);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
    }

    @Test
    public void offlineConfigGoesStraightHome() throws Exception {
        AdConfig.useOnlineConfig = "0";
        runSplash(200);
        assertEquals(0, hits.get());
    }
}
