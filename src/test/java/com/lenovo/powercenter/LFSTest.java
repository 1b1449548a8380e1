/*
 * Runs LFS.main on Robolectric with command words and checks what it asks of the device by reading
 * the log messages that the logging Power and DeviceServices classes write. Each test calls main
 * directly and then compares the messages ShadowLog captured under one tag.
 */
package com.lenovo.powercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceServices.class)
public class LFSTest {
	@Before
	public void setUp() {
		// The "package" binder must be registered before main runs, so that the -cc call reaches
		// the logging package manager.
		DeviceServices.register();
	}

	private static List<String> logs(String tag) {
		// Keeps only the message text, in logging order, so that tests compare plain strings.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg)
				.collect(Collectors.toList());
	}

	@Test
	public void shutDownReachesPower() {
		LFS.main(new String[] { "-sd", "now" });
		assertEquals(List.of("shutdown"), logs("Power"));
	}

	@Test
	public void removeWakeLockOnlyBelowSdk17() {
		LFS.main(new String[] { "-rmwl", "x" });
		assertEquals(List.of(), logs("Power"));
		// At Robolectric's default SDK the first call logged nothing. Lowering SDK_INT to 16 makes
		// the same words reach Power.releaseWakeLock.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		LFS.main(new String[] { "-rmwl", "x" });
		assertEquals(List.of("releaseWakeLock PowerManagerService"), logs("Power"));
	}

	@Test
	public void fewerThanTwoWordsLogsAnError() {
		LFS.main(new String[] { "-fs" });
		// The error is the second LFS entry.
		ShadowLog.LogItem last = ShadowLog.getLogsForTag("LFS").get(1);
		assertEquals(Log.ERROR, last.type);
		assertEquals("Args is less than 2 mArgs[0] =-fs", last.msg);
	}

	@Test
	public void forceStopStopsEachPackageForUser0() {
		LFS.main(new String[] { "-fs", "com.a,com.b" });
		assertEquals(List.of("forceStopPackage com.a user 0",
				"forceStopPackage com.b user 0"), logs("DeviceServices"));
	}

	@Test
	public void clearCacheDeletesThePackagesCache() {
		LFS.main(new String[] { "-cc", "com.a" });
		assertEquals(List.of("deleteApplicationCacheFiles com.a"),
				logs("DeviceServices"));
	}

	@Test
	public void dumpWakeLockWritesTheWakeLocksOfEitherFormat() throws IOException {
		File dumps = new File("target/dumps");
		File out = new File("target/dp");
		dumps.mkdirs();
		out.mkdirs();
		// Each row holds the first and second section headers of one dump format.
		String[][] headers = { { "Wake Locks: size=2", "Suspend Blockers: size=1" },
				{ "mLocks.size=2:", "mPokeLocks.size=0:" } };
		for (String[] header : headers) {
			Files.writeString(new File(dumps, "power").toPath(), "Power Manager State:\n"
					+ header[0] + "\n  PARTIAL_WAKE_LOCK 'Mix'\n\n  FULL_WAKE_LOCK '"
					+ header[1] + "'\n" + header[1] + "\n  PowerManagerService\n");
			LFS.main(new String[] { "-dp", out.getPath() });
			// The blank line is dropped, and the quoted name that repeats the second header is
			// kept. The bare header and the line after it are not kept.
			assertEquals("  PARTIAL_WAKE_LOCK 'Mix'\n  FULL_WAKE_LOCK '" + header[1] + "'\n",
					Files.readString(new File(out, "wlfile").toPath()));
		}
		// A missing output directory must log an error and must not be created.
		LFS.main(new String[] { "-dp", "target/none" });
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("LFS");
		assertEquals(Log.ERROR, items.get(items.size() - 1).type);
		assertFalse(new File("target/none").exists());
	}
}
