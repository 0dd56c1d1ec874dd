/*
 * Camera contract: init sizes it, start/stop control it, getBuffer returns bytes.
 */
package fja.geodiversion.augmented;

public interface ICameraControler {
	 int getW();
	 int getH();
	 byte[] getBuffer();
	 void init(int w, int h);
	 void start();
	 void stop();
	 void dispose();
}
