/*
 * Shows the device camera preview as a full-screen background. init sizes everything from the
 * camera's frame dimensions. Each renderBackground call copies the newest frame from the camera
 * controller into a luminance texture and a half-size two-channel chroma texture, then draws a
 * quad with a shader that converts them. The frame is read as a Y plane of w*h bytes followed by
 * w*h/2 bytes of interleaved chroma. init must run with a GL context before any render, and start
 * and stop pass through to the controller while keeping the stopped flag in step.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MobileCameraView  {

	public ByteBuffer yBuffer;
	
	private ByteBuffer uvBuffer;
	
	AugmentedGame game;
	
	Texture ytPreview;
	Texture uvtPreview;
	
	Mesh mesh;
	ShaderProgram YUV_TO_RGB_Shader;
	  
	private ICameraControler device_cam;
	
	private boolean stopped;

	private Vector2 resolutionCam;
	
	public int w, h;
	
	public float marginScaledW, marginScaledH;
	
	public MobileCameraView(AugmentedGame g, ICameraControler cc) {
		device_cam = cc;
		game = g;	
		stopped = true;
	} 
	
	/**
	 * Must run before renderBackground, which uses the buffers, textures, shader and mesh created
	 * here.
	 */
	void init(int wg, int hg) { 
		
		device_cam.init(wg, hg);
		w = device_cam.getW();
	    h = device_cam.getH();
		
		// Inverse frame size, passed to the shader as the size of one texel; for 640x480 it is
		// (1/640, 1/480).
		resolutionCam = new Vector2(1f / w, 1f / h);
		
		marginScaledW = game.w * 2 / w;
		marginScaledH = game.h * 2 / h;
		
		// Insets the game's base screen rectangle by the margin on each side, so its width and
		// height shrink by twice the margin.
		game.rScreenBaseMargin.set(marginScaledW, marginScaledH, game.w - 2 * marginScaledW, game.h - 2 * marginScaledH);

        // Y: single channel texture
        ytPreview = new Texture(w,h, Pixmap.Format.Intensity);
        // UV: 2 channels texture
        uvtPreview = new Texture(w/2, h/2,Pixmap.Format.LuminanceAlpha);

		// Buffer sizes match the texture uploads: for 640x480, Y holds 307200 bytes and chroma
		// holds 153600, which is 320x240 pixels of two bytes each.
		yBuffer = ByteBuffer.allocateDirect(w*h);
		uvBuffer = ByteBuffer.allocateDirect(w*h/2);

		yBuffer.order(ByteOrder.nativeOrder()); 
		uvBuffer.order(ByteOrder.nativeOrder()); 

		// With pedantic off, setting a uniform the compiled shader lacks does not throw.
		ShaderProgram.pedantic = false;
		
        YUV_TO_RGB_Shader = new ShaderProgram(Shaders.getVertexYUV_to_RGBShader(), Shaders.getYUV_to_GrayEdgesFragmentShader());
        
        mesh = new Mesh(true, 4, 6,
                new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord"));
		
		// Unset entries stay 0, so the triangles are 0-1-2 and 0-2-3, which together cover the
		// quad.
		short[] indices = new short[6];
		indices[1] = 1;
		indices[2] = 2;
		indices[4] = 2;
		indices[5] = 3;

		// Positions span the whole clip space, and texture v is 0 at the top vertices so the first
		// frame row appears at the top.
		float[] vertices = new float[] {
            -1f,  1f, 
            0f, 0f, // top left
            -1f, -1f,
            0f, 1f, // bottom left
            1f, -1f, 
            1f, 1f, // bottom right
            1f,  1f,
            1f, 0f  // top right 
	    }; 

		mesh.setVertices(vertices);
		mesh.setIndices(indices);
		
		stopped = true;
	} 

	public void start() {
		device_cam.start();
		stopped = false;
	} 

	public void dispose() {
		device_cam.dispose();
		// The game disposes its screen again when the app exits; the mesh is nulled so that the
		// second call releases nothing twice.
		if (mesh != null) {
			ytPreview.dispose();
			uvtPreview.dispose();
			mesh.dispose();
			YUV_TO_RGB_Shader.dispose();
			mesh = null;
		}
	}

	private void prepareBuffers() {
		byte[] bf = device_cam.getBuffer();
		// The first w*h bytes are the Y plane. Resetting position to 0 after each put lets
		// glTexImage2D read from the start, and lets the next frame's put begin at 0 instead of
		// overflowing.
		yBuffer.put(bf, 0, w * h);
		((Buffer) yBuffer).position(0);
		// Chroma starts right after the Y plane, at offset w*h.
		uvBuffer.put(bf, w * h, w * h / 2);
		((Buffer) uvBuffer).position(0);

		// Y goes on texture unit 0 and chroma on unit 1, matching the sampler uniforms set in
		// renderBackground.
		Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
		ytPreview.bind();
		Gdx.gl.glTexImage2D(GL20.GL_TEXTURE_2D, 0, GL20.GL_LUMINANCE, w, h, 0, GL20.GL_LUMINANCE, GL20.GL_UNSIGNED_BYTE, yBuffer);
		Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR);
		Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR);
		Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE);
		Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE);
		Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
		uvtPreview.bind();
		Gdx.gl.glTexImage2D(GL20.GL_TEXTURE_2D, 0, GL20.GL_LUMINANCE_ALPHA, w / 2, h / 2, 0, GL20.GL_LUMINANCE_ALPHA, GL20.GL_UNSIGNED_BYTE, uvBuffer);
		Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR);
		Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR);
		Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE);
		Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE);
	}

	/**
	 * The only_edges value is passed straight to the shader uniform of the same name.
	 */
	public void renderBackground(float only_edges) {
		// Render YUV texture
		prepareBuffers();

		YUV_TO_RGB_Shader.begin();
		YUV_TO_RGB_Shader.setUniformi("y_texture", 0);
		YUV_TO_RGB_Shader.setUniformi("uv_texture", 1);
		YUV_TO_RGB_Shader.setUniformf("resolution", resolutionCam);
		YUV_TO_RGB_Shader.setUniformf("only_edges", only_edges);
		mesh.render(YUV_TO_RGB_Shader, GL20.GL_TRIANGLES);
		YUV_TO_RGB_Shader.end();
	}

	public boolean isStopped() {
		return stopped;
	} 

	public void stop() {
		stopped = true;
		device_cam.stop();
	}  
}
