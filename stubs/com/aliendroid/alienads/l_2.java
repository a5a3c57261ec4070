/*
 * Every method here has an empty body, so nothing is loaded or shown, and the interval and keyword
 * arguments are ignored.
 */
package com.aliendroid.alienads;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's interstitials (the SDK is not served by a registry): a..f load one
 * per network, g..l show one; nothing is loaded or shown.
 */
public class l_2 {

    public static void a(Activity activity, String backupNetwork, String id, String backupId,
                         String keyword1, String keyword2, String keyword3, String keyword4, String keyword5) {
    }

    public static void b(Activity activity, String backupNetwork, String id, String backupId) {
    }

    public static void c(Activity activity, String backupNetwork, String id, String backupId) {
    }

    public static void d(Activity activity, String backupNetwork, String id, String backupId) {
    }

    public static void e(Activity activity, String backupNetwork, String id, String backupId) {
    }

    public static void f(Activity activity, String backupNetwork, String id, String backupId) {
    }

    public static void g(Activity activity, String backupNetwork, String id, String backupId, int interval,
                         String keyword1, String keyword2, String keyword3, String keyword4, String keyword5) {
    }

    public static void h(Activity activity, String backupNetwork, String id, String backupId, int interval) {
    }

    public static void i(Activity activity, String backupNetwork, String id, String backupId, int interval) {
    }

    public static void j(Activity activity, String backupNetwork, String id, String backupId, int interval) {
    }

    public static void k(Activity activity, String backupNetwork, String id, String backupId, int interval) {
    }

    public static void l(Activity activity, String backupNetwork, String id, String backupId, int interval) {
    }
}
