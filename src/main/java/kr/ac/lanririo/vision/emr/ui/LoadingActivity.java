package kr.ac.lanririo.vision.emr.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.MainActivity;
import kr.ac.lanririo.vision.emr.MainApp;
import kr.ac.lanririo.vision.emr.PermissionActivity;
import kr.ac.lanririo.vision.emr.StartActivity;
import kr.ac.lanririo.vision.emr.model.Admin;
import kr.ac.lanririo.vision.emr.preferences.PreferenceStore;
import kr.ac.lanririo.vision.emr.presenter.BasePresenter;
import kr.ac.lanririo.vision.emr.urivet.R;

/**
 * Launcher: a first run on API 23 and up goes to the permission request; after that the start
 * screen while no guardian is registered, else the main screen.
 */
public class LoadingActivity extends AppCompatActivity implements BasePresenter.AdminCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // "request_permissions" stays true until PermissionActivity has asked once.
        PreferenceStore preferences = new PreferenceStore(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && preferences.getBoolean("request_permissions", true)) {
            startActivity(new Intent(this, PermissionActivity.class));
            finish();
            return;
        }

        // Count the registered guardians
        BasePresenter manager = MainApp.instance.getManager();
        manager.setAdminCallback(this);
        manager.countAdmins();
    }

    @Override
    public void onCountLoaded(int count) {
        Intent intent;
        if (count == 0) {
            intent = new Intent(this, StartActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onError(int code, String message) {
        Log.d("LoadingActivity", String.valueOf(message));
        finish();
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onAdminsLoaded(ArrayList<Admin> admins) {
    }

    @Override
    public void onAdminLoaded(Admin admin) {
    }
}
