/*
 * Every method here has an empty body and returns at once.
 */
package com.aliendroid.alienads;

import android.app.Activity;

/** Stand-in for the ad SDK's initialisation, one method per network (the SDK is not served by a registry): does nothing. */
public class k_2 {

    public static void f(Activity activity, String backupNetwork, String backupSdkId) {
    }

    public static void g(Activity activity, String backupNetwork, String backupSdkId) {
    }

    public static void h(Activity activity, String backupNetwork, String backupSdkId) {
    }

    public static void i(Activity activity, String backupNetwork, String sdkId, String backupSdkId) {
    }

    public static void j(Activity activity, String backupNetwork, String sdkId, String backupSdkId) {
    }

    public static void k(Activity activity, String backupNetwork, String sdkId, String backupSdkId) {
    }
}
