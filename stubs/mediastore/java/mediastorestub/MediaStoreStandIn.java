/*
 * Stand-in for the phone's media store as a whole (media provider + media scanner + a mounted
 * storage card), which Robolectric lacks. One call, MediaStoreStandIn.install(application), at the
 * start of each test (Robolectric resets all of it between tests) or of the start program:
 *  - mounts external storage on a real folder, as a phone has it: Environment reports MEDIA_MOUNTED,
 *    getExternalStorageDirectory() is the folder, and StatFs reports the host disk's real size and
 *    free space for it;
 *  - registers the media provider stand-in for authority "media" and the media scanner stand-in
 *    for ACTION_MEDIA_SCANNER_SCAN_FILE / ACTION_MEDIA_MOUNTED (file: URIs);
 *  - lets the scanner index what is on the card, as after the phone mounts it;
 *  - has the native runtime's file and buffer helpers ready, as a phone has them before any app
 *    thread runs: Robolectric's native graphics sets them up on first use, and two first uses at
 *    once (the snapshot list's thumbnail threads, each decoding a file) abort the JVM.
 * The folder is -Dmediastore.sdcard=DIR when given (kept as it is), otherwise one temporary folder
 * per JVM that each install empties first (a blank card for each test).
 */
package mediastorestub;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

public final class MediaStoreStandIn {
	private static final String GIVEN = "mediastore.sdcard";
	private static final String TEMP = "mediastore.sdcard.tmp";

	private MediaStoreStandIn() {
	}

	/** Mounts the card, installs the provider and the scanner, indexes the card; returns the card's folder. */
	public static File install(Application app) {
		File card = card();
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(card, blocks(card.getTotalSpace()), blocks(card.getFreeSpace()),
				blocks(card.getUsableSpace()));

		Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
		MediaScannerStandIn scanner = new MediaScannerStandIn();
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addDataScheme("file");
		app.registerReceiver(scanner, filter);

		scanner.onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));

		try (FileInputStream none = new FileInputStream("/dev/null")) {
			BitmapFactory.decodeFileDescriptor(none.getFD()); // on this, the main thread: sets the helpers up
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return card;
	}

	private static File card() {
		String given = System.getProperty(GIVEN);
		if (given != null) {
			File card = new File(given).getAbsoluteFile();
			card.mkdirs();
			return card;
		}
		try {
			// System properties outlive Robolectric's sandbox class loaders, so all tests of one JVM
			// share the folder (the app's Consts keep the first storage path they see).
			String temp = System.getProperty(TEMP);
			if (temp == null) {
				temp = Files.createTempDirectory("sdcard").toFile().getAbsolutePath();
				System.setProperty(TEMP, temp);
				final File made = new File(temp);
				Runtime.getRuntime().addShutdownHook(new Thread() {
					public void run() {
						empty(made);
						made.delete();
					}
				});
			}
			File card = new File(temp);
			empty(card);
			card.mkdirs();
			return card;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void empty(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					empty(f);
				}
				f.delete();
			}
		}
	}

	private static int blocks(long bytes) {
		return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
	}
}
