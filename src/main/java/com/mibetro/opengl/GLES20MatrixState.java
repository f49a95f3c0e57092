/*
 * All state is static and shared by every caller. Both arrays start as zeros, so setCamera and
 * setProject must run before getFinalMatrix, or the result is a zero matrix.
 */
package com.mibetro.opengl;

import android.opengl.Matrix;

/**
 * 投影矩阵与摄像机矩阵，供纹理矩形求最终变换矩阵.
 */
public class GLES20MatrixState {
	private static float[] mProjMatrix = new float[16];
	private static float[] mVMatrix = new float[16];

	public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz, float upx, float upy,
			float upz) {
		Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
	}

	public static void setProject(float left, float right, float bottom, float top, float near, float far) {
		Matrix.frustumM(mProjMatrix, 0, left, right, bottom, top, near, far);
	}

	public static float[] getFinalMatrix(float[] spec) {
		float[] mvpMatrix = new float[16];
		// First multiplies the view matrix by the model matrix spec; the next line applies the
		// projection on the left, giving projection × view × model in a fresh array.
		Matrix.multiplyMM(mvpMatrix, 0, mVMatrix, 0, spec, 0);
		Matrix.multiplyMM(mvpMatrix, 0, mProjMatrix, 0, mvpMatrix, 0);
		return mvpMatrix;
	}
}
