package com.pelbera.aidashboard.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.R;

/**
 * Lets the user choose Login or Register. Login and Register route on by themselves once they
 * succeed; Back from them returns here. Opened from the settings, the extra Consts.is_redirect is
 * true and skipping goes back there; on the first run (no extra) skipping routes on as after a
 * login: Knox activation, the permission screen, or the app's main screen.
 */
public class LoginOrSignUpActivity extends BaseActivity {

    private Context context;
    private boolean isRedirect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_sign_up);
        context = this;

        if (getIntent() != null && getIntent().getExtras() != null) {
            isRedirect = getIntent().getExtras().getBoolean(Consts.is_redirect);
        }

        Button btnLogin = findViewById(R.id.btn_login);
        Button btnRegister = findViewById(R.id.btn_register);
        TextView tvSkipLogin = findViewById(R.id.tv_skip_login);

        btnLogin.setOnClickListener(v -> {
            isHomeApp = 1;
            startActivity(new Intent(context, Login.class));
        });

        btnRegister.setOnClickListener(v -> {
            isHomeApp = 1;
            startActivity(new Intent(context, Register.class));
        });

        tvSkipLogin.setOnClickListener(v -> {
            isHomeApp = 1;
            if (isRedirect) {
                finish();
            } else if (CustomDashboardApplication.isDeviceSamsungAndSupportActivation() && !CustomDashboardApplication.isDeviceSamsungActivated()) {
                startActivity(new Intent(context, ActivateAdminActivity.class));
                finish();
            } else if (!CustomDashboardApplication.isDeviceSamsungActivated() && !CustomDashboardApplication.checkAllPermissions(context)) {
                Intent intent = new Intent(context, AppPermissionsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                CustomDashboardApplication.setInt(context, "is_first_install", 1);
                CustomDashboardApplication.redirectOnActivity(context, true);
            }
        });
    }
}
