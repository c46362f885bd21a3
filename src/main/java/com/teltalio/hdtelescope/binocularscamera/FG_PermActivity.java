/*
 * Requests the camera and storage permissions as soon as the screen opens, and again on each tap
 * of the allow button. Once every one of them is held, it opens MainActivity and closes itself;
 * otherwise it stays on screen.
 */
package com.teltalio.hdtelescope.binocularscamera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Asks for the permissions that the camera screen needs, then opens it. */
public class FG_PermActivity extends AppCompatActivity {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perm);
        askPermissions();
    }

    public void btnAllow_Click(View view) {
        askPermissions();
    }

    private void askPermissions() {
        // Request code 300; the result handler does not look at it.
        ActivityCompat.requestPermissions(this, PERMISSIONS, 300);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Rechecks each permission against the system rather than reading grantResults, so a
        // result with any one still missing returns here and leaves the screen open.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
