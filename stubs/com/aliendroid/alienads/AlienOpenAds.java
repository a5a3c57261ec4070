/*
 * h calls the callback's a at once; d does nothing.
 */
package com.aliendroid.alienads;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's app-open ad (the SDK is not served by a registry). It shows nothing:
 * the ad is "closed" at once, so the caller goes on.
 */
public class AlienOpenAds {

    public static void d(String openAdId, boolean enabled) {
    }

    public static class a_2 {
        /** Shows the open ad; here there is none, so the close callback runs at once. */
        public static void h(Activity activity, b_2 callback) {
            callback.a();
        }
    }

    /** Called when the open ad is closed. */
    public interface b_2 {
        void a();
    }
}
