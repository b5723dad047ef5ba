package com.pelbera.aidashboard.Activity;

import android.os.Bundle;

import com.pelbera.aidashboard.R;

/**
 * An empty HOME activity. It is disabled in the manifest; the code enables it for a moment so that
 * Android sees a second home app and shows the home chooser. If it is ever picked, it closes at
 * once.
 */
public class FakeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake);
        finish();
    }
}
