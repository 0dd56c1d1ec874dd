package fja.geodiversion.augmented;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A ball under gravity that bounces off the screen edges and off strong edges in the camera image.
 */
public class InvaderBall extends Invader{

	private InvadersScreen screen;
	private float height_2;
	private float width_2;
	private float vx, vy, threshold;
	private float gravity;
	private float timeInvulnerable;
	private float width_shield, height_shield, incx_shield, incy_shield;
	private float x_show_sobel, y_show_sobel;

	public InvaderBall(AugmentedGame game, InvadersScreen screen, Starship ss, int x, int y, int mode, Texture txShadowInvader){
		super(game, ss, mode, txShadowInvader);
		this.screen = screen;
		height = Constants.BASE_HEIGHT_INVADER_BALL * game.screenScaleH;
		height_2 = height/2;
		width = (tx.getWidth()/(float)tx.getHeight()) * height;
		width_2 = width/2;
		this.x = x;
		this.y = y;
		
		// Launch angle is 30 to 120 degrees at speed 300, both components scaled by screen width.
		float angle = (float)Math.toRadians(30+Math.random()*90);

		vx = (float)(Constants.INVADER_V_BALL * game.screenScaleW * Math.cos(angle));
		vy = (float)(Constants.INVADER_V_BALL * game.screenScaleW * Math.sin(angle));
		
		threshold = 175;
		
		gravity = Constants.GRAVITY_Y * game.screenScaleW;

		timeInvulnerable = 1;
		height_shield = 50 * game.screenScaleH;
		width_shield = (tx.getWidth()/(float)tx.getHeight()) * height_shield;
		incx_shield = (width - width_shield)/2;
		incy_shield = (height - height_shield)/2;
		

	}

	@Override
	void update_sobel(float delta) {
		
		int[] gradient;
		
		timeInvulnerable-=delta;
		
		//gravity
		vy += gravity*delta;
		
		//update posic
		x+=vx*delta;
		y+=vy*delta;
		

		//collision with screen limits
		if(x>game.w-width){
			x=2*(game.w-width)-x;
			vx=-vx;
		}
		else if(x<0){
			x = -x;
			vx=-vx;
		}
		
		if(y>game.h-height){
			y=2*(game.h-height) - y;
			vy=-vy;
		}
		else if(y<0){
			y=-y;
			vy=-vy;
		}
				
		//determino x_show_sobel, y_show_sobel
		_calcXYSobel();

		//resto a game.h y_show_sobel en procesamiento de imagen en portrait (ahora
		//y_show_sobel esta en coordenadas de la textura de la camara (de landscape)
		gradient = screen.imgProcessor.regionSobelGradient(x_show_sobel, game.h-y_show_sobel, 3, 3); 
		
		// A strong gradient (|gx|+|gy| above 175) in the 3x3 probe reverses both velocity
		// components.
		if(Math.abs(gradient[0]) + Math.abs(gradient[1]) > threshold){
			//invierto velocidad
			vx=-vx;
			vy=-vy;
		}
		
		//aqui deberia calcular huella circular con resolucion de la camara.
		//cuando tenga que pintar el shader del corte lo hago usando camX, camY
		//similar con el buffer imgGauss en la imgProcessor
		box.set(x + width*0.1f, y + height*0.1f, width*0.9f, height*0.9f);
		
		//detecto collision con la starship
		if(starship.box.overlaps(box)){ 
			starship.decShield();
			setCollision();
		}

		//y luego en el shader aplico la huella circular sigilosa a la textura que esta
		//en coordenadas del buffer de camara (inicialmente en coordenadas de landscape
		//con lo cual igual me vale sin cambiar nada)
		

	}

	private void _calcXYSobel(){
		
		// punto del borde en la direccion de la velocidad
		int angle = (int)(AugmentedGame.atan2(vy, vx)*Constants.RAD_TO_DEG);
		// Keeps the index within 0..359 for the cose/sen tables.
		if(angle<0) angle+=360;
		if(angle>359) angle -=360;
		
		// Probe point offset from (x,y) by half the size along the direction of travel.
		x_show_sobel = x + (width_2*AugmentedGame.cose[angle]);
		y_show_sobel = y + (height_2*AugmentedGame.sen[angle]);
	}

	
	@Override
	void setCollision() {
		// No collision counts during the first second after creation.
		if(!(timeInvulnerable>0)){
			collision=true;
			if(mode==Invader.MODE_SOBEL)
				destroyed=true; //modo sobel aniquila misil
		}
	}

	@Override
	void setFaster() {
		// Each call shortens the missile interval by 0.1 s, never below 2 s.
		timeToMissilObj -= 0.1f;
		if(timeToMissilObj < 2) timeToMissilObj=2;
	}

	@Override
	void draw(SpriteBatch sb) {
		if(timeInvulnerable>0){
			sb.draw(screen.txShield, x+incx_shield, y+incy_shield, width_shield, height_shield);
		}
		sb.draw(tx, x, y, width, height);
		
	}

}
