/*
 * GLSurfaceView that creates a multisample config chooser and forwards fullscreen and bitmap
 * changes to a GLES20BMPRender. showRender only records the renderer. Before it is set, setBMP
 * drops the bitmap and setFullscreen keeps the flag locally without passing it on later.
 */
package com.mibetro.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLES20SurfaceView  extends GLSurfaceView{
	private GLES20BMPRender mRenderer = null;
	private boolean iFullscreen = false;
	public boolean kUseMultisampling = true;
	public GLES20MultisampleConfigChooser mConfigChooser;

    public GLES20SurfaceView(Context context) {
        super(context);
        init(context);
    }
    public GLES20SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
		init(context);
    }

    private void init(Context context) { 
        // kUseMultisampling is already true when init runs, so mConfigChooser is created here; the
        // renderer reads it each frame.
        if (kUseMultisampling) {
            mConfigChooser = new GLES20MultisampleConfigChooser();
        }
        // Makes GL calls check for errors and log themselves.
        this.setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);
    }
    
	public void showRender(GLES20BMPRender rendtemp) {
		mRenderer = rendtemp;
	}
	public void setFullscreen(boolean full) {
		iFullscreen = full;
		if (mRenderer!=null) {
			mRenderer.setFullscreen(iFullscreen);
		}
	}
	public void setBMP(Bitmap bmp) {
		if (mRenderer!=null) {
			mRenderer.setBMP(bmp);
		}
	}
	
}
