package com.example.twolibs;

import java.nio.ByteBuffer;

import android.graphics.Bitmap;

/**
 * Fills a bitmap with a decoded picture. ZteH264Decode hands it the packed RGBA bytes that
 * decodeFrameToRgba wrote (4 bytes a pixel, R G B A, row after row), which is the memory layout of
 * an ARGB_8888 bitmap.
 */
public class BitmapFill {

	public static void setBitmapColors(Bitmap bmp, byte[] rgba) {
		bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgba, 0, bmp.getByteCount()));
	}
}
