/*
 * A launcher target with no UI of its own. If the accessibility service is connected and overlay
 * permission is granted, it flips the stored show-window flag, broadcasts a state-change action
 * and closes. Otherwise it forces the flag on, opens MainActivity (or CustomDashboardSettings in
 * parent mode) so setup can be finished, and closes.
 */
package com.pelbera.aidashboard.BlockApps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.pelbera.aidashboard.Activity.CustomDashboardSettings;
import com.pelbera.aidashboard.Activity.MainActivity;
import com.pelbera.aidashboard.Extra.SessionManager;

public class AppShortcutsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInstance is non-null only between the service's onServiceConnected and onUnbind.
        if (WatchingAccessibilityService.getInstance() != null && Settings.canDrawOverlays(this)) {
            SPHelper.setIsShowWindow(this,!SPHelper.isShowWindow(this));
            sendBroadcast(new Intent("com.pelbera.aidashboard.MainActivity.ACTION_STATE_CHANGED"));
            finish();
        } else {
            SPHelper.setIsShowWindow(AppShortcutsActivity.this,true);
            Intent intent;

            if (!SessionManager.getInstance(AppShortcutsActivity.this).getIsParentMode()) {
                intent = new Intent(AppShortcutsActivity.this, MainActivity.class);

            }else {
                Log.e("AppShortcutsActivity", "onClick: @30" );
                intent = new Intent(AppShortcutsActivity.this, CustomDashboardSettings.class);

            }
            startActivity(intent);
            finish();
        }
    }
}
