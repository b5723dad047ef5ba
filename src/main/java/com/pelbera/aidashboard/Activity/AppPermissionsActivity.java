package com.pelbera.aidashboard.Activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelbera.aidashboard.Fragment.AppPermissionMain;
import com.pelbera.aidashboard.R;

/**
 * Hosts the permission list (AppPermissionMain) until the required permissions are given.
 */
public class AppPermissionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_permissions);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment, new AppPermissionMain())
                    .commit();
        }
    }

    /**
     * The fragment asks for the runtime permissions through this activity, so their result is
     * handed on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        if (fragment instanceof AppPermissionMain) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
