/*
 * Activity base that, in onCreate, builds a Utilities helper, updates the version database, then
 * loads AppSettings.
 */
package com.torsara.common;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	
	protected Utilities utilities;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		utilities = new Utilities(this);
		utilities.updateVersionDatabase();
		AppSettings.loadProperties(this);
	}
}
