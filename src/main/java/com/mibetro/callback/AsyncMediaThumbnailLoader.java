/*
 * Follows the same flow as the image loader but for video: thumbnails are made on a worker thread,
 * cached by path behind soft references, and delivered through MediaCallback on the thread that
 * called loadBitmap.
 */
package com.mibetro.callback;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.mibetro.entities.MediaHolder;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncMediaThumbnailLoader {

	/**
	 * The map is synchronized because the worker threads started in loadBitmap put entries
	 * concurrently.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private ContentResolver cr                            = null;

	public AsyncMediaThumbnailLoader(ContentResolver contentResolver) {
		cr = contentResolver;
	}

	public void loadBitmap(final String path, final long id,
			final MediaCallback mediaCallback, final MediaHolder holder) {
		final Handler handler = new UIHandler(path, mediaCallback);
		// When a live cached bitmap exists, it is posted immediately and again by the worker
		// thread, so mediaLoaded may run twice per request.
		if (imageCache.containsKey(path)) {
			SoftReference<Bitmap> softReference = imageCache.get(path);
			if (softReference.get() != null) {
				Bitmap bitmap = softReference.get();
				handler.sendMessage(handler.obtainMessage(0, bitmap));
			}
		}
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				if (imageCache.containsKey(path)) {
					SoftReference<Bitmap> softReference = imageCache.get(path);
					if (softReference.get() != null) {
						bitmap = softReference.get();
					} else {
						bitmap = loadThumbnaiFromSD(path, id);
						imageCache.put(path, new SoftReference<Bitmap>(bitmap));
					}
				} else {
					bitmap = loadThumbnaiFromSD(path, id);
					imageCache.put(path, new SoftReference<Bitmap>(bitmap));
				}
				// The bitmap, null when both thumbnail sources fail, is handed to the UIHandler
				// created on the calling thread.
				handler.sendMessage(handler.obtainMessage(0, bitmap));
			}
		}.start();
	}

	public void deleteBitmap(String path) {
		deletFromSD(path);
	}

	protected Bitmap loadThumbnaiFromSD(String path, long id) {
		// The MediaStore micro thumbnail for the video id is tried first; when it is absent, a
		// mini-kind frame is taken from the file itself, so cached bitmaps for different paths may
		// differ in size.
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
		if (bitmap == null) {
			bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
		}
		return bitmap;
	}

	/**
	 * Reports only whether the file existed before delete() was called; deleteBitmap ignores the
	 * result and leaves the cache entry in place.
	 */
	protected boolean deletFromSD(String imageUrl) {
		File file = new File(imageUrl);
		if (file.exists()) {
			file.delete();
			return true; // 删除成功
		} else {
			return false; // 删除失败
		}
	}

	public interface MediaCallback {
		public void mediaLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * This static handler keeps only the callback and the path, and forwards each message's bitmap
	 * to mediaLoaded.
	 */
	private static final class UIHandler extends Handler {
		MediaCallback callback = null;
		String        path     = null;

		UIHandler(String path, MediaCallback mediaCallback) {
			this.callback = mediaCallback;
			this.path = path;
		}

		@Override
		public void handleMessage(Message message) {
			callback.mediaLoaded((Bitmap) message.obj, path);
		}
	}
}
