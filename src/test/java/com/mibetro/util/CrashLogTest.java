/*
 * Checks the crash log: an exception thrown on a new thread must produce one text file, named by
 * time, under ZXVNMS/log on external storage. The file holds device lines, then the exception with
 * its stack and cause. The second test sets its own default handler before calling CrashHandler
 * init. It then checks that the log file already exists when that handler is called.
 */
package com.mibetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** An uncaught exception on an app thread is written to the crash log folder. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

	@Test
	public void uncaughtExceptionIsLoggedWithDeviceLinesAndStack() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
		Thread t = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("boom", new RuntimeException("the cause"));
			}
		});
		t.start();
		t.join();

		File dir = new File(sd, "ZXVNMS/log");
		// Waits up to ten seconds for a file to appear, then 200 ms more so writing can finish
		// before the file is read.
		for (int i = 0; i < 100 && (dir.list() == null || dir.list().length == 0); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		File[] logs = dir.listFiles();
		assertEquals(1, logs.length);
		// The file name is the crash time as yyyy-MM-dd-HH-mm-ss.txt.
		assertTrue(logs[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.txt"));
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log, log.startsWith("MODEL:"));
		assertTrue(log, log.contains("\nSDK_INT:35\nRELEASE:"));
		assertTrue(log, log.contains("java.lang.IllegalStateException:boom\nat com.mibetro.util.CrashLogTest$1.run("));
		assertTrue(log, log.contains("Caused by:java.lang.RuntimeException: the cause\n"));
	}

	@Test
	public void logIsWrittenBeforeTheDefaultHandlerRuns() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
		final File dir = new File(sd, "ZXVNMS/log");
		final int[] logsWhenDefaultRan = { -1 };
		// Set before init, so it is the default handler already in place when CrashHandler is
		// installed. It counts the log files at the moment it is called.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) { // as the system's: the process ends here
				logsWhenDefaultRan[0] = dir.list() == null ? 0 : dir.list().length;
			}
		});
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		int before = dir.list() == null ? 0 : dir.list().length;
		Thread t = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("boom");
			}
		});
		t.start();
		t.join();
		// One file more than before means the log was written before the default handler ran.
		assertEquals(before + 1, logsWhenDefaultRan[0]);
	}
}
