/*
 * Gives screens two window set-up helpers and turns the system's permission answer into a single
 * callback. When the result carries PermissionHelper.REQUEST_STORAGE, onRequestPermissionsResult
 * reduces the grant array to one boolean and calls onSaveRequested. That method does nothing
 * unless a subclass overrides it.
 */
package base;

import android.content.pm.PackageManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import permission.PermissionHelper;

/**
 * Base of the app's screens: window set-up, and the answer to the storage permission that
 * PermissionHelper asks for, handed on to onSaveRequested.
 */
public class BaseActivity extends AppCompatActivity {

    /** No title and full screen. Must run before setContentView. */
    public void initWindow() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The home screen's window: no title, status bar in the primary colour. */
    public void prepareActivity() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the status bar's colour changes here; unlike initWindow, the bar stays visible.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    /** Called with the user's answer to the storage request; screens that save override it. */
    public void onSaveRequested(boolean granted, String path) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionHelper.REQUEST_STORAGE) {
            // Only the first result counts. An empty array, which the platform delivers when the
            // request is cancelled, becomes false. The path argument is always null on this route.
            onSaveRequested(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, null);
        }
    }
}
