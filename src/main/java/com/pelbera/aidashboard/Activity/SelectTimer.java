/*
 * Shows the activity_select_timer layout on creation and adds no behavior of its own beyond
 * BaseActivity.
 */
package com.pelbera.aidashboard.Activity;

import android.os.Bundle;

import com.pelbera.aidashboard.R;

public class SelectTimer extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_timer);
    }
}
