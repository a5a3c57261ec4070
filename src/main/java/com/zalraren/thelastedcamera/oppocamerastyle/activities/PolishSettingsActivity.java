/*
 * Shows the app's name together with the version name installed on the device, read from the
 * package manager, and closes when back is tapped.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

/** Settings screen: the app's version, and back. */
public class PolishSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polish_settings);
        findViewById(R.id.text_view_back).setOnClickListener(view -> finish());
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        ((TextView) findViewById(R.id.text_view_version)).setText(getString(R.string.app_name) + " version " + version);
    }
}
