/*
 * Runs the camera-based invaders game. show() builds the camera view, image processor, frame
 * buffer, textures, music, particle pools, ship, hole and level once per play. render() calls
 * update() and then draws the camera image through a frame buffer, layering the hole, invaders,
 * ship, shots, missiles, effects and HUD on top. update() feeds camera luminance to the image
 * processor, advances the level and every entity, spawns shots and effects, handles lives and game
 * over, and saves records. Touches set the ship's target and request a shot, while the back key
 * freezes updates behind a confirm dialog.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import java.util.ArrayList;
import java.util.Iterator;

public class InvadersScreen implements Screen, InputProcessor {
	private SpriteBatch sb;
	private ArrayList<Missil> lstMissils;
	private ArrayList<Invader> lstInvaders;
	private Hole hole;
	public Music sndMusicBackground;
	private Shaders shaders;
	private Starship starship;

	private LevelInvaders level;
	private ArrayList<Fire> lstFires;
	/**
	 * fire is set by touchDown and consumed by the next update; saved makes the record saving
	 * after game over run once.
	 */
	private boolean fire,saved;
	private Texture txMissil, txFire;
	private Texture txStarship;
	public Texture txInvader;
	public Texture txHole;
	public Texture txShadowHole;
	public Texture txShadowInvader;
	public Texture txShield;
	public Texture txSnowInvader;
	public Texture txUmbrellaFire;
	public MobileCameraView device_cam;
	/**
	 * Refreshed every update from the camera's yBuffer; snow invaders read it to sample edge
	 * gradients.
	 */
	public ImageProcessor imgProcessor;
	private FrameBuffer imgCamBuffer;


	private ParticleEffectPool diedInvader;
	private ParticleEffectPool starshipFire;
	private ParticleEffectPool invaderMissil;
	private ParticleEffectPool diedHole;
	private ParticleEffectPool diedStarship;
	private ParticleEffectPool diedInvaderBall;
	// The effects that the pools copy; only these own the particle textures.
	private ParticleEffect peDiedInvader, peDiedStarship, peInvaderMissil, peStarshipFire, peDiedHole, peDiedInvBall;

	/**
	 * Effects obtained from the pools; render draws them and frees each one once it completes.
	 */
	ArrayList<ParticleEffectPool.PooledEffect> currentEffectsList;

	private boolean gameOver;
	private HUD hud;
	private boolean waitingForNewLife;
	/**
	 * While true, update does nothing but render still draws, so the game is frozen under the
	 * confirm dialog.
	 */
	private boolean notUpdate;

	public ICameraControler cam;
	/**
	 * show() builds the game only while this is false, so returning to the screen mid-game keeps
	 * its state; render draws nothing while it is false.
	 */
	private boolean inPlay = false;
	private AugmentedGame game;
	private float timeToNewLife;
	private float timeToExit;
	private float timeToCalcShootFreq;

	/**
	 * Touches counted in the current frequency window; minTimeBetweenFingerShoots is the shortest
	 * gap in milliseconds seen between touches.
	 */
	private int finger_shoots;
	private long minTimeBetweenFingerShoots;
	private long lastShootTime;
	
	public InvadersScreen(AugmentedGame game, ICameraControler cam) {
		this.game = game;
		this.cam = cam;
	}

	@Override
	public void render(float delta) {
		// Update runs first; if it ends the game it clears inPlay and disposes the screen, and the
		// check below then skips drawing with the released objects.
		update(delta);

		if(inPlay){

			// The camera background goes into the frame buffer so the same image can be drawn here
			// and handed to the hole's shaders.
			imgCamBuffer.begin();
			device_cam.renderBackground(level.only_edges);
			imgCamBuffer.end();
			
			TextureRegion realityTxR = new TextureRegion(imgCamBuffer.getColorBufferTexture());
			// Frame buffer textures are stored upside down relative to SpriteBatch coordinates,
			// hence the vertical flip.
			realityTxR.flip(false, true);
			Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
			imgCamBuffer.getColorBufferTexture().bind();
			

			sb.begin();
			sb.setShader(null);
			sb.draw(realityTxR, 0, 0, game.w,game.h);
			sb.end();
			
			// The hole draws itself with its own shader pass; the shader it sets next is used for
			// every invader.
			if(!hole.destroyed) hole.draw(sb,shaders,imgCamBuffer);
			
			sb.begin();
			
			hole.setShaderInvaders(sb,shaders,imgCamBuffer);
			for(int i = 0;i<lstInvaders.size();i++) lstInvaders.get(i).draw(sb);
			
			sb.end();
			
			Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
			txStarship.bind();
			// Back to the default shader for the ship, shots, missiles and particles.
			sb.setShader(null);
			sb.begin();
			if(!starship.isDestroyed()) starship.draw(sb);
			for(int m = 0;m<lstFires.size();m++) lstFires.get(m).draw(sb);
			for(int m = 0;m<lstMissils.size();m++) lstMissils.get(m).draw(sb);
			// The loop walks backwards so that removing index i does not skip the effect after it.
			for (int i = currentEffectsList.size()-1;i>=0;i--){
				ParticleEffectPool.PooledEffect effect = currentEffectsList.get(i);
				effect.draw(sb,delta);
				if (effect.isComplete()){
					effect.free();
					currentEffectsList.remove(i);
				}
			}

			sb.end();

			hud.draw(gameOver);
		}
	}

	private void update(float delta) {
		if(!notUpdate){
			// Updates keep running after game over: the first frame saves any new records, and
			// later frames count down timeToExit before returning to the menu.
			if(gameOver){
				if(!saved){
					if(this.level.points > this.game.maxPoints) {
						this.game.uploadedScore = false;
						this.game.maxPoints = this.level.points;
					}
					if(level.max_fre_avg > game.maxFreq){
						this.game.uploadedScore = false;
						this.game.maxFreq = level.max_fre_avg;
					}
					if(level.min_interval_between_shoots < this.game.minTime){
						this.game.uploadedScore = false;
						this.game.minTime = (int) level.min_interval_between_shoots;
					}
					// Any improved record clears uploadedScore, and saveScore also runs whenever
					// the flag was already false.
					if(!this.game.uploadedScore) {
						this.game.saveScore();
					}
					timeToExit = Constants.TIME_TO_EXIT;
					saved = true;
				}
				else{
					timeToExit -= delta;
					if(timeToExit <= 0){
						inPlay = false;
						dispose();
						game.setScreen(game.mmenuScreen);
					}
				}
			}
			timeToCalcShootFreq -= delta;
			if(timeToCalcShootFreq <= 0){
				// Shots are divided by the real elapsed time, which is the window minus the
				// overshoot; for example, 12 touches with a window of 5 and a remaining time of
				// -0.02 give 12/5.02 ≈ 2.39.
				level.setFreqHits(finger_shoots / (Constants.TIME_TO_CALC_SHOOT_FREQ - timeToCalcShootFreq),minTimeBetweenFingerShoots);
				timeToCalcShootFreq = Constants.TIME_TO_CALC_SHOOT_FREQ;
				finger_shoots = 0;
			}
			// The image processor gets the current camera luminance before the level and entities
			// update, so gradient samples match this frame.
			imgProcessor.setGrayImgCam(device_cam.yBuffer);
			level.update(delta);
			
			// The explosion flag makes this run once: each live missile is destroyed for 5 points,
			// and every invader is made to collide.
			if(hole.destroyed && !hole.explosion){
				hole.explosion = true;
				ParticleEffectPool.PooledEffect pe = diedHole.obtain();
				pe.setPosition(hole.x,hole.y);
				currentEffectsList.add(pe);

				for(int m = 0;m<lstMissils.size();m++) {
					lstMissils.get(m).setCollisionDestroy();
					level.points += 5;
				}
				for(int i = 0;i<lstInvaders.size();i++) {
					lstInvaders.get(i).setCollision();
				}
			}

			hole.update(delta);

			// Iterator.remove lets finished shots be dropped safely while the loop is still
			// iterating.
			for(Iterator<Fire> iterator = lstFires.iterator();iterator.hasNext();){
				Fire f = iterator.next();
				f.update(delta);
				if(f.getCollision() && (f.getMode()==Fire.MODE_SOBEL)) {
					ParticleEffectPool.PooledEffect pe = starshipFire.obtain();
					pe.setPosition(f.x,f.y);
					currentEffectsList.add(pe);
				}
				if(f.isDestroyed()) iterator.remove();
			}
			for(Iterator<Missil> iterator = lstMissils.iterator();iterator.hasNext();){
				Missil m = iterator.next();
				m.update(delta);
				if(m.getCollision() && (m.getMode()==Missil.MODE_SOBEL)) {
					ParticleEffectPool.PooledEffect pe = invaderMissil.obtain();
					pe.setPosition(m.x,m.y);
					currentEffectsList.add(pe);
				}
				if(m.isDestroyed()) iterator.remove();
			}
			for(Iterator<Invader> iterator = lstInvaders.iterator();iterator.hasNext();){
				Invader i = iterator.next();
				i.update(delta);
				// The sign of signumMissil picks the missile direction, and the missile spawns at
				// the invader's right edge, at mid-height.
				if(i.newMissil){
					Missil m;
					if(i.signumMissil>0) m = new Missil(game,starship, imgProcessor,Missil.MODE_SOBEL,txMissil,1);
					else m = new Missil(game,starship, imgProcessor,Missil.MODE_SOBEL,txMissil,-1);
					m.setPos((int)(i.x+i.width),(int)((i.y+i.height/2)));
					lstMissils.add(m);
				}
				if(i.getCollision() && (i.getMode()==Invader.MODE_SOBEL)) {
					ParticleEffectPool.PooledEffect pe;
					if(hole.invadersType == Hole.MORTAL_SNOW) pe = diedInvaderBall.obtain();
					else pe = diedInvader.obtain();
					pe.setPosition(i.x,i.y);
					currentEffectsList.add(pe);
				}
				// Each removed invader scores 10, including invaders cleared by the hole's
				// destruction.
				if(i.isDestroyed()) {
					level.points += 10;
					iterator.remove();
				}
			}
			if(!starship.isDestroyed()){
				starship.update(delta);
				// The flag is cleared here, so several touches between two frames still fire one
				// volley.
				if(fire) {
					fire = false;
					Fire f = new Fire(game,level,hole, lstInvaders, lstMissils,imgProcessor,Fire.MODE_SOBEL,txFire);
					f.setPos((int)(starship.x + starship.width/2),(int)(starship.y+starship.height));
					f.setVel(starship.vx*0.5f,Constants.FIRE_VY+starship.vy*0.5f);
					lstFires.add(f);
					// Tri mode adds two diagonal shots from the ship's lower corners, each ±560 on
					// both axes plus half the ship's velocity, and each limited to one collision.
					if(starship.mode_tri){
						Fire f1 = new Fire(game,level,hole, lstInvaders, lstMissils,imgProcessor,Fire.MODE_SOBEL,txFire);
						f1.setPos((int)(starship.x),(int)((starship.y)));
						f1.setVel(-560 + starship.vx*0.5f,-560 + starship.vy*0.5f);
						f1.setMaxCollisions(1);
						lstFires.add(f1);
						Fire f2 = new Fire(game,level,hole, lstInvaders, lstMissils,imgProcessor,Fire.MODE_SOBEL,txFire);
						f2.setPos((int)(starship.x + starship.width),(int)((starship.y)));
						f2.setVel(560 + starship.vx*0.5f,-560 + starship.vy*0.5f);
						f2.setMaxCollisions(1);
						lstFires.add(f2);
					}
					if(starship.mode_umbrella){
						// a takes 0, 25, …, 175, giving eight umbrella shots whose velocity is
						// FIRE_VY scaled by cose[a] and sen[a].
						for(int a = 0;a<180;a+=25){
							Fire f1 = new Fire(game,level,hole, lstInvaders, lstMissils,imgProcessor,Fire.MODE_SOBEL,txUmbrellaFire);
							f1.setUmbrella();
							f1.setPos((int)(starship.x + starship.width/2),(int)(starship.y+starship.height));
							f1.setVel(Constants.FIRE_VY*AugmentedGame.cose[a],Constants.FIRE_VY*AugmentedGame.sen[a]);
							f1.setMaxCollisions(0);
							lstFires.add(f1);
						}
					}
				}
			}
			else {
				// A destroyed ship with no lives left ends the game.
				if(level.getRemainingLifes()==0) {
					gameOver  = true; 
				}
				else if(!waitingForNewLife){
					// On the first frame after the ship is destroyed, this starts the respawn
					// timer, shows the explosion, destroys live missiles and delays each invader's
					// shooting.
					waitingForNewLife = true;
					timeToNewLife = Constants.TIME_TO_NEW_LIFE;
					ParticleEffectPool.PooledEffect pe = diedStarship.obtain();
					pe.setPosition(starship.x,starship.y);
					currentEffectsList.add(pe);
					
					for(int m = 0;m<lstMissils.size();m++) lstMissils.get(m).setCollisionDestroy();
					for(int i = 0;i<lstInvaders.size();i++) lstInvaders.get(i).setTimeToMissilOneTime(4);
				}
				else{
					timeToNewLife -= delta;
					// When the timer runs out, a life is used and the ship is reborn.
					if(timeToNewLife <= 0){
						level.subsLife();
						waitingForNewLife = false;
						starship.reborn();
					}
				}
			}
		}
	}


	@Override
	public void resize(int width, int height) {}

	@Override
	public void show() {
		if(!inPlay){
			saved = false;
			device_cam = new MobileCameraView(game,cam);
			device_cam.init((int)game.w,(int)game.h);
			// The image processor is sized to the camera frame, while the frame buffer below is
			// sized to the screen.
			imgProcessor = new ImageProcessor(game,device_cam.w,device_cam.h, true);
			
			imgCamBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int)game.w,(int)game.h, false);
			
			txMissil = Resources.getMissilTexture();
			txFire = Resources.getFireTexture();
			txUmbrellaFire = Resources.getUmbrellaFireTexture();
			txInvader = Resources.getInvaderClassicTexture();
			txStarship = Resources.getStarshipTexture();
			txHole = Resources.getHoleTexture();
			txShadowHole = Resources.getHoleShadowTexture();
			txShadowInvader = Resources.getInvaderShadowTexture();
			txShield = Resources.getStarshipShieldTexture();
			txSnowInvader = Resources.getInvaderSnowTexture();
			sndMusicBackground = Resources.getMusicBackground();
			sndMusicBackground.setLooping(true);
			sndMusicBackground.setVolume(0.5f);
			sndMusicBackground.play();	
 
			shaders = new Shaders();
			if(device_cam.isStopped()) device_cam.start();
			inPlay = true;
			
			sb = new SpriteBatch();

			peDiedInvader = new ParticleEffect();
			peDiedInvader.load(Gdx.files.internal("data/dead_ectoshadow"), Gdx.files.internal("data"));
			// Each effect's maximum scale is multiplied by game.w/BASE_WIDTH so particle size
			// follows the screen width; the hole effect uses twice that factor.
			peDiedInvader.getEmitters().first().getScale().setHigh(peDiedInvader.getEmitters().first().getScale().getHighMax()*(game.w/Constants.BASE_WIDTH));

			peDiedStarship = new ParticleEffect();
			peDiedStarship.load(Gdx.files.internal("data/dead_starship"), Gdx.files.internal("data"));
			peDiedStarship.getEmitters().first().getScale().setHigh(peDiedStarship.getEmitters().first().getScale().getHighMax()*(game.w/Constants.BASE_WIDTH));
			
			peInvaderMissil = new ParticleEffect();
			peInvaderMissil.load(Gdx.files.internal("data/invader_missil"), Gdx.files.internal("data"));
			peInvaderMissil.getEmitters().first().getScale().setHigh(peInvaderMissil.getEmitters().first().getScale().getHighMax()*(game.w/Constants.BASE_WIDTH));

			peStarshipFire = new ParticleEffect();
			peStarshipFire.load(Gdx.files.internal("data/starship_fire"), Gdx.files.internal("data"));
			peStarshipFire.getEmitters().first().getScale().setHigh(peStarshipFire.getEmitters().first().getScale().getHighMax()*(game.w/Constants.BASE_WIDTH));

			peDiedHole = new ParticleEffect();
			peDiedHole.load(Gdx.files.internal("data/died_hole"), Gdx.files.internal("data"));
			peDiedHole.getEmitters().first().getScale().setHigh(peDiedHole.getEmitters().first().getScale().getHighMax()*(2*game.w/Constants.BASE_WIDTH));
			
			peDiedInvBall = new ParticleEffect();
			peDiedInvBall.load(Gdx.files.internal("data/died_invader_ball"), Gdx.files.internal("data"));
			peDiedInvBall.getEmitters().first().getScale().setHigh(peDiedInvBall.getEmitters().first().getScale().getHighMax()*(game.w/Constants.BASE_WIDTH));

			
			// Each pool keeps at most five freed effects for reuse.
			diedStarship = new ParticleEffectPool(peDiedStarship,1,5);
			starshipFire = new ParticleEffectPool(peStarshipFire,1,5);
			invaderMissil = new ParticleEffectPool(peInvaderMissil,1,5);
			diedInvader = new ParticleEffectPool(peDiedInvader,1,5);
			diedHole = new ParticleEffectPool(peDiedHole,1,5);
			diedInvaderBall = new ParticleEffectPool(peDiedInvBall,1,5);

			currentEffectsList = new ArrayList<ParticleEffectPool.PooledEffect>();

			lstMissils = new ArrayList<Missil>();
			lstInvaders = new ArrayList<Invader>();

			starship = new Starship(game,this,1,txStarship);
			hole = new Hole(game,this,txHole);

			lstFires = new ArrayList<Fire>();
			fire = false;
			
			// The level works on the same invader list that this screen updates and draws.
			level = new LevelInvaders(game,this,starship,hole,lstInvaders,Invader.MODE_SOBEL);
			hud = new HUD(game,level,hole);

			gameOver = false;
			waitingForNewLife = false;
			notUpdate = false;
		}
		// The input processor is set on every show, including a return to a game already in play.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
		
		// The shot statistics reset on every show, even when a game in play is resumed.
		finger_shoots = 0;
		timeToCalcShootFreq = Constants.TIME_TO_CALC_SHOOT_FREQ;
		// This is the starting value, and only smaller positive gaps between touches replace it.
		minTimeBetweenFingerShoots = 3000;
		lastShootTime = 0;
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
		if (sndMusicBackground.isPlaying()) sndMusicBackground.pause();
	}

	@Override
	public void resume() {
		sndMusicBackground.play();
	}

	@Override
	public void dispose() {

		// Null checks and nulling let dispose run again after the exit paths have already called
		// it.
		if (sndMusicBackground != null) {
			sndMusicBackground.stop();
			sndMusicBackground.dispose();
			sndMusicBackground = null;		
		}
		if (device_cam != null) {
			if(!device_cam.isStopped()) device_cam.stop();
			device_cam.dispose();
		}
		
		if (sb != null){
			sb.dispose();
			sb = null;
		}
		if (hud != null){
			hud.dispose();
			hud = null;
		}

		if (imgCamBuffer != null){
			imgCamBuffer.dispose();
			imgCamBuffer = null;
		}

		// Only peDiedInvader is nulled, and it serves as the marker that all six source effects
		// were released.
		if (peDiedInvader != null){
			peDiedInvader.dispose();
			peDiedStarship.dispose();
			peInvaderMissil.dispose();
			peStarshipFire.dispose();
			peDiedHole.dispose();
			peDiedInvBall.dispose();
			peDiedInvader = null;
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		// The back key opens the confirm dialog instead of leaving the game straight away.
		if(keycode == Keys.BACK) {
			showConfirmDialog();
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Touch coordinates have y pointing down, so they are flipped into the game's y-up space.
		int yt = (int) (game.h - screenY);
		starship.x_obj = screenX;
		starship.y_obj = yt;
		fire = true;
		
		finger_shoots++;
		long actualShootTime = System.currentTimeMillis();
		long dif = actualShootTime - lastShootTime;
		// The first touch after show compares against lastShootTime 0, and that huge gap is
		// ignored; for example, touches 180 ms apart lower the minimum from 3000 to 180.
		if((dif > 0) && (dif < minTimeBetweenFingerShoots)) {
			minTimeBetweenFingerShoots = actualShootTime - lastShootTime;
		}
		lastShootTime = actualShootTime;
		
		return false;
	}


	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	private void showConfirmDialog(){
		// Updates stay frozen until the player answers; yes leaves for the menu, no resumes. The
		// camera controller must also implement RequestHandler for this cast to work.
		notUpdate = true;
		((RequestHandler)cam).confirm(new ConfirmInterface(){

			@Override
			public void yes() {
				inPlay = false;
				dispose();
				game.setScreen(game.mmenuScreen);
			}

			@Override
			public void no() {
				notUpdate = false;		
			}

		});
	}
}
