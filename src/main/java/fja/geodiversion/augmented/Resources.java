/*
 * Builds the game's textures, font and music. Some textures are painted pixel by pixel into a
 * Pixmap, which is uploaded and then disposed; the other textures and the audio are loaded from
 * files under data/. Each getter creates a new object on each call, so the caller owns the result
 * and must dispose it. The hole-shadow texture is the most involved: a random
 * midpoint-displacement fill whose red and blue values are then faded by distance from the centre
 * and cut to a circle.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Rectangle;

public class Resources {	
	
	public static Texture getMissilTexture() {
		Pixmap mp = new Pixmap(6, 20, Pixmap.Format.RGBA8888);
		mp.setColor(.0f, .0f, .0f, 1f);
		mp.fill();

		// Each column gets a red-to-green gradient: for x = 0 the colour is pure red, and for x =
		// 5 it is red 1/6 and green 5/6.
		for(int x = 0; x < mp.getWidth(); x++){
    	    mp.setColor((float)(mp.getWidth()-x)/mp.getWidth(), (float)(x)/mp.getWidth(), 0f, 1f);
    	    mp.drawLine(x, 0, x, mp.getHeight()-1);
		}	
		Texture missilTx = new Texture(mp);   
    	mp.dispose();
		return missilTx;
	}
	
	public static Texture getFireTexture() {
		Pixmap mp = new Pixmap(20, 20, Pixmap.Format.RGBA8888);
		mp.setColor(.0f, .0f, .0f, 0f);
		mp.fill();

		int radius = 10;
		// Draws circle outlines of radius 0 to 9 around the centre, dimming red from 1.0 at the
		// centre to 0.55 at radius 9, with green kept at 0.4 of red for an orange tone.
		for(int y = 0; y < radius; y++){
    	    mp.setColor((float)(mp.getHeight()-y)/mp.getHeight(), 0.4f*(float)(mp.getHeight()-y)/mp.getHeight(), 0f, 1f);
    	    mp.drawCircle(radius, radius, y);
		}	
		Texture fireTx = new Texture(mp);   
    	mp.dispose();
		return fireTx;
	}
	
	public static Texture getUmbrellaFireTexture() {
		Pixmap mp = new Pixmap(20, 20, Pixmap.Format.RGBA8888);
		mp.setColor(.0f, .0f, .0f, 0f);
		mp.fill();

		int radius = 10;
		for(int y = 0; y < radius; y++){
    	    // Uses the same rings as the fire texture but with green fixed at 1, so the tone
    	    // shifts from yellow at the centre to a greener edge.
    	    mp.setColor((float)(mp.getHeight()-y)/mp.getHeight(), 1.0f , 0f, 1f);
    	    mp.drawCircle(radius, radius, y);
		}	
		Texture umbrellaFireTx = new Texture(mp);   
    	mp.dispose();
		return umbrellaFireTx;
	}

	public static Texture getInvaderClassicTexture() {
		
		return new Texture(Gdx.files.internal("data/invader.png"));
	}
	
	public static Texture getStarshipTexture() {
		
		return new Texture(Gdx.files.internal("data/starship.png"));
	} 
	
	public static Texture getHoleTexture() {
		Pixmap holebw = new Pixmap(120, 120, Pixmap.Format.RGBA8888);
		holebw.setColor(.0f, .0f, .0f, 0f);
		holebw.fill();

		// Filled circles are drawn from the largest down, so each smaller one overlays the last.
		// Squaring crv keeps most of the disc dark: r = 59 gives about 0.0003, r = 30 gives 0.25,
		// and only the centre reaches full yellow.
		for(int r = 59; r >= 0; r--){
			float crv = (60f-r)/60f;
    	    holebw.setColor(crv*crv, crv*crv, 0f, 1f);
    	    holebw.fillCircle(60, 60, r);
		}	
		Texture holeTx = new Texture(holebw);   
    	holebw.dispose();
		return holeTx;
	}
	
	/**
	 * Returns 1 for points strictly within 60 of the pixmap centre (60, 60) and 0 otherwise; this
	 * decides which displaced pixels are opaque.
	 */
	private static float _getAlpha(float x, float y) {
		
		float alpha = 0f;
		float d = (float)Math.sqrt(Math.pow(x-60f, 2)+Math.pow(y-60f, 2));
		if(d < 60f) {
			alpha = 1f;
		} 
		
		return alpha;
	} 
	
	
	/**
	 * Falls linearly from 1 at the centre to 0 at distance 60 and beyond; for (60, 30) the
	 * distance is 30, which gives 0.5.
	 */
	private static float _getFactorDistance(float x, float y) {
		
		float factor;
		float d = (float)Math.sqrt(Math.pow(x-60f, 2)+Math.pow(y-60f, 2));
		if(d < 60f) {
			factor = (60f-d)/60f;
		} else {
			factor = 0f;
		}
		
		return factor;
	} 
	
	
	public static Texture getHoleShadowTexture() {
		Pixmap holebw = new Pixmap(120, 120, Pixmap.Format.RGBA8888);
		holebw.setColor(.0f, .0f, .0f, 0f);
		holebw.fill();
		
		int r0 = 120;

		// Corners are seeded with random red and blue and zero alpha.
		holebw.setColor((float)Math.random(), 0f, (float)Math.random(), 0f);
		holebw.drawPixel(0, 0);
		holebw.setColor((float)Math.random(), 0f, (float)Math.random(), 0f);
		holebw.drawPixel(0, r0);
		holebw.setColor((float)Math.random(), 0f, (float)Math.random(), 0f);
		holebw.drawPixel(r0, r0);
		holebw.setColor((float)Math.random(), 0f, (float)Math.random(), 0f);
		holebw.drawPixel(r0, 0);
		
		// midpoint displacement: subdivide the window, filling centre and edge midpoints
		Rectangle window = new Rectangle(0, 0, r0, r0);
		
		while(true) {

			
			float alt_max;
			int prgb1, prgb2, prgb3, prgb4;
			int pr1, pr2, pr3, pr4, pb1, pb2, pb3, pb4;
			int cer, ceb, sur, sub, izr, izb, inr, inb, der, deb;
			
			// Pixels are RGBA8888 ints, so red is bits 24 to 31 and blue is bits 8 to 15.
			prgb1 = holebw.getPixel((int)window.x, (int)window.y);
			prgb2 = holebw.getPixel((int)(window.x+window.width), (int)window.y);
			prgb3 = holebw.getPixel((int)(window.x+window.width), (int)(window.y+window.height));
			prgb4 = holebw.getPixel((int)window.x, (int)(window.y+window.height));
			pr1 = (prgb1>>24) & 0xff;
			pr2 = (prgb2>>24) & 0xff;
			pr3 = (prgb3>>24) & 0xff;
			pr4 = (prgb4>>24) & 0xff;
			pb1 = (prgb1>>8) & 0xff;
			pb2 = (prgb2>>8) & 0xff;
			pb3 = (prgb3>>8) & 0xff;
			pb4 = (prgb4>>8) & 0xff;
			// The displacement scale follows the window size, 1 for the full 120 window and 0.5
			// for 60, and the random term lies in (-alt_max, alt_max].
			alt_max = window.height / r0;

			// Addition binds tighter than the shift, so this is the sum of the four corners
			// divided by 4; each edge midpoint below averages its two corners the same way.
			cer = pr1 + pr2 + pr3 + pr4 >> 2;
			ceb = pb1 + pb2 + pb3 + pb4 >> 2;
    	    holebw.setColor(
    	    		cer/255f + (float)(alt_max - 2f * alt_max * Math.random()), 
    	    		0f, 
    	    		ceb/255f + (float)(alt_max - 2f * alt_max * Math.random()), 
    	    		_getAlpha(window.x + window.width/2f, window.y + window.height/2f));
    	    holebw.drawPixel((int)(window.x + window.width/2f), (int)(window.y + window.height/2f));
    	    
    	    sur = pr3 + pr4 >> 1;
			sub = pb3 + pb4 >> 1;
    	    holebw.setColor(
    	    		sur/255f + (float)(alt_max - 2f * alt_max * Math.random()), 
    	    		0f, 
    	    		sub/255f + (float)(alt_max - 2f * alt_max * Math.random()), 
    	    		_getAlpha(window.x + window.width/2f, window.y + window.height));
    	    holebw.drawPixel((int)(window.x + window.width/2f), (int)(window.y+window.height));

    	    izr = pr1 + pr4 >> 1;
			izb = pb1 + pb4 >> 1;
    	    holebw.setColor(
    	    		izr/255f + (float)(alt_max - 2f * alt_max * Math.random()), 
    	    		0f, 
    	    		izb/255f + (float)(alt_max - 2f * alt_max * Math.random()), 
    	    		_getAlpha(window.x, window.y + window.height/2f));
    	    holebw.drawPixel((int)window.x, (int)(window.y+window.height/2f));
    	    
    	    inr = pr1 + pr2 >> 1;
			inb = pb1 + pb2 >> 1;
    	    holebw.setColor(
    	    		inr/255f + (float)(alt_max - 2f * alt_max * Math.random()), 
    	    		0f, 
    	    		inb/255f + (float)(alt_max - 2f * alt_max * Math.random()), 
    	    		_getAlpha(window.x + window.width/2f, window.y));
    	    holebw.drawPixel((int)(window.x + window.width/2f), (int)(window.y));
    	    
    	    der = pr2 + pr3 >> 1;
			deb = pb2 + pb3 >> 1;
    	    holebw.setColor(
    	    		der/255f + (float)(alt_max - 2f * alt_max * Math.random()), 
    	    		0f, 
    	    		deb/255f + (float)(alt_max - 2f * alt_max * Math.random()), 
    	    		_getAlpha(window.x + window.width, window.y + window.height/2f));
    	    holebw.drawPixel((int)(window.x + window.width), (int)(window.y+window.height/2f));
    	    
    	    // Windows tile each row left to right, then rows top to bottom, and after a full pass
    	    // the window halves. Sizes run 120, 60, 30, 15, 7.5, 3.75 and 1.875; halving again to
    	    // 0.9375 ends the loop.
    	    window.setX(window.x + window.width);
			if(window.x >= r0){
				window.setX(0);
				window.setY(window.y + window.height);
				if(window.y >= r0){
					window.setY(0);
    				window.setWidth(window.width/2f);
    				window.setHeight(window.height/2f);
    				if(window.height <= 1){
    					break;
    				}
				}
			}
		}	
		
		// The second pass scales red and blue by the distance factor and sets green to that
		// factor.
		for(int x = 0; x < r0; x++) {
			for(int y = 0; y < r0; y++) {
				float f = _getFactorDistance(x, y);
				int color = holebw.getPixel(x, y);
				float r = ((color >> 24) & 0xff) * f;
				float g = f;
				float b = ((color >> 8) & 0xff) * f;
    	    	// Alpha is the lowest bit of the stored alpha byte. Pixels written with alpha 1
    	    	// hold 255 and become opaque, while untouched or outside pixels hold 0 and stay
    	    	// transparent.
    	    	holebw.setColor(
    	    			r/255f,  
    	    			g,
    	    			b/255f, 
    	    			color & 0x01);
				holebw.drawPixel(x, y);
			} 
		} 
		Texture holeTx = new Texture(holebw);   
    	holebw.dispose();
		return holeTx;
	}
	

	public static Texture getInvaderShadowTexture() {
		
		return new Texture(Gdx.files.internal("data/invader_ball.png"));
	}
	 
	
	public static Texture getStarshipShieldTexture() {
		
		return new Texture(Gdx.files.internal("data/shield.png"));
	}
	
	public static Texture getInvaderSnowTexture() {
		
		return new Texture(Gdx.files.internal("data/invader_snow.png"));
	}


	public static BitmapFont getGameFont(AugmentedGame game) {
		
		FreeTypeFontGenerator ft = new FreeTypeFontGenerator(Gdx.files.internal("data/crashlandingbb.ttf"));
	
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// Font size scales with screenScaleW, so a scale of 2 gives 70 pixels. The generator is
		// disposed once the font is made, and the font is returned for the caller to dispose.
		parameter.size = (int) (35f * game.screenScaleW);
		 
		BitmapFont bf = ft.generateFont(parameter); 
		
		ft.dispose();
		
		return bf;
	}


	public static Texture getUpDownTexture() {
		return new Texture(Gdx.files.internal("data/updown.png"));
	}

	public static Texture getDownUpTexture() {
		return new Texture(Gdx.files.internal("data/downup.png"));
	}

	public static Texture getJustPlayTexture() {
		return new Texture(Gdx.files.internal("data/justplaybutton_a.png"));
	}

	public static Texture getFastFingersTexture() {
		return new Texture(Gdx.files.internal("data/fastfingers.png"));
	}


	public static Texture getUploadTexture() {
		return new Texture(Gdx.files.internal("data/upload.png"));
	}

	/**
	 * Returns a new Music stream on each call; the caller plays and disposes it.
	 */
	public static Music getMusicBackground() {
		return Gdx.audio.newMusic(Gdx.files.internal("data/background_music.ogg"));
	}

}
