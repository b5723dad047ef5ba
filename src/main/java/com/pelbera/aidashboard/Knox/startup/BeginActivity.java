/*
 * Immediately starts StartupActivity and finishes itself, so it leaves no screen of its own on the
 * back stack.
 */
package com.pelbera.aidashboard.Knox.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BeginActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent installIntent = new Intent(getApplicationContext(), StartupActivity.class);
		startActivity(installIntent);
		finish();
	}
}
