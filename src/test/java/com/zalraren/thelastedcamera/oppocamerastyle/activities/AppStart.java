/*
 * Follows the app from its launcher intent the way a device would. It first serves the ad config
 * locally and creates the manifest's providers. Each round builds the started activity, idles the
 * looper, draws its decor view into a PNG under target/ and prints the screen's name. It then
 * advances app time until that screen starts another activity. The loop stops when nothing more is
 * started or when PolishHomeActivity is reached, and only ending on PolishHomeActivity passes.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.io.*;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The start command (README): launcher intent to home screen; prints each screen, PNGs in target/. Runs only when named. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server answers with status 200; the request counter is not read here.
        HttpServer server = Device.serveAdConfig(200, new AtomicInteger());
        Device.createProviders();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen;
        int count = 0;
        do {
            // Builds the class named in the intent and passes the intent along so its extras reach
            // the screen.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The running count keeps the files in order: screen-1- followed by the activity's
            // simple class name, and so on.
            File png = new File("target", "screen-" + ++count + "-" + screen.getClass().getSimpleName() + ".png");
            View root = screen.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which follows the @Config
            // qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + count + ": " + screen.getClass().getSimpleName() + " (" + png + ")");
            // Cleared so the loop below waits for a new start, not the one just handled.
            intent = null;
            // Up to 30 s of app time, with real time for the network between the steps.
            for (int i = 0; i < 300 && intent == null && !(screen instanceof PolishHomeActivity); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Takes the next recorded activity start, or null when there is none yet.
                intent = shadowOf(app).getNextStartedActivity();
            }
        } while (intent != null);
        server.stop(0);
        // The loop also ends when its 300 rounds run out on another screen, and this assertion
        // then fails.
        assertTrue(screen instanceof PolishHomeActivity);
    }
}
