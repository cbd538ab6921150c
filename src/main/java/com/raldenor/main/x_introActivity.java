/*
 * Intro screen. raldenorActivity starts it for result 1001 and closes it with finishActivity(1001)
 * once its start-up is done.
 */
package com.raldenor.main;

import android.app.Activity;
import android.os.Bundle;

public class x_introActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
	}
}
