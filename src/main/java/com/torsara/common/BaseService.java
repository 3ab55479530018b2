/*
 * Service base that, in onCreate, builds a Utilities helper, updates the version database and
 * loads AppSettings.
 */
package com.torsara.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseService extends Service {

	protected Utilities _utilities;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service can only be started.
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		_utilities = new Utilities(this);
		_utilities.updateVersionDatabase();
		AppSettings.loadProperties(this);
	}

}
