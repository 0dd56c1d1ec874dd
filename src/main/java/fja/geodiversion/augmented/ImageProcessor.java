package fja.geodiversion.augmented;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Holds one grayscale camera frame of w*h bytes. Computes Gaussian-blurred patches and summed
 * Sobel responses over regions of it.
 */
public class ImageProcessor {

	final static int APPLY_NOTHING = 0;
	final static int APPLY_GAUSS = 1;
	final static int APPLY_SOBELX = 2;
	final static int APPLY_SOBELY = 3;
	final static int APPLY_GAUSS_SOBELX = 4;
	final static int APPLY_GAUSS_SOBELY = 5;
	final static int APPLY_SOBELX_SOBELY = 6;
	final static int APPLY_GAUSS_SOBELX_SOBELY = 7;

	/**
	 * The Gauss kernel sums to 16, so shifting right by 4 divides by 16 and keeps results within
	 * 0..255.
	 */
	final static int GAUSS_OPERATOR_DIV_POT_2 = 4;
	final static int[][] GAUSS_OPERATOR = 
		{{1, 2, 1},
		{2, 4, 2},
		{1, 2, 1}
	};

	final static int[][] SOBEL_OPERATOR_X = 
		{{-1, 0, 1},
		{-2, 0, 2},
		{-1, 0, 1}
	};

	final static int[][] SOBEL_OPERATOR_Y = 
		{{1, 2, 1},
			{0, 0, 0},
		{-1, -2, -1}
	};

	private AugmentedGame game;
	private byte[] imgCam;
	int w, h;
	float scaledW,scaledH;
	private boolean portrait;
		
	public ImageProcessor(AugmentedGame game, int w, int h, boolean portrait){
		this.game = game;
		this.portrait = portrait; 
		_setWH(w,h);
		
	}

	private void _setWH(int w, int h){
		this.w = w;
		this.h = h;
		if(portrait){
			scaledW=w / game.h;
			scaledH=h / game.w;
		}
		else{
			scaledW=w / game.w;
			scaledH=h / game.h;
		}
		
	    // setGrayImgCam copies exactly w*h bytes, so the incoming buffer must hold at least that
	    // many.
	    imgCam = new byte[w*h];
		
	}

	/**
	 * Position is reset before and after, so the same buffer can be read again elsewhere.
	 */
	public void setGrayImgCam(ByteBuffer imgcam){
		((Buffer)imgcam).position(0);
		imgcam.get(imgCam, 0, imgCam.length);
		((Buffer)imgcam).position(0);
	}

	public byte[] getImgByteArray(){
		return imgCam;
	}
		
	public byte[] gauss(float xc, float yc, float lx, float ly){
		//redondear en testing también
		return _gauss((int)(xc*scaledW), (int)(yc*scaledH), (int)(lx*scaledW), (int)(ly*scaledH));
	}
	
	public byte[] gaussInBufferCoords(float xc, float yc, float lx, float ly){
		//redondear en testing también
		return _gauss((int)xc, (int)yc, (int)lx, (int)ly);
	}


	public int[] regionSobelGradient(float xc, float yc, float lx, float ly){
		if (portrait){
			float swap = xc;
			xc = yc;
			// Portrait: rotate the region into landscape buffer axes. Old y becomes x, y is
			// measured from the far side of the width, and the sizes swap.
			yc = game.w - swap - lx;
			swap = lx;
			lx = ly;
			ly = swap;
		}

		xc*=scaledW;
		yc*=scaledH;

		lx*=scaledW;
		ly*=scaledH;

		// es gauss en toda la imagen con lo cual luego no necesito tener a mano el buffer en coordenadas absolutas de camara
		byte[] imgGauss = _gauss((int)xc-1, (int)yc-1, (int)lx+2, (int)ly+2);
		int[] sobelGradient=  _sobelGradientOptimus(1, 1, (int)lx, (int)ly, imgGauss); //xc,yc en coordenadas relativas al nuevo buffer imgGauss de tamaño lx+2,ly+2

		if(portrait){
			// Swap the components back to portrait axes.
			int tmp = sobelGradient[0];
			sobelGradient[0] = sobelGradient[1];
			sobelGradient[1] = tmp;
		}

		return sobelGradient;
	}

	private byte[] _gauss(int x, int y, int lx, int ly){ //en metodos privados voy a pasar conocidos los lx, ly
		//que hacer byte[] imgOut si se sale?????
		byte[] imgOut = new byte[lx*ly];

		int pointer_imgOut = 0;

		// The region plus a one-pixel margin must lie inside the frame. Otherwise an all-zero
		// lx*ly array is returned.
		if(x>=1 && x+lx<=w-1 && y>=1 && y+ly<=h-1){
			for(int yc=y;yc<y+ly;yc++){ //intersection between camera image and image to process
				for(int xc=x;xc<x+lx;xc++){
					int value = 0;
					for(int i=-1;i<2;i++)
						for(int j=-1;j<2;j++){ 	
							int g = GAUSS_OPERATOR[j+1][i+1];
							//normalmente las imagenes se guardan correspondiendo los renglones a la altura
							//es decir la componente y de la imagen
							value+=(imgCam[(xc+i)+(yc+j)*w]&0xFF)*g; //imgCam es byte no unsigned: de ahí a aplicarle el &0xFF
						}
					imgOut[pointer_imgOut]=(byte)(value>>GAUSS_OPERATOR_DIV_POT_2);
					pointer_imgOut++;
				}
			}
		}
		return imgOut;
	}

	/**
	 * Returns {sumX, sumY}: signed Sobel responses summed over every pixel of the region. Both are
	 * 0 if the region plus its margin does not fit.
	 */
	private int[] _sobelGradientOptimus(int x, int y, int lx, int ly, byte[] img){ 
		//devuelve gradientes absolutos en horizontal y vertical
		int[] sobelxy = new int[2];
		int W = lx+2;
		int H = ly+2;

		if(x>=1 && x+lx<=W-1 && y>=1 && y+ly<=H-1){
			int valuex = 0;
			int valuey = 0;
			for(int yc=y;yc<y+ly;yc++){ //intersection between camera image and image to process
				for(int xc=x;xc<x+lx;xc++){					
					// Starts at the top-left neighbour and walks the 3x3 window row by row,
					// skipping zero-weight taps. W-2 jumps from a row's right tap to the next
					// row's left tap.
					int pointer = (xc-1)+(yc-1)*W;

					valuex += SOBEL_OPERATOR_X[0][0]*(img[pointer]&0xFF); //&0xFF unsigned
					valuey += SOBEL_OPERATOR_Y[0][0]*(img[pointer]&0xFF);
					pointer++;

					valuey += SOBEL_OPERATOR_Y[0][1]*(img[pointer]&0xFF);
					pointer++;

					valuex += SOBEL_OPERATOR_X[0][2]*(img[pointer]&0xFF);
					valuey += SOBEL_OPERATOR_Y[0][2]*(img[pointer]&0xFF);
					pointer+=W-2;

					valuex += SOBEL_OPERATOR_X[1][0]*(img[pointer]&0xFF);
					pointer+=2;

					valuex += SOBEL_OPERATOR_X[1][2]*(img[pointer]&0xFF);
					pointer+=W-2;

					valuex += SOBEL_OPERATOR_X[2][0]*(img[pointer]&0xFF);
					valuey += SOBEL_OPERATOR_Y[2][0]*(img[pointer]&0xFF);
					pointer++;

					valuey += SOBEL_OPERATOR_Y[2][1]*(img[pointer]&0xFF);
					pointer++;

					valuex += SOBEL_OPERATOR_X[2][2]*(img[pointer]&0xFF);
					valuey += SOBEL_OPERATOR_Y[2][2]*(img[pointer]&0xFF);
				}
			}
			sobelxy[0]=valuex;
			sobelxy[1]=valuey;
		}
		return sobelxy;
	}

	
}
