// Stand-ins for the device's system services that LFS calls, the activity manager and the
// package manager, each logging what it is asked; a Robolectric shadow of ActivityManagerNative.
package com.lenovo.powercenter;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageManager;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class DeviceServices {
	private static final String TAG = "DeviceServices";

	@Implementation
	protected static IActivityManager getDefault() {
		return new IActivityManager.Default() {
			@Override
			public void forceStopPackage(String pkg, int userId) {
				// Only logs; the device's activity manager stops the package.
				Log.d(TAG, "forceStopPackage " + pkg + " user " + userId);
			}
		};
	}

	/** Registers the package manager under "package", as the device does at boot. */
	public static void register() {
		ShadowServiceManager.addBinderService("package", IPackageManager.class,
				new IPackageManager.Default() {
					@Override
					public void deleteApplicationCacheFiles(String pkg,
							IPackageDataObserver observer) {
						Log.d(TAG, "deleteApplicationCacheFiles " + pkg);
					}
				});
	}
}
