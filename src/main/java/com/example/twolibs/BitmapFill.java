package com.example.twolibs;

import android.graphics.Bitmap;

/**
 * Fills a bitmap with a decoded picture. ZteH264Decode hands it the packed RGBA bytes that
 * decodeFrameToRgba wrote (4 bytes a pixel, R G B A, row after row). They are set as colours,
 * so the result does not depend on the byte order the bitmap keeps its pixels in.
 */
public class BitmapFill {

	public static void setBitmapColors(Bitmap bmp, byte[] rgba) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] colors = new int[w * h];
		for (int i = 0, p = 0; i < colors.length; i++, p += 4) {
			colors[i] = (rgba[p + 3] & 0xFF) << 24 | (rgba[p] & 0xFF) << 16 | (rgba[p + 1] & 0xFF) << 8
					| (rgba[p + 2] & 0xFF);
		}
		bmp.setPixels(colors, 0, w, 0, 0, w, h);
	}
}
