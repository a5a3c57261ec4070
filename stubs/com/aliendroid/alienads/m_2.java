/*
 * Both methods ignore every argument and add nothing to layout.
 */
package com.aliendroid.alienads;

import android.app.Activity;
import android.widget.RelativeLayout;

/** Stand-in for the ad SDK's native ads (the SDK is not served by a registry): shows nothing. */
public class m_2 {

    public static void a(Activity activity, RelativeLayout layout, String backupNetwork, String id, String backupId,
                         String keyword1, String keyword2, String keyword3, String keyword4, String keyword5) {
    }

    public static void b(Activity activity, RelativeLayout layout, String backupNetwork, String id, String backupId) {
    }
}
