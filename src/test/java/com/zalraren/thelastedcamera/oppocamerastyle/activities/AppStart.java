package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import ui.styles.AdConfig;

/**
 * The start command (see README): the app from its launcher intent, with the ad config of
 * stubs/ads-config/ads.json served on 127.0.0.1, the clock running until the home screen shows.
 * Prints each screen reached and writes a PNG of it to target/. Surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        byte[] json = Files.readAllBytes(Paths.get("stubs/ads-config/ads.json"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        server.start();
        AdConfig.configUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ads.json";
        System.out.println("Ad config served at " + AdConfig.configUrl);
        Device.createProviders();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen;
        int count = 0;
        do {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            File png = new File("target", "screen-" + ++count + "-" + screen.getClass().getSimpleName() + ".png");
            capture(screen.getWindow().getDecorView(), png);
            System.out.println("Screen " + count + ": " + screen.getClass().getSimpleName() + " (" + png + ")");
            intent = null;
            // Up to 30 s of app time, in 100 ms steps with real time for the network between them.
            for (int i = 0; i < 300 && intent == null && !(screen instanceof PolishHomeActivity); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(app).getNextStartedActivity();
            }
        } while (intent != null);
        server.stop(0);
        System.out.println("Ads from the config: " + AdConfig.selectMainAds + ", backup " + AdConfig.selectBackupAds);
        assertTrue(screen instanceof PolishHomeActivity);
    }

    private static void capture(View root, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
