/*
 * Stand-in for the phone's media scanner, which Robolectric lacks: on ACTION_MEDIA_SCANNER_SCAN_FILE
 * (file: URI of one file) it indexes that file in the media provider (adds it, refreshes its row, or
 * drops the row of a file that is gone); on ACTION_MEDIA_MOUNTED (file: URI of a volume) it sends
 * ACTION_MEDIA_SCANNER_STARTED, indexes every image and video under the volume, drops the rows of
 * files that are gone, and sends ACTION_MEDIA_SCANNER_FINISHED, both with the volume's file: URI.
 */
package mediastorestub;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaScannerStandIn extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri data = intent.getData();
		if (data == null || !"file".equals(data.getScheme()) || data.getPath() == null) {
			return;
		}
		File file = new File(data.getPath());
		ContentResolver cr = context.getContentResolver();
		if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
			scanFile(cr, file);
		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, data));
			scanTree(cr, file);
			prune(cr, MediaProviderStandIn.IMAGES, file);
			prune(cr, MediaProviderStandIn.VIDEO, file);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, data));
		}
	}

	private static void scanTree(ContentResolver cr, File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				scanTree(cr, f);
			} else {
				scanFile(cr, f);
			}
		}
	}

	/** Adds the file's row, refreshes it, or drops it when the file is gone. */
	static void scanFile(ContentResolver cr, File file) {
		String kind = MediaProviderStandIn.kindOf(file.getName());
		if (kind == null) {
			return;
		}
		Uri uri = MediaProviderStandIn.contentUri(kind);
		String where = MediaStore.MediaColumns.DATA + " = ?";
		String[] args = { file.getAbsolutePath() };
		if (!file.isFile()) {
			cr.delete(uri, where, args);
			return;
		}
		Cursor c = cr.query(uri, new String[] { MediaStore.MediaColumns._ID }, where, args, null);
		boolean known = c.getCount() > 0;
		c.close();
		ContentValues values = new ContentValues();
		if (known) {
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
			cr.update(uri, values, where, args);
		} else {
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			cr.insert(uri, values);
		}
	}

	/** Drops the rows under the volume whose files no longer exist. */
	private static void prune(ContentResolver cr, String kind, File volume) {
		Uri uri = MediaProviderStandIn.contentUri(kind);
		Cursor c = cr.query(uri, new String[] { MediaStore.MediaColumns.DATA }, MediaStore.MediaColumns.DATA
				+ " like ?", new String[] { volume.getAbsolutePath() + "/%" }, null);
		while (c.moveToNext()) {
			if (!new File(c.getString(0)).exists()) {
				cr.delete(uri, MediaStore.MediaColumns.DATA + " = ?", new String[] { c.getString(0) });
			}
		}
		c.close();
	}
}
