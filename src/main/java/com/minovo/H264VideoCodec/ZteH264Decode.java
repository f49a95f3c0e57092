package com.minovo.H264VideoCodec;

import android.graphics.Bitmap;
import android.util.Log;

import com.example.twolibs.BitmapFill;

/**
 * H264解码类
 * 支持两种解码方式: RGBA or YUV
 */
public class ZteH264Decode {
    static {
        // Both native libraries load once, when the class is first initialized. If either is
        // missing, initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("zteH264DecARM11Android");
        System.loadLibrary("H264DecD");
    }

    private int bitmapWidth = 0;
    private int bitmapHeight = 0;

    private int maxSize = 0;

    private Bitmap[] bitmaps = null;
    private byte[][] rgbaBuffers = null;
    private boolean bitmapIndex = true; //bitmaps 索引, 因为是二个BITMAP循环使用
    private boolean sizeKnown = false;  //是否已经获取到图像真实宽度, 默认为false

    /**
     * 初始化解码器
     */
    public int open(int width, int height, int clear) {
        // This is four bytes per pixel of the requested size, so 640x480 gives 1,228,800.
        // decodeToBitmap reads it when it first allocates its buffers, so open must run before
        // that. Buffers, bitmaps and size from an earlier open are dropped.
        maxSize = width * height * 4;
        rgbaBuffers = null;
        bitmaps = null;
        sizeKnown = false;
        return openEncode(width, height, clear);
    }

    public int close() {
        return closeEncode();
    }

    /**
     * 输入h264流
     */
    public int putStream(byte[] stream, int length) {
        int ret = putDecodeData(stream, length);
        return ret;
    }

    /**
     * yuv 数据转bitmap
     */
    public void yuvToBitmap(byte[] yuv, Bitmap bmp) {
        convertYuvToBmp(yuv, bmp);
    }

    /**
     * yuv 解码
     *
     * @return 0 显示输出, 其它为失败
     */
    public int decodeYuv(byte[] yuv) {
        int ret = decodeFrameToYuv(yuv);
        // The YUV path reports success as 0, and the RGBA path uses 1. Here the size is refreshed
        // on every successful frame.
        if (ret == 0) {
            bitmapWidth = imageWidth();
            bitmapHeight = imageHeight();
        }
        return ret;
    }

    /**
     * RGBA 解码
     *
     * @return 1 显示输出, 其它为失败
     */
    public int decodeRgba(byte[] rgba) {
        int ret = decodeFrameToRgba(rgba);
        // The size is captured once per open, on the first frame that returns 1. Later frames leave
        // width and height unchanged.
        if (!sizeKnown && 1 == ret) {
            bitmapWidth = imageWidth();
            bitmapHeight = imageHeight();
            sizeKnown = true;

            Log.e("Media", "real image size:" + bitmapWidth + "," + bitmapHeight);
        }
        return ret;
    }

    /**
     * 解码生成bitmap
     */
    public int decodeBmp(Bitmap bitmap) {
        int ret = decodeFrameToBmp(bitmap);
        return ret;
    }

    /**
     * 使用rgba 方式解码, 并把解码结果转化为bitmap
     *
     * @return 1 显示输出, 其它为失败
     */
    public int decodeToBitmap() {
        // bitmapIndex picks which buffer and bitmap this call fills. Only getBitmap flips it, so
        // without a getBitmap call between decodes the same pair is reused.
        if (null == rgbaBuffers) { //创建二个RGBA BUFFER,
            rgbaBuffers = new byte[2][];
            rgbaBuffers[0] = new byte[maxSize];
            rgbaBuffers[1] = new byte[maxSize];
        }

        int ret;
        if (bitmapIndex) {
            ret = decodeRgba(rgbaBuffers[0]);
        } else {
            ret = decodeRgba(rgbaBuffers[1]);
        }

        if (1 == ret) {
            // Both bitmaps are created once per open, at the size of the first successful RGBA decode.
            if (null == bitmaps) {
                bitmaps = new Bitmap[2];
                bitmaps[0] = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                bitmaps[1] = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

                Log.e("Media", "create Bitmap array success!");
            }

            if (bitmapIndex) {
                BitmapFill.setBitmapColors(bitmaps[0], rgbaBuffers[0]);
            } else {
                BitmapFill.setBitmapColors(bitmaps[1], rgbaBuffers[1]);
            }
        }

        return ret;
    }

    /**
     * 获得输出的宽度
     */
    public int getwidth() {
        return bitmapWidth;
    }

    /**
     * 获得输出的高度
     */
    public int getHeight() {
        return bitmapHeight;
    }

    /**
     * 获得渲染数据的Bitmap
     */
    public Bitmap getBitmap() {
        // Returns the bitmap filled by the last decodeToBitmap, then flips the index so the next
        // decode writes into the other one. Before any successful decodeToBitmap, bitmaps is null.
        Bitmap bmp;
        if (bitmapIndex) {
            bmp = bitmaps[0];
        } else {
            bmp = bitmaps[1];
        }

        bitmapIndex = !bitmapIndex;
        return bmp;
    }

    /**
     * 本地方法
     */
    native int openEncode(int width, int height, int backgroundClear);

    native int closeEncode();

    native int putDecodeData(byte[] data, int size);

    native int imageWidth();

    native int imageHeight();

    native int decodeFrameToYuv(byte[] image);

    native int decodeFrameToRgba(byte[] image);

    native void convertYuvToBmp(byte[] image, Bitmap mpBitmap);

    native int decodeFrameToBmp(Bitmap bitmap);
}
