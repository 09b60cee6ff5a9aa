/*
 * Asks for nine permissions at once: camera, storage, network, vibration, phone and location.
 * Whatever the user answers, it then records that the request has been made and moves on to the
 * loading screen.
 */
package kr.ac.lanririo.vision.emr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kr.ac.lanririo.vision.emr.preferences.PreferenceStore;
import kr.ac.lanririo.vision.emr.ui.LoadingActivity;

public class PermissionActivity extends Activity {
    private PreferenceStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new PreferenceStore(this);

        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.VIBRATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        // Request permissions
        requestPermissions(PERMISSIONS, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs for every outcome, whether granted or denied; the grant results are not read, only
        // the flag is set to false.
        prefs.putBoolean("request_permissions", false);

        Intent intent = new Intent(PermissionActivity.this, LoadingActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, a LoadingActivity already in the task is reused and the
        // screens above it are removed, instead of a new copy being stacked; finish then closes
        // this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
