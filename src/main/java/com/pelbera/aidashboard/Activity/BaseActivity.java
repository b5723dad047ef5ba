package com.pelbera.aidashboard.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set to 1 by a screen just before it sends the user somewhere on purpose (another screen,
     * a system settings page, a permission prompt).
     */
    public int isHomeApp;

    /**
     * Asks for the runtime permissions a screen needs; screens that need some override it.
     */
    public void requestpermission() {
    }
}
