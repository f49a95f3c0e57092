/*
 * Builds one rectangle of two triangles, scaled to a video aspect ratio, and draws it with a
 * program compiled from the asset files vertex.sh and frag.sh. The constructor copies portrait and
 * landscape sizes from the renderer, fills the vertex and texture-coordinate buffers, then
 * compiles the shaders, so it must run on the GL thread with a current context. drawSelf binds
 * those buffers and the given texture, then combines the model matrix through GLES20MatrixState
 * before drawing.
 */
package com.mibetro.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLES20TextureRect {
	FloatBuffer mVertexBuffer;
	FloatBuffer mTexCoorBuffer;
	int vCount=0;
	float xAngle=0;
	float yAngle=0;
    float zAngle=0;
	int mProgram;
	/**
	 * Static, so all instances share it; drawSelf rebuilds it fully before each use.
	 */
	static float[] mMMatrix = new float[16];
	int maPositionHandle; 
    int maTexCoorHandle; 
    int muMVPMatrixHandle;
    String mVertexShader;
	String mFragmentShader;
	int portraitVideoWidth = 0;
	int portraitVideoHeight = 0;
	int landVideoWidth = 0;
	int landVideoHeight = 0;
	float cameraRate = 0.0f;
	float sRange;
	float tRange;
	public GLES20TextureRect(GLES20BMPRender bmp, boolean iFullscreen, float sRange, float tRange) {
		this.sRange = sRange;
		this.tRange = tRange;
		this.portraitVideoHeight = bmp.portraitVideoHeight;
		this.portraitVideoWidth = bmp.portraitVideoWidth;
		this.landVideoHeight = bmp.landVideoHeight;
		this.landVideoWidth = bmp.landVideoWidth;
		initVertexData(iFullscreen);
		initShader(bmp.tempgles20SurfaceView);
	}
	public void initVertexData(boolean iFullscreen) {
		vCount=6;
		float UNIT_SIZEy = 0.5f;
        float UNIT_SIZEx = 0.5f;
		if (iFullscreen==false) {
			UNIT_SIZEy = 0.5f;
			// For example, portrait 352x288 gives UNIT_SIZEx = 0.5*352/288 ≈ 0.611, so the
			// rectangle spans x ±2.44 and y ±2. Zero sizes give NaN or infinite vertices.
			UNIT_SIZEx = UNIT_SIZEy*portraitVideoWidth/portraitVideoHeight;
		}
		else {
			UNIT_SIZEy = 0.5f;
			UNIT_SIZEx = UNIT_SIZEy*landVideoWidth/landVideoHeight;
		}
        // Triangles are top-left, bottom-left, bottom-right, then bottom-right, top-right,
        // top-left; all at z 0.
        float vertices[]=new float[]
		        {
		        		-4*UNIT_SIZEx,4*UNIT_SIZEy,0,
		        		-4*UNIT_SIZEx,-4*UNIT_SIZEy,0,
		        		4*UNIT_SIZEx,-4*UNIT_SIZEy,0,
		        		4*UNIT_SIZEx,-4*UNIT_SIZEy,0, 
		        		4*UNIT_SIZEx,4*UNIT_SIZEy,0, 
		        		-4*UNIT_SIZEx,4*UNIT_SIZEy, 0
		        };
        // GL reads vertex data from native memory, so the buffer is direct, 4 bytes per float, in
        // native byte order.
        ByteBuffer byteBufferTemp = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBufferTemp.order(ByteOrder.nativeOrder());
        mVertexBuffer = byteBufferTemp.asFloatBuffer();
        mVertexBuffer.put(vertices);
        mVertexBuffer.position(0);
        
        // 创建纹理坐标数据
        float texCoor[]=new float[]{
        		0,0,0,tRange,sRange,tRange,sRange,tRange,sRange,0,0,0
        };
        ByteBuffer cbb = ByteBuffer.allocateDirect(texCoor.length * 4); 
        cbb.order(ByteOrder.nativeOrder());//设置字节顺序  
        mTexCoorBuffer = cbb.asFloatBuffer();
        mTexCoorBuffer.put(texCoor); 
        mTexCoorBuffer.position(0);
	}
  
	public void initShader(GLES20SurfaceView mv) {    
		// Shader sources come from assets through the surface view's resources, so the renderer
		// must hold that view before the rectangle is built.
		mVertexShader = GLES20ShaderUtil.loadFromAssetsFile("vertex.sh", mv.getResources());
		mFragmentShader = GLES20ShaderUtil.loadFromAssetsFile("frag.sh", mv.getResources());              
        mProgram = GLES20ShaderUtil.createProgram(mVertexShader, mFragmentShader);         
        // These names must match the attribute and uniform names declared in the shader files.
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        maTexCoorHandle= GLES20.glGetAttribLocation(mProgram, "aTexCoor");
        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
	}
    public void drawSelf(int texId) {        
    	// The rotation at angle 0 starts from identity and nothing in this class changes the
    	// angles, so the model matrix only moves the rectangle +1 on z.
    	GLES20.glUseProgram(mProgram);
    	//初始化变换矩阵
        Matrix.setRotateM(mMMatrix, 0, 0, 0, 1.0f, 0.0f);
        //设置沿Z轴正向位移1
        Matrix.translateM(mMMatrix, 0,  0.0f, 0.0f, 1.0f);
      //设置绕y轴旋转yAngle
        Matrix.rotateM(mMMatrix, 0,  yAngle, 0, 1, 0);
        //设置绕z轴旋转zAngle
        Matrix.rotateM(mMMatrix, 0,  zAngle, 0, 0, 1);
        //设置绕x轴旋转xAngle
        Matrix.rotateM(mMMatrix, 0,  xAngle, 1, 0, 0);
 
        //将最终变换矩阵传入渲染管线
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, GLES20MatrixState.getFinalMatrix(mMMatrix), 0); 
    	//为画笔指定顶点位置数据
        GLES20.glVertexAttribPointer
        (
        		maPositionHandle, 
        		3, 
        		GLES20.GL_FLOAT, 
        		false,
                3*4, 
                mVertexBuffer
        );       
        //为画笔指定顶点纹理坐标数据
        GLES20.glVertexAttribPointer  
        (
        		maTexCoorHandle, 
        		2, 
        		GLES20.GL_FLOAT, 
        		false,
                2*4, 
                mTexCoorBuffer
        );  
        //启用顶点位置、纹理坐标数据
        GLES20.glEnableVertexAttribArray(maPositionHandle);  
        // Both attribute arrays must be enabled before glDrawArrays, or the shader sees no
        // positions or coordinates.
        GLES20.glEnableVertexAttribArray(maTexCoorHandle);  
        //绑定纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);  
        // Texture unit 0 is made active first, so the shader's sampler is expected to read unit 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        //绘制纹理矩形
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vCount); 

    }
}
