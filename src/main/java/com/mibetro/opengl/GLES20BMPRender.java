/*
 * Draws the latest Bitmap as a textured rectangle. setBMP stores the bitmap and raises iNewBmp.
 * onDrawFrame uploads it into the one texture made in onSurfaceCreated, then draws either the
 * portrait or the fullscreen rectangle. setOpenglScreen and setGLES20SurfaceView must both be
 * called before the surface is created: the rectangles copy the video sizes and load their shaders
 * through that view when they are built, and onDrawFrame reads it every frame.
 */
package com.mibetro.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 将位图作为纹理绘制的渲染器，用于更新图像数据
 */

public class GLES20BMPRender implements GLSurfaceView.Renderer {
	/**
	 * Index 0 is sized for portrait video and index 1 for landscape/fullscreen; both are built in
	 * onSurfaceCreated.
	 */
	GLES20TextureRect texRect[] = new GLES20TextureRect[2];
	GLES20SurfaceView tempgles20SurfaceView = null;
	int trIndex = 0;
	int textureID=0;
	int textureIDnet=0;
	int portraitVideoWidth = 0;
	int portraitVideoHeight = 0;
	int landVideoWidth = 0;
	int landVideoHeight = 0;
	long drawViewBefore = 0;
	long drawViewAfter = 0;
	long drawViewTime = 0;
	long totaldrawViewTime = 0;
	volatile Bitmap iBitmap = null;
	boolean iNewBmp = false;
	boolean fullscreen =false ;
	public GLES20BMPRender(Context context) {
	}
	public void setOpenglScreen(int portraitVideoWidth, int portraitVideoHeight, int landVideoWidth, int landVideoHeight) {
		this.portraitVideoHeight = portraitVideoHeight;
		this.portraitVideoWidth = portraitVideoWidth;
		this.landVideoHeight = landVideoHeight;
		this.landVideoWidth = landVideoWidth;
	}
	/**
	 * The bitmap is volatile so the GL thread sees the newest reference; the flag is not reset
	 * anywhere in this class.
	 */
	void setBMP(Bitmap bmp) {
		iBitmap = bmp;
		iNewBmp = true;
	}
	void setFullscreen(boolean full) {
		fullscreen = full;
	}
	public void setGLES20SurfaceView(GLES20SurfaceView gles20SurfaceView) {
		tempgles20SurfaceView = gles20SurfaceView;
	}
	public void onDrawFrame(GL10 unused) {
		drawViewBefore = System.currentTimeMillis();
		int clearMask = GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT;
		// Adds the coverage buffer bit only when the surface view's chooser reports coverage
		// antialiasing, since only that mode has such a buffer to clear.
		if (tempgles20SurfaceView.kUseMultisampling) {
			if (tempgles20SurfaceView.mConfigChooser.usesCoverageAa()) {
				// GL_COVERAGE_BUFFER_BIT_NV
				clearMask |= 0x8000;
			}
		}
		GLES20.glClear(clearMask);
		// Before the first setBMP call, the else branch draws the portrait rectangle with a
		// texture that has no image yet.
		if(iNewBmp) {
			initTexture(true);
			if(fullscreen==false) {
				texRect[0].drawSelf(textureID);
			}
			else {
				texRect[1].drawSelf(textureID);
			}
		}
		else {
			initTexture(false);
			texRect[0].drawSelf(textureID);
		}
	}
	public void onSurfaceChanged(GL10 unused, int ww, int hh) {
		GLES20.glViewport(0,0,ww,hh);                    //设置视角窗口大小
        // For example, 1080x1920 gives ratio 0.5625, so the projection spans x from -0.5625 to
        // 0.5625 and y from -1 to 1. A height of 0 would make the ratio infinite.
        float ratio=(float)ww/hh;
        GLES20MatrixState.setProject(-ratio, ratio, -1, 1, 1, 10);
        GLES20MatrixState.setCamera(0,0,3.0f,0f,0f, 0.0f, 0f, 1.0f, 0.0f);
	}
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		GLES20.glClearColor(0 ,0, 0, 0.5f);     //设置屏幕背景色RGBA
		// Both rectangles use the full 0..1 texture range; only their aspect differs.
		texRect[0] = new GLES20TextureRect(this, false, 1.0f, 1.0f);
		texRect[1] = new GLES20TextureRect(this, true, 1.0f, 1.0f);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);            //开启深度测试
        
        //创建纹理
        int[] textures = new int[1];
        // The single texture is reused for every frame; each new bitmap overwrites it in
        // initTexture.
        GLES20.glGenTextures(1, textures, 0);
        textureID = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        //设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色  
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, 
                GLES20.GL_NEAREST);       
        //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, 
                GLES20.GL_LINEAR);
        //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, 
                GLES20.GL_CLAMP_TO_EDGE);
        //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, 
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glDisable(GLES20.GL_CULL_FACE); 
	}
	public void initTexture(boolean iNewBmp) {
		if (iBitmap != null && iNewBmp) {
			// Re-specifies mip level 0 from the bitmap, so the texture takes that bitmap's size
			// and format each time.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, iBitmap, 0);
		}
	}
}
