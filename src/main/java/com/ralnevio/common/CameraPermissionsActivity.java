package com.ralnevio.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Asks for the camera permission, then starts the activity class given in the "camActivityType"
 * extra with the "cameraID" extra, and closes. The camera screen is started whatever the answer:
 * it checks the permission itself and reports a refusal to the reader's completion.
 */
public class CameraPermissionsActivity extends Activity {

    private static final int CAMERA_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 23 the permission is granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCameraActivity();
        } else if (savedInstanceState == null) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQUEST) {
            startCameraActivity();
        }
    }

    private void startCameraActivity() {
        Intent intent = new Intent(this, (Class<?>) getIntent().getSerializableExtra("camActivityType"));
        // -1 when the caller gave no id, which the camera fragment takes as the back camera.
        intent.putExtra("cameraID", getIntent().getIntExtra("cameraID", -1));
        startActivity(intent);
        // Finished so that leaving the camera screen does not come back here.
        finish();
    }
}
