/*
 * Runs the main menu: a full-screen background drawn through a hole-shadow shader whose two inputs
 * swing back and forth every frame, with a scene2d stage on top holding three buttons and a table
 * of the player's best scores. show builds everything once, guarded by inPlay, and on every later
 * call only rewires input, reloads the score labels from game and turns ads on. The buttons switch
 * to the invaders or fast-fingers screens or open text-input dialogs for uploading or renaming,
 * and those dialogs get this screen so they can call refreshScore and notifyUploaded back. Short
 * button messages are reverted by a countdown in render.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

public class MainMenuScreen implements Screen, IRefreshScoreTable {
	public float faseInvaders; //to shader
	private float incFaseInvaders; //speed of the shader
	public float colorHoleShadow; //to shader
	private float incColorHoleShadow; 
	/**
	 * Seconds left before the upload button's temporary message reverts; 0 means no message is
	 * pending.
	 */
	private float timeToUploadText;
	
	private Stage stage;
	private Skin skin;
	private Table container;
	private Table tableButtons;
	private Table tableScore;

	private AugmentedGame game;
	private Label title;
	private RequestHandler requestHandler;
	private boolean inPlay; //true once the screen has been built; reset when the 'back' button exits
	private Shaders shaders;
	private ImageTextButton justPlay;
	private ImageTextButton hallOfFame;
	private ImageTextButton uploadScore;
	private Label nick;
	private Label maxPoints;
	private Label maxFreq;
	private Label minTime;
	private Label vnick;
	private Label vmaxPoints;
	private Label vmaxFreq;
	private Label vminTime;
	private Texture explosionTx;
	private Texture scoreTx;
	private Texture uploadTx;
	private SpriteBatch sb;
	private Texture background;

	/**
	 * Only stores references; the batch, stage, skin and labels are made in show, so render,
	 * resize, refreshScore and dispose need show to have run first.
	 */
	public MainMenuScreen(AugmentedGame game, RequestHandler requestHandler) {
		this.game = game;
		this.requestHandler = requestHandler;
		inPlay = false;
	}

	@Override
	public void render(float delta) {
		// After a click sets the counter to 2, about two seconds of frames later the text reverts,
		// and the counter is clamped to 0 so this branch stops running.
		if(timeToUploadText > 0) {
			timeToUploadText -= delta;
			if(timeToUploadText <= 0)	{
				uploadScore.setText("upload your score");
				timeToUploadText = 0;
			}
		}
		
		/*to shaders*/
		faseInvaders += incFaseInvaders * delta;
		// The sign flips only once the value is past ±1, so it can overshoot by one frame's step;
		// at 0.7 per second and delta 0.016 it reaches about 1.011 before heading back, giving a
		// triangle wave with a period of about 4 / 0.7 ≈ 5.7 seconds.
		if(faseInvaders > 1) {
			incFaseInvaders = -incFaseInvaders; //this variable is used without min/max in the shader. We want to rebound
		}
		if(faseInvaders < -1) {
			incFaseInvaders = -incFaseInvaders; //this variable is used without min/max in the shader. We want to rebound
		}
		// Bounces the same way and is sent to the shader as the "map" uniform.
		colorHoleShadow += incColorHoleShadow * delta;
		if(colorHoleShadow > 1) {
			incColorHoleShadow = -incColorHoleShadow;
		}
		if(colorHoleShadow < -1) {
			incColorHoleShadow = -incColorHoleShadow;
		}
		/*--------------*/
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// to keep this screen as a plain image
		sb.begin();
		// The shader is set on the batch after begin, and the background is bound to texture unit
		// 0 so that u_texture, set to 0, samples it.
		sb.setShader(shaders.holeShadowShaderWithoutCam);
		Gdx.gl.glActiveTexture (GL20.GL_TEXTURE0);
		background.bind();
		shaders.holeShadowShaderWithoutCam.setUniformi("u_texture", 0); // texture_0 -> GL_TEXTURE0
		shaders.holeShadowShaderWithoutCam.setUniformf("fase", faseInvaders);
		shaders.holeShadowShaderWithoutCam.setUniformf("map", colorHoleShadow);
		// Stretches the background over game.w × game.h whatever the texture's aspect ratio.
		sb.draw(background, 0, 0, game.w, game.h);
		sb.end();
		
		// The stage is drawn after the batch has ended, so the menu widgets sit on top of the
		// background.
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// Passing true centres the camera so stage coordinates start at the bottom-left corner.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void show() {
		// show runs again whenever the menu comes back; without this guard the stage, skin,
		// textures and click listeners would be created a second time.
		if(!inPlay) { // build the screen only once
			inPlay = true;
			sb = new SpriteBatch();
			background = Resources.getHoleShadowTexture();
			faseInvaders = 0;
			incFaseInvaders = 0.7f;
			colorHoleShadow = 0;
			incColorHoleShadow = 0.7f;
			shaders = new Shaders();
			skin = _getNewSkin();
			// Catches BACK to clear inPlay and quit the app, still passing the key to the normal
			// stage handling.
			stage = new Stage() {
				@Override
				public boolean keyDown(int keyCode) {
			        if (keyCode == Keys.BACK) { // 'back' button exits the application
			        	inPlay = false;
			        	Gdx.app.exit();
			        }
					return super.keyDown(keyCode);
				}
			};
	
			container = new Table();
			tableButtons = new Table();
			tableScore = new Table();
	
			title = new Label("Augmented Invaders", skin, "title");
			container.add(title).row();
			container.add(tableButtons).padBottom(20).row();
			container.add(tableScore);
			// The container fills the screen, so its rows (title, buttons, scores) are laid out
			// centred within it.
			container.setBounds(0, 0, game.w, game.h);
	
			explosionTx = Resources.getJustPlayTexture();
			justPlay = new ImageTextButton("just play!", skin, "just_play");
			_setImage(justPlay, explosionTx);
	
			scoreTx = Resources.getFastFingersTexture();
			hallOfFame = new ImageTextButton("show fast-fingers", skin);
			_setImage(hallOfFame, scoreTx);
	
			uploadTx = Resources.getUploadTexture();
			uploadScore = new ImageTextButton("upload your score", skin,
					"upload");
			_setImage(uploadScore, uploadTx);
			timeToUploadText = 0;
	
			tableButtons.add(justPlay).row();
			tableButtons.add(hallOfFame).row();
			tableButtons.add(uploadScore);
	
			// Each score row pairs a left-aligned caption with its value, and row() ends the row.
			nick = new Label("Nickname", skin, "score_label");
			tableScore.add(nick).left();
			vnick = new Label(game.nick, skin, "nick_field");
			tableScore.add(vnick).row();
	
			maxPoints = new Label("Max points", skin, "score_label");
			tableScore.add(maxPoints).left();
			vmaxPoints = new Label(String.valueOf(game.maxPoints), skin,
					"score_field");
			tableScore.add(vmaxPoints).row();
	
			maxFreq = new Label("Max firing frequency\n(shoots/s)", skin,
					"score_label");
			tableScore.add(maxFreq).left();
			vmaxFreq = new Label(String.valueOf(game.maxFreq), skin,
					"score_field");
			tableScore.add(vmaxFreq).row();
	
			minTime = new Label("Min time between shoots\n(milliseconds)", skin,
					"score_label");
			tableScore.add(minTime).left();
			vminTime = new Label(String.valueOf(game.minTime), skin,
					"score_field");
			tableScore.add(vminTime).row();
	
			stage.addActor(container);
	
			justPlay.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Ads are switched off before the game screen takes over; show turns them on
					// again on return.
					requestHandler.showAds(false);
					game.setScreen(game.invadersScreen);
				}
			});
	
			hallOfFame.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					game.setScreen(game.fastFingersScreen);
				}
			});
	
			uploadScore.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Three outcomes: with no points yet, or with the score already uploaded, the
					// button shows a two-second message; otherwise a text dialog opens with the
					// current nickname as its default.
					if (game.maxPoints > 0) {
						Gdx.app.log("CRO", "" + game.uploadedScore);
						if (!game.uploadedScore) {
							UploadInputDialog d = new UploadInputDialog(game,
									MainMenuScreen.this);
							Gdx.input.getTextInput(d, "Upload score", game.nick);
						} else {
							uploadScore.setText("Score already uploaded");
							timeToUploadText = 2;
						}
					} else {
						uploadScore.setText("Play before, right?");
						timeToUploadText = 2;
					}
				}
			});
	
			// Both the caption and the value open the same nickname dialog.
			nick.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					NicknameInputDialog d = new NicknameInputDialog(game,
							MainMenuScreen.this);
					Gdx.input.getTextInput(d, "Change nickname", game.nick);
				}
			});
			vnick.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					NicknameInputDialog d = new NicknameInputDialog(game,
							MainMenuScreen.this);
					Gdx.input.getTextInput(d, "Change nickname", game.nick);
				}
			});
		}
		// Done on every show, not only the first, so input returns to this stage after another
		// screen has used it; catching BACK sends that key to the stage's keyDown.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		// Scores may have changed during a game, so the labels are reloaded each time the menu is
		// shown.
		this.refreshScore();
		requestHandler.showAds(true);
	}

	/**
	 * Fetches the game font three times with scales 1.4, 1.8 and 1.1 and builds every button and
	 * label style from them and a tinted white pixel. Skin keeps resources by type and name, so
	 * the font and the button style both called "default" coexist, and a button made without a
	 * style name gets the "default" style.
	 */
	private Skin _getNewSkin() {
		Skin newSkin = new Skin();
		// font
		BitmapFont defaultFont = Resources.getGameFont(game);
		defaultFont.setScale(1.4f);
		newSkin.add("default", defaultFont);
		
		// titleFont
		BitmapFont titleFont = Resources.getGameFont(game);
		titleFont.setScale(1.8f);
		newSkin.add("title", titleFont);

		// scoreLabelFont
		BitmapFont scoreLabelFont = Resources.getGameFont(game);
		scoreLabelFont.setScale(1.1f);
		newSkin.add("score_label", scoreLabelFont);

		// skin texture
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(1, 1, 1, 1);
		pixmap.fill();
		newSkin.add("white", new Texture(pixmap));
		pixmap.dispose();

		// skin style default
		ImageTextButton.ImageTextButtonStyle defaultButtonStyle = new ImageTextButton.ImageTextButtonStyle();
		defaultButtonStyle.font = newSkin.getFont("default");
		defaultButtonStyle.fontColor = Color.GREEN;
		defaultButtonStyle.up = newSkin.newDrawable("white", new Color(.30f,
				.20f, .20f, .80f));
		defaultButtonStyle.down = newSkin.newDrawable("white", new Color(.60f,
				.1f, .1f, 1f));
		newSkin.add("default", defaultButtonStyle);

		// skin style just_play
		ImageTextButton.ImageTextButtonStyle justPlayStyle = new ImageTextButton.ImageTextButtonStyle();
		justPlayStyle.font = newSkin.getFont("default");
		justPlayStyle.fontColor = new Color(.5f, 1f, .5f, 1f);
		justPlayStyle.up = newSkin.newDrawable("white", new Color(.30f,
				.20f, .20f, .80f));
		justPlayStyle.down = newSkin.newDrawable("white", new Color(.30f,
				.1f, .1f, 1f));
		newSkin.add("just_play", justPlayStyle);
		
		// skin style upload
		ImageTextButton.ImageTextButtonStyle uploadStyle = new ImageTextButton.ImageTextButtonStyle();
		uploadStyle.font = newSkin.getFont("default");
		uploadStyle.fontColor = Color.YELLOW;
		uploadStyle.up = newSkin.newDrawable("white", new Color(.30f, .20f,
				.20f, .80f));
		uploadStyle.down = newSkin.newDrawable("white", new Color(.60f, .1f,
				.1f, 1f));
		newSkin.add("upload", uploadStyle);

		// skin style title
		Label.LabelStyle titleStyle = new Label.LabelStyle();
		titleStyle.font = newSkin.getFont("title");
		titleStyle.fontColor = Color.RED;
		newSkin.add("title", titleStyle);

		// skin style score_label
		Label.LabelStyle scoreLabelStyle = new Label.LabelStyle();
		scoreLabelStyle.font = newSkin.getFont("score_label");
		scoreLabelStyle.fontColor = Color.WHITE;
		newSkin.add("score_label", scoreLabelStyle);

		// skin style score_field
		Label.LabelStyle scoreFieldStyle = new Label.LabelStyle();
		// Score values use the larger default font rather than the caption font.
		scoreFieldStyle.font = newSkin.getFont("default");
		scoreFieldStyle.fontColor = Color.ORANGE;
		newSkin.add("score_field", scoreFieldStyle);

		//skin style nick_field
		Label.LabelStyle nickFieldStyle = new Label.LabelStyle();
		nickFieldStyle.font = newSkin.getFont("score_label");
		nickFieldStyle.fontColor = Color.ORANGE;
		nickFieldStyle.background = newSkin.newDrawable("white", new Color(
				.30f, .20f, .20f, .80f));
		newSkin.add("nick_field", nickFieldStyle);

		return newSkin;
	}

	/**
	 * Replaces the button's image with a sprite of the given texture.
	 */
	private void _setImage(ImageTextButton bt, Texture tx) {
		bt.getImage().setDrawable(new SpriteDrawable(new Sprite(tx)));
	}

	@Override
	public void hide() {}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void dispose() {
		// The skin's dispose also releases the fonts and white texture stored in it.
		sb.dispose();
		stage.dispose();
		skin.dispose();
	}

	@Override
	public void refreshScore() {
		vnick.setText(game.nick);
		vmaxPoints.setText(String.valueOf(game.maxPoints));
		vmaxFreq.setText(String.valueOf(game.maxFreq));
		vminTime.setText(String.valueOf(game.minTime));
	}

	@Override
	public void notifyUploaded(boolean result) {
		// On success the flag is set and saved, so later clicks on upload show "Score already
		// uploaded".
		if (result) {
			game.uploadedScore = true;
			game.saveScore();
			requestHandler.alert("Upload score", "Score uploaded", "ok");
		} else  {
			requestHandler.alert("Upload score", "Ups...Score not uploaded. Internet problems?", "You forgive me");
		}
	}

}
