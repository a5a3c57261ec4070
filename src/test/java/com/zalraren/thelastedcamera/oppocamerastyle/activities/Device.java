package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import ui.styles.AdConfig;

/** What a device and the ad server do for the app, and Robolectric does not. */
public class Device {

    /**
     * Creates the content providers the manifest declares, as the device does when the app starts
     * (FileProvider's static cache of roots emptied, as in a new process: each test has its own folder).
     */
    public static void createProviders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    /** Serves stubs/ads-config/ads.json on 127.0.0.1 with the given status, counting requests; AdConfig.configUrl points at it. */
    public static HttpServer serveAdConfig(int status, AtomicInteger hits) throws IOException {
        byte[] json = Files.readAllBytes(Paths.get("stubs/ads-config/ads.json"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(status, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        server.start();
        AdConfig.configUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ads.json";
        return server;
    }

    /** A red JPEG of the given size, as a camera would write it. */
    public static void writeJpeg(OutputStream out, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }
}
