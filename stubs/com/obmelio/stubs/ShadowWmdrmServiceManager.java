/*
 * Unlike Robolectric's ShadowServiceManager, "wmdrm" is answered from one static field set by
 * setService, null until set, and reset clears it.
 */
package com.obmelio.stubs;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stand-in for the device's service registry under Robolectric, turned on with
 * @Config(shadows = ShadowWmdrmServiceManager.class): android.os.ServiceManager answers "wmdrm"
 * with the stand-in that a test installed, or null, and every other name as Robolectric does.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowWmdrmServiceManager extends ShadowServiceManager {
	public static final String NAME = "wmdrm";

	private static IBinder sService;

	public static synchronized void setService(IBinder service) {
		sService = service;
	}

	@Implementation
	protected static synchronized IBinder getService(String name) {
		return NAME.equals(name) ? sService : ShadowServiceManager.getService(name);
	}

	@Implementation
	protected static synchronized IBinder checkService(String name) {
		return NAME.equals(name) ? sService : ShadowServiceManager.checkService(name);
	}

	@Resetter
	public static synchronized void reset() {
		sService = null;
		ShadowServiceManager.reset();
	}
}
