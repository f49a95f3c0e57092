/*
 * Stand-in for the phone's media provider (authority "media"), which Robolectric lacks: keeps the
 * image and video rows of content://media/<volume>/images/media[/id] and .../video/media[/id] in
 * SQLite, fills in what the phone's provider derives from the file on insert (display name, title,
 * MIME type, size, dates) and, for a video, hands its size, duration and middle frame to the
 * host's media metadata retriever, from which ThumbnailUtils takes video thumbnails.
 */
package mediastorestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MediaProviderStandIn extends ContentProvider {
	static final String IMAGES = "images";
	static final String VIDEO = "video";
	private static final String TAG = "MediaProviderStandIn";

	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
	static {
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("bmp", "image/x-ms-bmp");
		MIME_TYPES.put("webp", "image/webp");
		MIME_TYPES.put("3gp", "video/3gpp");
		MIME_TYPES.put("3gpp", "video/3gpp");
		MIME_TYPES.put("3g2", "video/3gpp2");
		MIME_TYPES.put("mp4", "video/mp4");
		MIME_TYPES.put("m4v", "video/mp4");
		MIME_TYPES.put("mkv", "video/x-matroska");
		MIME_TYPES.put("webm", "video/webm");
		MIME_TYPES.put("avi", "video/avi");
	}

	/** Decoded video facts by path, size and time, so a rescan does not run the decoder again. */
	private static final Map<String, VideoFacts> VIDEO_FACTS = new HashMap<String, VideoFacts>();

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// An in-memory database: each install is a fresh phone whose scanner indexes the card anew.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String table : new String[] { IMAGES, VIDEO }) {
					db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
							+ "_display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, "
							+ "date_modified INTEGER, width INTEGER, height INTEGER, duration INTEGER)");
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The media kind a file name's extension gives (IMAGES or VIDEO), or null for other files. */
	static String kindOf(String path) {
		String mime = mimeOf(path);
		return mime == null ? null : mime.startsWith("image/") ? IMAGES : VIDEO;
	}

	static String mimeOf(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	static Uri contentUri(String kind) {
		return IMAGES.equals(kind) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	}

	/** Table of content://media/<volume>/<images|video>/media[/<id>]. */
	private static String table(Uri uri) {
		List<String> s = uri.getPathSegments();
		if ((s.size() == 3 || s.size() == 4) && "media".equals(s.get(2))
				&& (IMAGES.equals(s.get(1)) || VIDEO.equals(s.get(1)))) {
			return s.get(1);
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/** The selection, narrowed to the row of an item URI. */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 4) {
			return selection;
		}
		String byId = "_id = " + ContentUris.parseId(uri);
		return selection == null ? byId : byId + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Without a sort order the rows come in the order they were indexed.
		Cursor c = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), selectionArgs,
				null, null, sortOrder == null ? "_id" : sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		String table = table(uri);
		if (uri.getPathSegments().size() < 4) {
			return "vnd.android.cursor.dir/" + (IMAGES.equals(table) ? "image" : "video");
		}
		Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		ContentValues row = new ContentValues(values);
		String path = row.getAsString(MediaStore.MediaColumns.DATA);
		if (path != null) {
			// What the phone's provider reads from the path and the file itself.
			File file = new File(path);
			String name = file.getName();
			putIfAbsent(row, MediaStore.MediaColumns.DISPLAY_NAME, name);
			putIfAbsent(row, MediaStore.MediaColumns.TITLE, name.lastIndexOf('.') > 0 ? name.substring(0,
					name.lastIndexOf('.')) : name);
			putIfAbsent(row, MediaStore.MediaColumns.MIME_TYPE, mimeOf(path));
			long now = System.currentTimeMillis() / 1000;
			if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
				row.put(MediaStore.MediaColumns.DATE_ADDED, now);
			}
			if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
				row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.exists() ? file.lastModified() / 1000 : now);
			}
			if (!row.containsKey(MediaStore.MediaColumns.SIZE)) {
				row.put(MediaStore.MediaColumns.SIZE, file.length());
			}
			if (VIDEO.equals(table)) {
				describeVideo(path, row);
			}
		}
		long id = helper.getWritableDatabase().insert(table, null, row);
		if (id < 0) {
			return null;
		}
		Uri item = ContentUris.withAppendedId(contentUri(table), id);
		getContext().getContentResolver().notifyChange(item, null);
		return item;
	}

	private static void putIfAbsent(ContentValues row, String key, String value) {
		if (!row.containsKey(key) && value != null) {
			row.put(key, value);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri);
		ContentValues row = new ContentValues(values);
		String path = row.getAsString(MediaStore.MediaColumns.DATA);
		if (path != null && VIDEO.equals(table)) {
			// A renamed video is read again at its new path.
			describeVideo(path, row);
		}
		int n = helper.getWritableDatabase().update(table, row, where(uri, selection), selectionArgs);
		if (n > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
		if (n > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return n;
	}

	/**
	 * Reads a video's width, height and duration and its frame at the middle (the nearest key frame,
	 * as OPTION_CLOSEST_SYNC asks) with the host's ffprobe/ffmpeg, puts them in the row and gives
	 * them to the metadata retriever for that path. Does nothing for a missing or empty file or when
	 * the host has no ffmpeg.
	 */
	static void describeVideo(String path, ContentValues row) {
		File file = new File(path);
		if (!file.isFile() || file.length() == 0) {
			return;
		}
		String key = path + ":" + file.length() + ":" + file.lastModified();
		VideoFacts facts;
		synchronized (VIDEO_FACTS) {
			facts = VIDEO_FACTS.get(key);
		}
		if (facts == null) {
			facts = VideoFacts.read(file);
			if (facts == null) {
				return;
			}
			synchronized (VIDEO_FACTS) {
				VIDEO_FACTS.put(key, facts);
			}
		}
		row.put(MediaStore.Video.VideoColumns.WIDTH, facts.width);
		row.put(MediaStore.Video.VideoColumns.HEIGHT, facts.height);
		row.put(MediaStore.Video.VideoColumns.DURATION, facts.durationMs);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
				String.valueOf(facts.width));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
				String.valueOf(facts.height));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(facts.durationMs));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mimeOf(path));
		if (facts.framePng != null) {
			Bitmap frame = BitmapFactory.decodeByteArray(facts.framePng, 0, facts.framePng.length);
			if (frame != null) {
				// ThumbnailUtils asks for the frame at half the duration, in microseconds.
				ShadowMediaMetadataRetriever.addFrame(path, facts.durationMs * 1000 / 2, frame);
			}
		}
	}

	private static final class VideoFacts {
		int width;
		int height;
		long durationMs;
		byte[] framePng;

		static VideoFacts read(File file) {
			try {
				String probe = new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
						"stream=width,height:format=duration", "-of", "default=noprint_wrappers=1",
						file.getAbsolutePath()), "UTF-8");
				VideoFacts f = new VideoFacts();
				for (String line : probe.split("\n")) {
					String[] kv = line.trim().split("=", 2);
					if (kv.length == 2 && !"N/A".equals(kv[1])) {
						if ("width".equals(kv[0])) {
							f.width = Integer.parseInt(kv[1]);
						} else if ("height".equals(kv[0])) {
							f.height = Integer.parseInt(kv[1]);
						} else if ("duration".equals(kv[0])) {
							f.durationMs = Math.round(Double.parseDouble(kv[1]) * 1000);
						}
					}
				}
				if (f.width <= 0 || f.height <= 0) {
					return null;
				}
				byte[] png = run("ffmpeg", "-v", "error", "-ss", String.format(Locale.ROOT, "%.3f",
						f.durationMs / 2000.0), "-i", file.getAbsolutePath(), "-frames:v", "1", "-f", "image2pipe",
						"-vcodec", "png", "-");
				f.framePng = png.length > 0 ? png : null;
				return f;
			} catch (Exception e) {
				Log.w(TAG, "cannot read video " + file + ": " + e);
				return null;
			}
		}

		private static byte[] run(String... command) throws Exception {
			Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			p.getOutputStream().close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = p.getInputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			if (!p.waitFor(30, TimeUnit.SECONDS)) {
				p.destroy();
			}
			return out.toByteArray();
		}
	}
}
