/*
 * Shows a fullscreen splash and, when AdConfig.useOnlineConfig is "1" and a network is up, first
 * loads the ad settings from AdConfig.configUrl into AdConfig's static fields. Every path then
 * reaches showOpenAd, whose callback starts a two-second timer. When the timer finishes, the logo
 * and title animate, and two seconds later PolishHomeActivity opens and the splash finishes.
 * onDestroy cancels the timer and any pending post, which stops this path to the home screen.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.aliendroid.alienads.AlienOpenAds;
import com.zalraren.thelastedcamera.oppocamerastyle.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.styles.AdConfig;

public class PolishSplashActivity extends AppCompatActivity {

    private CountDownTimer countDownTimer;
    /**
     * Bound to the main looper and used only for the delayed jump home, so
     * removeCallbacksAndMessages(null) in onDestroy can drop that jump.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns true only when an active network exists and is both connected and available. With no
     * active network, getActiveNetworkInfo gives null and the result is false.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    private void fetchAdConfig() {

        // The response must be a JSON object with an "Ads" array. A missing array, or a body that
        // is not JSON, throws JSONException into the catch below.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                AdConfig.configUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Ads");
                            // Every element overwrites the same AdConfig fields, so the last one
                            // wins, and showOpenAd runs once per element. getString throws on a
                            // missing key, which ends the loop: fields set before it keep the new
                            // values, the rest keep their old ones, and the catch shows the open ad.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject adsObject = jsonArray.getJSONObject(i);
                                // Keys are matched exactly as spelled, so a key renamed on the
                                // server side throws and ends the loop.
                                AdConfig.statusApp = adsObject.getString("status_app");
                                AdConfig.linkRedirect = adsObject.getString("link_redirect");
                                AdConfig.selectMainAds = adsObject.getString("select_main_ads");
                                AdConfig.selectBackupAds = adsObject.getString("select_backup_ads");
                                AdConfig.mainAdsBanner = adsObject.getString("main_ads_banner");
                                AdConfig.mainAdsInterstitial = adsObject.getString("main_ads_intertitial");
                                AdConfig.backupAdsBanner = adsObject.getString("backup_ads_banner");
                                AdConfig.mainAdsNatives = adsObject.getString("main_ads_natives");
                                AdConfig.backupAdsNatives = adsObject.getString("backup_ads_natives");
                                AdConfig.openAdsAdmob = adsObject.getString("open_ads_admob");
                                AdConfig.backupAdsInterstitial = adsObject.getString("backup_ads_intertitial");
                                AdConfig.initializeSdk = adsObject.getString("initialize_sdk");
                                AdConfig.initializeSdkBackupAds = adsObject.getString("initialize_sdk_backup_ads");
                                AdConfig.highPayingKeyword1 = adsObject.getString("high_paying_keyword_1");
                                AdConfig.highPayingKeyword2 = adsObject.getString("high_paying_keyword_2");
                                AdConfig.highPayingKeyword3 = adsObject.getString("high_paying_keyword_3");
                                AdConfig.highPayingKeyword4 = adsObject.getString("high_paying_keyword_4");
                                AdConfig.highPayingKeyword5 = adsObject.getString("high_paying_keyword_5");

                                showOpenAd();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // As on a network error, the open ad runs with what AdConfig holds.
                            showOpenAd();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showOpenAd();
                Toast.makeText(PolishSplashActivity.this, "Error" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        });


        // Each fetch builds a fresh Volley request queue and sends its one request through it.
        Volley.newRequestQueue(PolishSplashActivity.this).add(stringRequest);
    }

    /**
     * Every path from onCreate and from the fetch ends here. Moving on to home relies on the b_2
     * callback's a() being invoked, since that is the only place startSplashTimer is called.
     */
    private void showOpenAd() {
        AlienOpenAds.d(AdConfig.openAdsAdmob, true);
        AlienOpenAds.a_2.h(PolishSplashActivity.this,
                new AlienOpenAds.b_2() {
                    @Override
                    public void a() {
                        startSplashTimer();
                    }
                });
    }

    public void startSplashTimer() {

        // Waits 2000 ms before onFinish, and the 1000 ms ticks do nothing. Including the 2000 ms
        // post below, home opens about 4 s after the callback fires.
        countDownTimer = new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Animation fadeIn1 = AnimationUtils.loadAnimation(PolishSplashActivity.this, R.anim.enter_from_bottom);
                Animation fadeIn2 = AnimationUtils.loadAnimation(PolishSplashActivity.this, R.anim.enter_from_bottom_delay);
                findViewById(R.id.imageViewLogo).startAnimation(fadeIn1);
                findViewById(R.id.textViewTitle).startAnimation(fadeIn2);

                // navigateToHome is the timer's own private method, but the delay uses the
                // activity's handler so that onDestroy can remove it.
                handler.postDelayed(this::navigateToHome, 2000);
            }

            private void navigateToHome() {
                openHome();
            }
        };
        countDownTimer.start();
    }

    public void openHome() {

        startActivity(new Intent(this, PolishHomeActivity.class));
        // Finishing takes the splash off the back stack, so leaving home does not return to it.
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_polish_splash);

        // With online config on, the open ad, and so the home screen, follow from the fetch.
        // Without a network no fetch starts and the open ad runs with what AdConfig holds.
        if (AdConfig.useOnlineConfig.equals("1")) {
            if (isNetworkAvailable()) {
                fetchAdConfig();
            } else {
                showOpenAd();
            }
        } else {
            showOpenAd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the splash early stops the way to the home screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        Runtime.getRuntime().gc();
    }
}
