package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import ui.styles.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class PolishSplashActivityTest {

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private int status = 200;

    @Before
    public void serveConfig() throws Exception {
        byte[] json = Files.readAllBytes(Paths.get("stubs/ads-config/ads.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(status, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        server.start();
        AdConfig.configUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ads.json";
        AdConfig.useOnlineConfig = "1";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Runs the splash until its open-ad callback has run (ads loaded or failed), then returns it. */
    private PolishSplashActivity startSplash() throws InterruptedException {
        PolishSplashActivity splash = Robolectric.buildActivity(PolishSplashActivity.class).setup().get();
        for (int i = 0; i < 250 && hits.get() == 0 && "1".equals(AdConfig.useOnlineConfig); i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return splash;
    }

    private Intent homeAfter(PolishSplashActivity splash) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void onlineConfigFillsAdConfigThenHomeOpens() throws Exception {
        PolishSplashActivity splash = startSplash();
        assertEquals("STARTAPP", AdConfig.selectMainAds);
        assertEquals("banner-main-0001", AdConfig.mainAdsBanner);
        assertEquals(PolishHomeActivity.class.getName(), homeAfter(splash).getComponent().getClassName());
    }

    @Test
    public void serverErrorShowsToastAndStillReachesHome() throws Exception {
        status = 500;
        PolishSplashActivity splash = startSplash();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertEquals(PolishHomeActivity.class.getName(), homeAfter(splash).getComponent().getClassName());
    }

    @Test
    public void offlineConfigGoesStraightHome() throws Exception {
        AdConfig.useOnlineConfig = "0";
        PolishSplashActivity splash = startSplash();
        assertEquals(PolishHomeActivity.class.getName(), homeAfter(splash).getComponent().getClassName());
        assertEquals(0, hits.get());
    }
}
