/*
 * f has an empty body and returns at once.
 */
package com.aliendroid.alienads;

import android.app.Activity;

/** Stand-in for the ad SDK's consent/setup call (the SDK is not served by a registry): does nothing. */
public class c_2 {

    public static void f(Activity activity, String network, String setupValue) {
    }
}
