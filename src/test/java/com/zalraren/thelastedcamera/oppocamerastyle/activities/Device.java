/*
 * Static helpers that do what a device and the ad server would do for the activity tests. They
 * create the manifest's content providers and serve the ad config JSON over local HTTP, pointing
 * AdConfig at it. They also write a red JPEG, pump the main looper while background work finishes,
 * and build the activity the app last started. Tests call createProviders and serveAdConfig before
 * opening screens and stop the returned server at the end.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import ui.styles.AdConfig;

/** What a device and the ad server do for the app under Robolectric. */
public class Device {

    /** Creates the manifest's providers as a device does; FileProvider's root cache empty as in a new process. */
    public static void createProviders() throws Exception {
        // Clears FileProvider's private static cache through reflection, so roots cached in an
        // earlier test of the same JVM are not reused.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS fills in the manifest's providers, and each one is created with its own
        // ProviderInfo.
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    /** Serves stubs/ads-config/ads.json on 127.0.0.1 for AdConfig.configUrl, counting requests. */
    public static HttpServer serveAdConfig(int status, AtomicInteger hits) throws IOException {
        // The path is relative to the working directory of the test run.
        return serveAdConfig(status, Files.readAllBytes(Paths.get("stubs/ads-config/ads.json")), hits);
    }

    public static HttpServer serveAdConfig(int status, byte[] json, AtomicInteger hits) throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same status and body, and each request adds one to hits.
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // The declared length must match the bytes written below.
            exchange.sendResponseHeaders(status, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        server.start();
        // A static field, so every later config fetch in this JVM goes to this server until it is
        // set again.
        AdConfig.configUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ads.json";
        return server;
    }

    public static void writeJpeg(OutputStream out, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        // Closes the stream the caller passed in.
        out.close();
    }

    /** Lets background work post to the main looper, up to 3 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds of 10 ms and does not fail on timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The screen the app started last, created as the system would. */
    public static <T extends Activity> T open(Class<T> type) {
        // Idles first so pending startActivity calls are recorded. If nothing was started, the
        // intent is null and the next line throws.
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
