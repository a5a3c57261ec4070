/*
 * Decides whether a save may proceed, and asks for storage write access below Android 10 when it
 * is missing.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Write access to storage before a save; the answer reaches BaseActivity.onSaveRequested. */
public class PermissionHelper {

    public static final int REQUEST_STORAGE = 1001;

    /** True when saving may go on now; otherwise asks for the permission and returns false. */
    public static boolean checkPermission(Activity activity) {
        // From Android 10 (Q) on, no request is made and true is returned at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later in onRequestPermissionsResult, with REQUEST_STORAGE as its
        // code.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return false;
    }
}
