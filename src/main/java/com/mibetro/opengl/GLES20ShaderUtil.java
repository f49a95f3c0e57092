/*
 * loadShader compiles one shader and createProgram compiles both and links them. Each returns 0
 * and logs the info log on failure, so callers check for 0. Every GLES20 call here needs a current
 * GL context on the calling thread. loadFromAssetsFile supplies the source text and returns null
 * if reading fails.
 */
package com.mibetro.opengl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

/**
 * 着色器工具：从 assets 读取着色器源码，编译并链接成程序.
 */
public class GLES20ShaderUtil {
	private static final String TAG = "GLES20ShaderUtil";

	public static int loadShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		// glCreateShader returns 0 when it fails, and that 0 is passed straight back to the
		// caller.
		if (shader != 0) {
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if (compiled[0] == 0) {
				Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
				// The shader that failed to compile is deleted and 0 is returned in its place.
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}

	/**
	 * @return 程序 id，失败时为 0
	 */
	public static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		// A failed shader stops program creation at once with 0.
		if (vertexShader == 0) {
			return 0;
		}
		int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (pixelShader == 0) {
			return 0;
		}
		int program = GLES20.glCreateProgram();
		if (program != 0) {
			GLES20.glAttachShader(program, vertexShader);
			GLES20.glAttachShader(program, pixelShader);
			GLES20.glLinkProgram(program);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
			// After a failed link the program is deleted and 0 is returned, the same contract as
			// loadShader.
			if (linkStatus[0] != GLES20.GL_TRUE) {
				Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		return program;
	}

	public static String loadFromAssetsFile(String fname, Resources r) {
		String result = null;
		try {
			InputStream in = r.getAssets().open(fname);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				baos.write(buf, 0, n);
			}
			in.close();
			// The pattern matches only the two-character CR LF pair, so "a\r\nb" becomes "a\nb"
			// while a lone CR is kept. The bytes are decoded as UTF-8.
			result = new String(baos.toByteArray(), "UTF-8").replaceAll("\\r\\n", "\n");
		} catch (IOException e) {
			// On an I/O error the method returns null, which callers must not pass to
			// createProgram.
			e.printStackTrace();
		}
		return result;
	}
}
