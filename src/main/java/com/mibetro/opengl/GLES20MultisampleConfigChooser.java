/*
 * Tries three attribute lists in order. Each asks for RGB 5-6-5, a 16-bit depth buffer and ES 2.0
 * rendering, first with 2 multisample samples, then with 2 NVIDIA coverage samples, then with no
 * antialiasing. If all three fail it throws.
 */
package com.mibetro.opengl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import android.opengl.GLSurfaceView;

/**
 * 选择 OpenGL ES 2.0 的 EGL 配置：优先多重采样，其次 NVIDIA 覆盖抗锯齿，都没有时用普通配置.
 * usesCoverageAa() 只有在选中覆盖抗锯齿配置后才为 true.
 */
public class GLES20MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
	private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;
	/**
	 * Set only on the second attempt. It reads false before chooseConfig runs and also when the
	 * multisample list matched.
	 */
	private boolean mUsesCoverageAa = false;

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		EGLConfig config = choose(egl, display, new int[] { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
				EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 2, EGL10.EGL_NONE });
		if (config == null) {
			config = choose(egl, display, new int[] { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
					EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE,
					EGL_OPENGL_ES2_BIT, EGL_COVERAGE_BUFFERS_NV, 1, EGL_COVERAGE_SAMPLES_NV, 2, EGL10.EGL_NONE });
			mUsesCoverageAa = config != null;
		}
		if (config == null) {
			config = choose(egl, display, new int[] { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
					EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE,
					EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE });
		}
		if (config == null) {
			throw new IllegalArgumentException("No EGL config for OpenGL ES 2.0");
		}
		return config;
	}

	private EGLConfig choose(EGL10 egl, EGLDisplay display, int[] spec) {
		int[] num = new int[1];
		// The first call passes no array and only counts matches. A failed call or zero matches
		// returns null, which makes chooseConfig move on to the next list.
		if (!egl.eglChooseConfig(display, spec, null, 0, num) || num[0] <= 0) {
			return null;
		}
		EGLConfig[] configs = new EGLConfig[num[0]];
		// The second call fills an array sized from the count.
		if (!egl.eglChooseConfig(display, spec, configs, num[0], num)) {
			return null;
		}
		// EGL attribute sizes are minimums, so the first match may carry more colour or depth bits
		// than asked for.
		return configs[0];
	}

	public boolean usesCoverageAa() {
		return mUsesCoverageAa;
	}
}
