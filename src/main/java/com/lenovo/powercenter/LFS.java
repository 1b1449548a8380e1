/*
 * Command-line entry point that performs one power-related system action chosen by its first
 * argument: force-stopping packages, deleting an app's cache files, releasing a wake lock, copying
 * the wake-lock section of `dumpsys power` into a file, or shutting down. main stores the
 * arguments in static fields, and run reads them from there, so run must be called after main.
 * Most actions log their failures instead of throwing them.
 */
package com.lenovo.powercenter;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.pm.IPackageManager;
import android.os.Build;
import android.os.Power;
import android.os.ServiceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class LFS {
	private static final String WLFILE = "wlfile";

	private static final String DUMPSYS_TYPE2_WAKELOCK_START = "Wake Locks: size";

	private static final String DUMPSYS_TYPE2_WAKELOCK_END = "Suspend Blockers: size";

	private static final String DUMPSYS_WAKELOCK_START = "mLocks.size";

	private static final String DUMPSYS_WAKELOCK_END = "mPokeLocks.size";

	private static final String TAG = "LFS";

	private final IPackageManager mPkgMgr;

	private static final String KEY_STOP_PKG = "-fs";
	private static final String KEY_CLEAR_DATA = "-cc";
	private static final String KEY_REMOVE_WAKELOCK = "-rmwl";
	private static final String KEY_DUMP_SYSTEM_WAKELOCK = "-dp";
	private static final String KEY_SHUTDOWN = "-sd";
	private static final String KEY_POWER_MANAGER_SERVICE = "PowerManagerService";
	/**
	 * Written by main and read by run; an instance does not hold its own copy.
	 */
	private static int argCount;
	private static String[] args;

	public LFS() {
		mPkgMgr = IPackageManager.Stub.asInterface(ServiceManager
				.getService("package"));
	}

	public static void main(String[] args) {
		try {
			argCount = args.length;
			LFS.args = args;
			new LFS().run();
		} catch (IllegalArgumentException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void run() {
		Log.d(TAG, "LFS run");
		// Two arguments are required even when the action ignores the second one, so "-sd" on its
		// own does nothing.
		if (argCount < 2) {
			Log.e(TAG, "Args is less than 2 mArgs[0] ="
					+ (argCount > 0 ? args[0] : null));
		} else {
			String cmd = args[0];
			String pkg = args[1];

			// Commands match case-insensitively; an unknown command does nothing and logs nothing.
			if (KEY_STOP_PKG.equalsIgnoreCase(cmd)) {
				forceStop(pkg);
			} else if (KEY_CLEAR_DATA.equalsIgnoreCase(cmd)) {
				clearCachedUserData(pkg);
			} else if (KEY_REMOVE_WAKELOCK.equalsIgnoreCase(cmd)) {
				removeWakeLock();
			} else if (KEY_DUMP_SYSTEM_WAKELOCK.equalsIgnoreCase(cmd)) {
				dumpWakeLock(pkg);
			} else if (KEY_SHUTDOWN.equalsIgnoreCase(cmd)) {
				shutDown();
			}
		}
	}

	private void clearCachedUserData(String pkg) {
		try {
			mPkgMgr.deleteApplicationCacheFiles(pkg, null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 将系统的wake lock信息写到指定目录下的文件中 数据来源于dumpsys power
	 * 
	 * @param dir 输出文件所在的目录
	 */
	private void dumpWakeLock(String dir) {

		FileWriter fWriter = null;
		try {
			// The second argument is used as the directory, and any earlier wlfile there is
			// replaced.
			File wlFile = new File(dir + "/" + WLFILE);
			if (wlFile.exists()) {
				wlFile.delete();
			}
			wlFile.createNewFile();

			Runtime.getRuntime().exec(
					new String[] { "chmod", "777", wlFile.getAbsolutePath() });
			Process process = Runtime.getRuntime().exec("dumpsys power");

			fWriter = new FileWriter(wlFile);
			BufferedReader bfReader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line = null;
			boolean isAppended = false;

			// Lines are copied only between a start header and the next end header. Neither header
			// is written: the end line clears the flag before the write check, and the start line
			// sets the flag only after it. Blank lines are skipped.
			while ((line = bfReader.readLine()) != null) {
				/**
				 * 遇到下一段的开头时停止写入
				 */
				if (line.startsWith(DUMPSYS_WAKELOCK_END)
						|| line.startsWith(DUMPSYS_TYPE2_WAKELOCK_END)) {
					isAppended = false;
				}

				if (isAppended && !"".equals(line)) {
					line = line + "\n";
					fWriter.write(line, 0, line.length());
					fWriter.flush();
				}

				// The newline added above does not affect this prefix test.
				if (line.startsWith(DUMPSYS_WAKELOCK_START)
						|| line.startsWith(DUMPSYS_TYPE2_WAKELOCK_START)) {
					isAppended = true;
					continue;
				}

			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (fWriter != null) {
				try {
					fWriter.close();
				} catch (IOException e) {

				}
			}
		}
	}

	private void forceStop(String pkg) {
		/**
		 * reflect the service
		 */
		Class<?> serviceClazz = IActivityManager.class;
		IActivityManager activityService = ActivityManagerNative.getDefault();
		try {
			// The argument may be a comma-separated list, e.g. "a.b,c.d" stops both packages. An
			// exception on one package skips the packages after it.
			String[] params = pkg.split(",");
			Method method = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				method = serviceClazz.getMethod(
						"forceStopPackage",
						new Class[] { String.class, int.class });
				/**
				 * invoke the service
				 */
				for (String element : params) {
					// On this path the second argument passed is the user id 0.
					method.invoke(activityService,
							new Object[] { element, 0 });
				}
				// Returning here keeps the single-argument lookup below from running on newer
				// releases.
				return;
			}
			
			method = serviceClazz.getMethod("forceStopPackage",
					new Class[] { String.class });
			for (String element : params) {
				method.invoke(activityService, new Object[] { element });
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void removeWakeLock() {
		/**
		 * 仅在android 4.2以下的版本执行
		 */
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				Power.releaseWakeLock(KEY_POWER_MANAGER_SERVICE);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

	}

	private void shutDown() {
		// Unlike the other actions, this has no catch here; main catches only
		// IllegalArgumentException.
		Power.shutdown();
	}

}
