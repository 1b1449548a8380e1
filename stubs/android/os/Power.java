// Stand-in for the device's android.os.Power (gone since Android 4.2): logs what the device is asked.
package android.os;

import android.util.Log;

public class Power {
	private static final String TAG = "Power";

	public static void releaseWakeLock(String id) {
		Log.d(TAG, "releaseWakeLock " + id);
	}

	public static void shutdown() {
		Log.d(TAG, "shutdown");
	}
}
