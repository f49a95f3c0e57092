/*
 * Loads image thumbnails off the UI thread and delivers them through ImageCallback on the thread
 * that called loadBitmap, caching them by file path behind soft references. loadBitmap checks the
 * cache, then starts a worker thread that takes the cached bitmap or calls loadThumbnaiFromSD,
 * stores the result, and posts it to a UIHandler bound to that path.
 */
package com.mibetro.callback;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.mibetro.entities.MediaHolder;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncBitmapLoader {

	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure; a cleared
	 * entry stays as a key and is reloaded on the next request. The map is synchronized because
	 * worker threads write to it.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private ContentResolver cr                            = null;

	public AsyncBitmapLoader(ContentResolver contentResolver) {
		cr = contentResolver;
	}

	public void loadBitmap(final String path, final long id,
			final ImageCallback imageCallback, final MediaHolder holder) {
		// new Handler() binds to the calling thread's Looper, so loadBitmap must run on a thread
		// that has one, normally the UI thread.
		final Handler handler = new UIHandler(path, imageCallback);
		// A live cached bitmap is posted at once, yet the worker thread below still runs and posts
		// again, so the callback can fire twice for one path.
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
						// A null result is cached too, wrapped in a soft reference.
						imageCache.put(path, new SoftReference<Bitmap>(bitmap));
					}
				} else {
					bitmap = loadThumbnaiFromSD(path, id);
					imageCache.put(path, new SoftReference<Bitmap>(bitmap));
				}
				handler.sendMessage(handler.obtainMessage(0, bitmap));
			}
		}.start();
	}

	public void deleteBitmap(String path) {
		deletFromSD(path);
	}

	protected Bitmap loadThumbnaiFromSD(String path, long id) {
		// The MediaStore micro thumbnail for the id is tried first; the file is decoded directly
		// only when that returns null.
		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		if (bitmap == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode reads only the dimensions, so the sample size can be chosen before
			// any pixels are allocated.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int actualHeight = opts.outHeight;
			int actualWidth = opts.outWidth;
			opts.inJustDecodeBounds = false;
			// The sample size is the longer side divided by 90; for example, 3000x2000 gives 33,
			// while anything under 90 pixels gives 0, which is raised to 1 for full size.
			int size = actualWidth > actualHeight ? actualWidth : actualHeight;
			int scale = size / 90;// 图像像素减到90
			if (scale <= 0)
				scale = 1;
			opts.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(path, opts);
		}
		return bitmap;
	}

	/**
	 * Returns true whenever the file existed, whatever file.delete() reports; the cache entry for
	 * the path is left untouched.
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

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * The handler is static, so it holds no reference to the loader; it passes message.obj,
	 * possibly null, along with its stored path to the callback.
	 */
	private static final class UIHandler extends Handler {
		ImageCallback callback = null;
		String        path     = null;

		UIHandler(String path, ImageCallback imageCallback) {
			this.callback = imageCallback;
			this.path = path;
		}

		@Override
		public void handleMessage(Message message) {
			callback.imageLoaded((Bitmap) message.obj, path);
		}
	}
}
