/*
 * Opens camera 0, picks a supported preview size near the requested one and streams preview frames
 * into one reused byte buffer. Call init before start; stop and dispose end streaming and free the
 * camera and texture. Callers read the latest frame through getBuffer, with the chosen size from
 * getW and getH.
 */
package fja.geodiversion.augmented.android;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;

import fja.geodiversion.augmented.ICameraControler;

import java.io.IOException;
import java.util.List;

public class CameraControler implements Camera.PreviewCallback, ICameraControler{
	Camera camera;
	byte[] buffer;
	SurfaceTexture st;
	int[] byt_preview; 
	int w,h;
	
	public CameraControler(){
		
	}
	
	public byte[] getBuffer(){
		return buffer;
	}
	
	public int getW(){
		return w;
	}
	public int getH(){
		return h;
	}
	
	public void init(int wg,int hg){
		
		w=wg; h=hg; 
		
        	camera=Camera.open(0);
        	camera.setPreviewCallbackWithBuffer(this);
        	st = new SurfaceTexture(GLES20.GL_TEXTURE0);
        	Camera.Parameters p=camera.getParameters();
		List<Camera.Size> l=p.getSupportedPreviewSizes();
		int s_i=0;
		// Only a size scoring below 2 replaces the default index 0.
		float min_dist=2.0f;
		int area_max=640*600;
		float r_desired=(float)h/w;
		int area_desired=w*h;
		// Large requests are capped at 640*600 pixels when scoring area.
		if (area_desired>area_max) area_desired=area_max;
		// pick the preview size closest in area and aspect ratio to the requested one
		for (int i=0;i<l.size();i++){
			Camera.Size s=l.get(i);
			int area=s.height*s.width;
			float rat=(float)s.width/s.height;
			// The score is the squared relative area error plus the squared relative ratio error.
			float dist=(float)(Math.pow((float)(area-area_desired)/area_desired,2)+Math.pow((rat-r_desired)/r_desired,2));
			if (dist<min_dist){
				min_dist=dist;
				s_i=i;
				// A zero score is an exact match, so the search stops.
				if (dist==0f) break;
			}
		}
		w=l.get(s_i).width;
		h=l.get(s_i).height;
		p.setPreviewSize(w,h);
		p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		camera.setParameters(p);
	int format=camera.getParameters().getPreviewFormat();
	// With a 12-bit format such as NV21, 640x480 gives 460800 bytes.
	buffer = new byte[w*h*ImageFormat.getBitsPerPixel(format)/8];
	}
	public void start(){
		camera.setPreviewCallbackWithBuffer(this);
		camera.startPreview();
	        camera.addCallbackBuffer(buffer);
        	
		try {
			camera.setPreviewTexture(st);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	@Override
	public void onPreviewFrame(byte[] data,Camera cam){
		// Requeuing the buffer keeps frames coming, since buffered callbacks need a free buffer.
		camera.addCallbackBuffer(buffer);
	}
	public void stop(){
		camera.stopPreview();
		camera.setPreviewCallbackWithBuffer(null);
	}
	public void dispose(){
	camera.release();
	st.release();
	}
}
