package com.lenovo.powercenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Starts LFS on Robolectric with the words of -Dlfs.args, as app_process does on a device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceServices.class)
public class LFSRun {
	@Test
	public void run() {
		DeviceServices.register();
		// Throws NullPointerException without -Dlfs.args; doubled spaces give empty words.
		LFS.main(System.getProperty("lfs.args").split(" "));
	}
}
