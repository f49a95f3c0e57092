// Compile skeleton, replaced on the native branch.
package com.example.twolibs;

import android.graphics.Bitmap;

public class BitmapFill {
	public static void setBitmapColors(Bitmap bmp, byte[] rgba) {
	}
}
