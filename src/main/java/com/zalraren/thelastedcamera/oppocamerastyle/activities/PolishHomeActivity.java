/*
 * Runs the app's home screen, where three tiles lead to single-photo editing, collage picking and
 * camera capture, each only after a Dexter permission request. On creation it asks the Play in-app
 * update service for a flexible update. An install listener, registered before the query and
 * unregistered in onDestroy, shows a restart snackbar once a download finishes. onActivityResult
 * takes a camera capture (request 1) and opens PolishEditorActivity with the picker's selected
 * photos, and it reports the update flow's result (request 17326). Ad calls in onCreate and on two
 * of the tiles are chosen by the string in AdConfig.selectMainAds, which is read at the moment
 * each switch runs.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import base.BaseActivity;

import com.google.android.play.core.install.InstallStateUpdatedListener;

import com.aliendroid.alienads.c_2;
import com.aliendroid.alienads.e_2;
import com.aliendroid.alienads.k_2;
import com.aliendroid.alienads.l_2;
import com.aliendroid.alienads.m_2;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zalraren.thelastedcamera.oppocamerastyle.R;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import photo.PhotoPicker;

import picker.ImagePicker;

import utils.PermissionUtils;

import ui.styles.AdConfig;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import java.io.IOException;
import java.util.List;

public class PolishHomeActivity extends BaseActivity {

    /**
     * Built in the constructor and shared by all three tiles, so onHomeItemClick has to tell them
     * apart by view id.
     */
    View.OnClickListener clickListener;
    /**
     * Static, and set to the application context in onCreate, so it stays null until the first
     * home screen has been created.
     */
    public static Context appContext;
    /**
     * Created in onCreate and used by openPhotoPicker to build the capture intent.
     * onActivityResult recreates it if it is null, because the selected photos are read from it
     * there.
     */
    private PhotoPicker photoPicker;
    private ImageView settingsButton;

    //update
    AppUpdateManager appUpdateManager;
    /**
     * Registered in checkForAppUpdate and unregistered in onDestroy, so download events reach it
     * only while this activity is alive.
     */
    InstallStateUpdatedListener installStateListener;
    /**
     * Holds the first status query started in checkForAppUpdate. checkUpdateDownloaded makes its
     * own query rather than reusing this one.
     */
    Task<AppUpdateInfo> appUpdateInfoTask;

    /**
     * Both listeners are built here, before onCreate runs, so they already exist when onCreate
     * wires the tiles and registers the install listener.
     */
    public PolishHomeActivity() {
        clickListener = view -> onHomeItemClick(view);

        //update
        this.installStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(final InstallState installState) {
                // The update is staged and waits for the user to restart from the snackbar.
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    Log.d("InstallDownloded", "InstallStatus sucsses");
                    showUpdateReadySnackbar();
                }
            }
        };
    }

    /**
     * The listener is registered before the status query, so a download started from the query's
     * callback still reports DOWNLOADED. An update flow starts only when one is available and the
     * flexible type is allowed. Any other availability only logs.
     */
    private void checkForAppUpdate() {
        this.appUpdateManager = AppUpdateManagerFactory.create(this);
        this.appUpdateManager.registerListener(this.installStateListener);
        this.appUpdateInfoTask = this.appUpdateManager.getAppUpdateInfo();
        this.appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @SuppressLint({"WrongConstant"})
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                Log.d("appUpdateInfo :", "packageName :" + appUpdateInfo.packageName() + ", availableVersionCode :" + appUpdateInfo.availableVersionCode() + ", updateAvailability :" + appUpdateInfo.updateAvailability() + ", installStatus :" + appUpdateInfo.installStatus());
                // An update already in progress only brings up the restart prompt.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    PolishHomeActivity.this.startUpdateFlow(appUpdateInfo);
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    Log.d("Update", "3");
                    PolishHomeActivity.this.showUpdateReadySnackbar();
                } else {
                    Log.d("NoUpdateAvailable", "update is not there ");
                }
            }
        });
    }

    /**
     * Gets storage permission and then opens GridPickerActivity for a collage. The picker receives
     * limits of at most 9 and at least 2 images, and it is started with request code 1001.
     */
    private void requestPermissionsForGridPicker() {
        String[] permissions;

        // From API 29 only read access is requested. For example, on API 28 both read and write
        // must be granted before the picker opens.
        if (Build.VERSION.SDK_INT >= 29) {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }

        Dexter.withContext(this)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {


                        // The two checks are independent. A plain denial is neither all-granted
                        // nor permanent, so nothing happens and the user can tap the tile again.
                        if (report.areAllPermissionsGranted()) {
                            Intent intent = new Intent(PolishHomeActivity.this, GridPickerActivity.class);
                            intent.putExtra("KEY_LIMIT_MAX_IMAGE", 9);
                            intent.putExtra("KEY_LIMIT_MIN_IMAGE", 2);
                            PolishHomeActivity.this.startActivityForResult(intent, 1001);
                        }

                        // Once a permission is permanently denied the system dialog no longer
                        // appears, so the user is sent to a settings dialog instead.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            PermissionUtils.showSettingsDialog(PolishHomeActivity.this);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing without showing any rationale lets the system permission
                        // dialog appear again right away.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(error -> showCollagePermissionError(error))
                .onSameThread()
                .check();
    }

    /**
     * Requests the same storage permissions as the collage path. When every one is granted, it
     * opens the image picker for exactly one photo, with no camera tile and no preview.
     */
    private void requestPermissionsForPhotoEditor() {
        String[] permissions;

        if (Build.VERSION.SDK_INT >= 29) {
            permissions = new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
            permissions = new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }

        Dexter.withContext(this)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {
                            ImagePicker.builder()
                                    .setPhotoCount(1)
                                    .setShowCamera(false)
                                    .setPreviewEnabled(false)
                                    .start(PolishHomeActivity.this);
                        }

                        if (report.isAnyPermissionPermanentlyDenied()) {
                            PermissionUtils.showSettingsDialog(PolishHomeActivity.this);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(error -> showPhotoPermissionError(error))
                .onSameThread()
                .check();
    }

    /**
     * The permission request runs asynchronously. The interstitial call that follows therefore
     * runs at once, without waiting for the user's answer.
     */
    private void onHomeItemClick(View view) {
        switch (view.getId()) {

            case R.id.relative_layout_edit_photo:
                requestPermissionsForPhotoEditor();
                // A selectMainAds value that matches none of the six cases makes no ad call. A
                // null value would throw NullPointerException, because a switch on a String
                // dereferences it.
                switch (AdConfig.selectMainAds) {
                    case "ADMOB":
                        l_2.g(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial, AdConfig.backupAdsInterstitial,
                                0, AdConfig.highPayingKeyword1, AdConfig.highPayingKeyword2,
                                AdConfig.highPayingKeyword3, AdConfig.highPayingKeyword4, AdConfig.highPayingKeyword5);
                        break;

                    case "MOPUB":
                        l_2.k(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial,
                                AdConfig.backupAdsInterstitial, 0);
                        break;

                    case "IRON":
                        l_2.j(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial,
                                AdConfig.backupAdsInterstitial, 0);
                        break;

                    case "APPLOVIN-D":
                        l_2.h(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial,
                                AdConfig.backupAdsInterstitial, 0);
                        break;

                    case "APPLOVIN-M":
                        l_2.i(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial,
                                AdConfig.backupAdsInterstitial, 0);
                        break;

                    case "STARTAPP":
                        l_2.l(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial,
                                AdConfig.backupAdsInterstitial, 0);
                        break;
                }
                break;
            // Same ad dispatch as the photo tile, but it follows the collage permission request.
            case R.id.relative_layout_edit_collage:
                requestPermissionsForGridPicker();
                switch (AdConfig.selectMainAds) {
                    case "ADMOB":
                        l_2.g(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial, AdConfig.backupAdsInterstitial,
                                0, AdConfig.highPayingKeyword1, AdConfig.highPayingKeyword2,
                                AdConfig.highPayingKeyword3, AdConfig.highPayingKeyword4, AdConfig.highPayingKeyword5);
                        break;

                    case "MOPUB":
                        l_2.k(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial,
                                AdConfig.backupAdsInterstitial, 0);
                        break;

                    case "IRON":
                        l_2.j(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial,
                                AdConfig.backupAdsInterstitial, 0);
                        break;

                    case "APPLOVIN-D":
                        l_2.h(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial,
                                AdConfig.backupAdsInterstitial, 0);
                        break;

                    case "APPLOVIN-M":
                        l_2.i(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial,
                                AdConfig.backupAdsInterstitial, 0);
                        break;

                    case "STARTAPP":
                        l_2.l(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial,
                                AdConfig.backupAdsInterstitial, 0);
                        break;
                }
                break;


            // The camera tile always needs CAMERA. Below API 29 it also needs storage read and
            // write, so on API 28 three grants are required before openPhotoPicker runs.
            case R.id.relative_layout_edit_camera:

                String[] permissions;

                if (Build.VERSION.SDK_INT >= 29) {
                    permissions = new String[]{
                            Manifest.permission.CAMERA
                    };
                } else {
                    permissions = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                }
                Dexter.withContext(this)
                        .withPermissions(permissions)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    openPhotoPicker();
                                }
                                // As on the other tiles, a permanent denial leads to the settings
                                // dialog, and a plain denial leads nowhere.
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    PermissionUtils.showSettingsDialog(PolishHomeActivity.this);
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).withErrorListener(error -> showCameraPermissionError(error))
                        .onSameThread()
                        .check();
                break;

        }
    }

    /**
     * Bound to the settings icon in onCreate.
     */
    private void openSettings(View v) {
        startActivity(new Intent(this, PolishSettingsActivity.class));

    }

    /**
     * Displays the SnackBar notification to complete the update
     */
    private void showUpdateReadySnackbar() {
        // The prompt stays until acted on. R.id.mainActivity must exist in the current layout.
        // RESTART calls completeUpdate to install the staged update.
        Snackbar.make(findViewById(R.id.mainActivity), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE).setAction("RESTART", new View.OnClickListener() {
            public void onClick(View v) {
                PolishHomeActivity.this.appUpdateManager.completeUpdate();
            }
        }).setActionTextColor(PolishHomeActivity.this.getResources().getColor(R.color.colorPrimary)).show();
    }

    /**
     * Request code 17326 is the one onActivityResult checks for update results. Right after the
     * flow starts, a second status query shows the restart prompt if the update is already
     * downloaded; otherwise the install listener shows it later. If the flow cannot be launched,
     * the exception is only printed and no prompt appears.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            this.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 17326);
            this.checkUpdateDownloaded();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 routes the capture result to case 1 of onActivityResult. If creating the
     * intent throws IOException, or no activity can handle it, the stack trace is printed and
     * nothing is shown to the user.
     */
    public void openPhotoPicker() {
        try {
            startActivityForResult(photoPicker.createCaptureIntent(), 1);
        } catch (IOException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results skip the switch, so a cancelled capture opens no editor.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 1:
                    // The photos are read from photoPicker below, so it must exist even if it is
                    // null at this point.
                    if (photoPicker == null) {
                        photoPicker = new PhotoPicker(this);
                    }
                    // Posting defers the clear until after this method returns, so
                    // getSelectedPhotos below is read before the picker is cleared.
                    new Handler(Looper.getMainLooper()).post(this::clearSelectedPhotos);
                    Intent intent = new Intent(getApplicationContext(), PolishEditorActivity.class);
                    intent.putExtra("SELECTED_PHOTOS", photoPicker.getSelectedPhotos());
                    startActivity(intent);
                    break;
            }
        }

        // This block runs for every resultCode, in addition to the switch above.
        if (requestCode == 17326) {
            // Only these three result codes show a toast and log. Any other code passes silently.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Toast.makeText(this, "RESULT_OK" + resultCode, Toast.LENGTH_LONG).show();
                    Log.d("RESULT_OK  :", "" + resultCode);
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(this, "RESULT_CANCELED" + resultCode, Toast.LENGTH_LONG).show();
                    Log.d("RESULT_CANCELED  :", "" + resultCode);
                    break;
                case ActivityResult.RESULT_IN_APP_UPDATE_FAILED:
                    Toast.makeText(this, "RESULT_IN_APP_UPDATE_FAILED" + resultCode, Toast.LENGTH_LONG).show();
                    Log.d("RESULT_IN_APP_FAILED:", "" + resultCode);
                    break;
            }
            // The update flow's result may come without an intent or a URI.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Uri mImageUri = data.getData();

                // Masking keeps only the read and write grant bits from the result's flags. For
                // example, flags READ (0x1) | PERSISTABLE (0x40) & (0x1 | 0x2) gives 0x1, so only
                // read access is persisted.
                int takeFlags = data.getFlags();
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Log.i("TAG", "takePersistableUriPermission: " + mImageUri);
                getContentResolver().takePersistableUriPermission(mImageUri, takeFlags);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        checkForAppUpdate();

        prepareActivity();
        setContentView(R.layout.activity_polish_home);


        appContext = getApplicationContext();

        // All three tiles share one listener, and onHomeItemClick dispatches by id.
        findViewById(R.id.relative_layout_edit_photo).setOnClickListener(clickListener);
        findViewById(R.id.relative_layout_edit_collage).setOnClickListener(clickListener);
        findViewById(R.id.relative_layout_edit_camera).setOnClickListener(clickListener);

        // Must exist before the camera tile is tapped, since openPhotoPicker calls it without a
        // null check.
        photoPicker = new PhotoPicker(this);
        settingsButton = findViewById(R.id.imageViewSettings);
        settingsButton.setOnClickListener(view -> openSettings(view));

        FrameLayout containerLayout = findViewById(R.id.ad_container);
        // The banner or native calls in the second switch below place their ads into this layout.
        RelativeLayout adLayout = findViewById(R.id.layAdsbanner);

        // Three ad steps run in order, each keyed on AdConfig.selectMainAds: this call, a switch
        // passing the initializeSdk values, then a switch pairing a banner or native call on
        // adLayout with an interstitial call.
        c_2.f(this,
                AdConfig.selectMainAds, AdConfig.adsSetupValue);

        // Three cases pass only initializeSdkBackupAds. The other three also pass initializeSdk.
        // An unmatched value skips this step.
        switch (AdConfig.selectMainAds) {
            case "ADMOB":
                k_2.f(this, AdConfig.selectBackupAds, AdConfig.initializeSdkBackupAds);
                break;

            case "MOPUB":
                k_2.j(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.initializeSdk, AdConfig.initializeSdkBackupAds);
                break;

            case "IRON":
                k_2.i(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.initializeSdk, AdConfig.initializeSdkBackupAds);
                break;

            case "APPLOVIN-D":
                k_2.g(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.initializeSdkBackupAds);
                break;

            case "APPLOVIN-M":
                k_2.h(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.initializeSdkBackupAds);
                break;

            case "STARTAPP":
                k_2.k(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.initializeSdk, AdConfig.initializeSdkBackupAds);
                break;
            default:
                break;
        }

        // Two cases pass the natives ids through m_2, and the other four pass the banner ids
        // through e_2. Only the first case also passes the five keywords, to both of its calls.
        switch (AdConfig.selectMainAds) {
            case "ADMOB":
                m_2.a(PolishHomeActivity.this, adLayout, AdConfig.selectBackupAds,
                        AdConfig.mainAdsNatives, AdConfig.backupAdsNatives,
                        AdConfig.highPayingKeyword1, AdConfig.highPayingKeyword2,
                        AdConfig.highPayingKeyword3, AdConfig.highPayingKeyword4, AdConfig.highPayingKeyword5
                );
                l_2.a(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial, AdConfig.backupAdsInterstitial,
                        AdConfig.highPayingKeyword1, AdConfig.highPayingKeyword2,
                        AdConfig.highPayingKeyword3, AdConfig.highPayingKeyword4, AdConfig.highPayingKeyword5);
                break;

            case "MOPUB":
                e_2.e(PolishHomeActivity.this, adLayout, AdConfig.selectBackupAds,
                        AdConfig.mainAdsBanner, AdConfig.backupAdsBanner);
                l_2.e(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial, AdConfig.backupAdsInterstitial);
                break;

            case "IRON":
                e_2.d(PolishHomeActivity.this, adLayout, AdConfig.selectBackupAds,
                        AdConfig.mainAdsBanner, AdConfig.backupAdsBanner);
                l_2.d(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial, AdConfig.backupAdsInterstitial);
                break;

            case "APPLOVIN-D":
                e_2.b(PolishHomeActivity.this, adLayout, AdConfig.selectBackupAds,
                        AdConfig.mainAdsBanner, AdConfig.backupAdsBanner);
                l_2.b(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial, AdConfig.backupAdsInterstitial);
                break;

            case "APPLOVIN-M":
                m_2.b(PolishHomeActivity.this, adLayout, AdConfig.selectBackupAds,
                        AdConfig.mainAdsNatives, AdConfig.backupAdsNatives);
                l_2.c(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial, AdConfig.backupAdsInterstitial);
                break;

            case "STARTAPP":
                e_2.f(PolishHomeActivity.this, adLayout, AdConfig.selectBackupAds,
                        AdConfig.mainAdsBanner, AdConfig.backupAdsBanner);
                l_2.f(PolishHomeActivity.this, AdConfig.selectBackupAds, AdConfig.mainAdsInterstitial, AdConfig.backupAdsInterstitial);
                break;
            default:
                break;
        }
    }


    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Each of the three error handlers shows the same short toast and ignores the DexterError it
     * receives.
     */
    private void showCollagePermissionError(DexterError dexterError) {
        Toast.makeText(this, "Error occurred! ", Toast.LENGTH_SHORT).show();
    }

    private void showPhotoPermissionError(DexterError dexterError) {
        Toast.makeText(this, "Error occurred! ", Toast.LENGTH_SHORT).show();
    }

    private void showCameraPermissionError(DexterError dexterError) {
        Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs from the post in onActivityResult, after the selected photos have been put into the
     * editor intent.
     */
    private void clearSelectedPhotos() {
        photoPicker.clearSelectedPhotos();
    }

    /**
     * Queries the status again. Only an already downloaded update shows the restart prompt.
     */
    private void checkUpdateDownloaded() {
        this.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Other statuses do nothing here. A download that finishes later is caught by the
                // install listener instead.
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    PolishHomeActivity.this.showUpdateReadySnackbar();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes the home screen directly with finish.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // appUpdateManager is assigned in checkForAppUpdate during onCreate, so it is set here
        // once onCreate has run.
        this.appUpdateManager.unregisterListener(this.installStateListener);
    }
}
