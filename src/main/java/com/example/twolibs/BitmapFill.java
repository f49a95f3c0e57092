package com.example.twolibs;

import android.graphics.Bitmap;

/**
 * Fills a bitmap with a decoded picture. ZteH264Decode hands it the packed RGBA bytes that
 * decodeFrameToRgba wrote (4 bytes a pixel, R G B A, row after row) and an ARGB_8888 bitmap of the
 * picture's size. The bytes become colour ints, so the result does not depend on how the bitmap
 * lays out its pixels in memory.
 */
public class BitmapFill {

	public static void setBitmapColors(Bitmap bmp, byte[] rgba) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] colors = new int[width * height];
		for (int i = 0, p = 0; i < colors.length; i++, p += 4) {
			colors[i] = (rgba[p + 3] & 0xff) << 24 | (rgba[p] & 0xff) << 16
					| (rgba[p + 1] & 0xff) << 8 | (rgba[p + 2] & 0xff);
		}
		bmp.setPixels(colors, 0, width, 0, 0, width, height);
	}
}
