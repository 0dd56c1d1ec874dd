/*
 * Shows a scrollable hall-of-fame table of downloaded scores that the player can re-sort by
 * points, highest firing frequency or shortest time between shots. show() builds the stage, skin,
 * header row and click listeners only on its first call, guarded by inPlay. After that it either
 * sends an HTTP GET for the scores or, once game.downloadedScores is set, redraws rows from the
 * cached game.scores. The HTTP callbacks hand their work to the render thread through
 * postRunnable, where the CSV is parsed into game.scores and _orderRows rebuilds the rows.
 * actualOrder and the updown flags remember the last sorted column and its direction, so a second
 * click on the same header reverses it.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.Collections;
import java.util.Comparator;

public class FastFingersScreen implements Screen, Net.HttpResponseListener{

	private Stage stage;
	private AugmentedGame game;
	
	private Skin skin;
	private Table table;
    private Label statusBarLabel;
	private Table container;
	private ImageTextButton orderByPoints;
	private ImageTextButton orderByFreq;
	private ImageTextButton orderByTime;
        private Label nickName;
		private Label title;
	/**
	 * A true flag means larger values come first; _getSortedScores turns it into a negative
	 * comparator sign.
	 */
	private boolean updownPoints;
	private boolean updownFreq;
	private boolean updownTime;
	/**
	 * Holds one of the ORDER_* constants, naming the column sorted most recently.
	 */
	private int actualOrder;
	
	
	private Texture updown;
	private Texture downup;
	/**
	 * Set on the first show so later visits reuse the stage and listeners instead of stacking new
	 * ones.
	 */
	private boolean inPlay;
	static final int ORDER_POINTS = 1;
	static final int ORDER_FREQ = 2;
	static final int ORDER_TIME = 3;
	
	private Net.HttpRequest httpRequest;
	public FastFingersScreen(AugmentedGame game){
		this.game = game;
		inPlay = false;
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void show() {
		if(!inPlay){			
			inPlay = true;
			actualOrder = ORDER_POINTS;
			updownPoints = true;
			skin = _getNewSkin();
			// BACK returns to the main menu; this only reaches the stage because
			// setCatchBackKey(true) is called at the end of show.
			stage = new Stage() {
		    	//Listen for BACK key
		        @Override
		        public boolean keyDown(int keyCode) {
		        	if(keyCode == Keys.BACK){
		        		game.setScreen(game.mmenuScreen);
		        	}
		            return super.keyDown(keyCode);
		        }
		    };
		    table = new Table();
		    statusBarLabel = new Label("", skin, "status_bar");
		    statusBarLabel.setVisible(false);

		    container = new Table();
		    // The score table sits inside a full-screen scroll pane, so lists taller than the
		    // screen can be scrolled.
		    ScrollPane scroll = new ScrollPane(table);

		    container.add(scroll).width(game.w).height(game.h);
		    container.setBounds(0, 0, game.w, game.h);
		    stage.addActor(container);

		    updown = Resources.getUpDownTexture();
		    downup = Resources.getDownUpTexture();
		    
		    orderByPoints = new ImageTextButton("Points", skin);
		    _setImage(orderByPoints, updown);
		    orderByFreq = new ImageTextButton("Max firing\nfrequency\n(shoots/s)", skin);
		    _setImage(orderByFreq, updown);
		    orderByTime = new ImageTextButton("Min time\nbetween\nshoots\n(millis)", skin);
		    // Time starts with the other arrow because its default order is ascending, with the
		    // fewest millis first.
		    _setImage(orderByTime, downup);
		    nickName = new Label("fastfinger", skin, "column");
		    title = new Label("Augmented Invaders\nFastfingers Hall of fame", skin, "title");

		    // Status bar, title, nick label and the three buttons make the six header actors that
		    // _orderRows keeps.
		    table.add(statusBarLabel).colspan(4).expandX().row();
		    statusBarLabel.setVisible(false);

		    table.add(title).colspan(4).expandX().row();
		    table.add(nickName).padRight(7);
		    table.add(orderByPoints).padRight(7);
		    table.add(orderByFreq).padRight(7);
		    table.add(orderByTime).expandX().row();
		    
		    orderByPoints.addListener(new ClickListener()
		    {		        
		        @Override
		        public void clicked(InputEvent event, float x, float y)
		        {
		        	// Clicking the active column flips its direction; switching to this column
		        	// resets it to largest-first.
		        	if(actualOrder == ORDER_POINTS){
		        		updownPoints = !updownPoints;
		        	} else {
		        		updownPoints = true;
		        		actualOrder = ORDER_POINTS;
		        	}
		        	if(updownPoints)
		        		_setImage(orderByPoints, updown);
		        	else
		        		_setImage(orderByPoints, downup);
		            _orderRows(true, false, false, updownPoints);
		        }
		    });
		    orderByFreq.addListener(new ClickListener()
		    {		        
		        @Override
		        public void clicked(InputEvent event, float x, float y)
		        {
		        	if(actualOrder == ORDER_FREQ){
		        		updownFreq = !updownFreq;
		        	} else {
		        		updownFreq = true;
		        		actualOrder = ORDER_FREQ;
		        	}
		        	if(updownFreq)
		        		_setImage(orderByFreq, updown);
		        	else
		        		_setImage(orderByFreq, downup);
		            _orderRows(false, true, false, updownFreq);
		        }
		    });
		    orderByTime.addListener(new ClickListener()
		    {		        
		        @Override
		        public void clicked(InputEvent event, float x, float y)
		        {
		        	if(actualOrder == ORDER_TIME){
		        		updownTime = !updownTime;
		        	} else {
		        		// Unlike points and frequency, switching to time starts ascending, so 120
		        		// ms is listed before 300 ms.
		        		updownTime = false;
		        		actualOrder = ORDER_TIME;
		        	}
		        	if(updownTime)
		        		_setImage(orderByTime, updown);
		        	else
		        		_setImage(orderByTime, downup);
		            _orderRows(false, false, true, updownTime);
		        }
		    });

		}

		// A new request goes out on each show until a successful response sets downloadedScores,
		// so a failed download is retried on the next visit.
		if(!game.downloadedScores){
	        httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
	        httpRequest.setUrl(Constants.SERVER_GET_URL);
	        Gdx.net.sendHttpRequest(httpRequest, this);
	        _showAlert("downloading fastfingers scores...");
		} else {
			// Cached scores are redrawn sorted by points, in whatever direction updownPoints
			// currently holds.
			_orderRows(true, false, false, updownPoints);
		}	
		Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
	}	
	
	private void _orderRows(boolean byPoints, boolean byFreq, boolean byTime, boolean updown) {
		SnapshotArray<Actor> children = table.getChildren();
		children.ordered = false;
		// Each fill appends four cells per score plus two trailing labels. Removing every actor
		// after the six header actors strips the rows that stand on the screen.
		if(children.size > 6){
			while (children.size > 6)
				table.removeActor(children.get(children.size - 1));
		}
		children.end();
		// Sorts game.scores in place, so the shared list keeps this order for later redraws.
		_getSortedScores(byPoints, byFreq, byTime, updown);
    	// Each score adds four cells, and the fourth one ends the row, matching the four header
    	// columns.
    	for(int s = 0; s < game.scores.size(); s++){
        	Score sc = game.scores.get(s);
        	Label nickCell = new Label(sc.nick, skin, "text_cell");
        	table.add(nickCell);
        	Label pointsCell = new Label(String.valueOf(sc.points), skin, "text_cell");
        	table.add(pointsCell);
        	Label freqCell = new Label(String.valueOf(sc.max_freq), skin, "text_cell");
        	table.add(freqCell);
        	Label timeCell = new Label(String.valueOf(sc.min_time), skin, "text_cell");
        	table.add(timeCell).row();
        }
    	Label endLabel = new Label("end of the very best fasfingers", skin, "text_cell");
    	// These two trailing rows are removed along with the score rows on the next rebuild.
    	table.add(endLabel).colspan(4).row();
    	Label spacerLabel = new Label(" * * * ", skin, "text_cell");
    	table.add(spacerLabel).colspan(4).row();
	}
	
	/**
	 * Only one of the three flags is expected to be true; if several were, the sorts would run in
	 * turn and the last one would decide the final order.
	 */
	public void _getSortedScores(boolean byPoints, boolean byFreq, boolean byTime, boolean updown){
		// Example: with updown true, sign is -1, so compare(50 points, 120 points) returns 1 and
		// 120 is placed before 50.
		int sign = 1; 
		if(updown)
			sign = -1;
		if(byPoints){
			final int direction = sign;
			// Collections.sort is stable, so scores with equal values keep their previous relative
			// order.
			Collections.sort(game.scores, new Comparator<Score>() {
				@Override
				public int compare(Score lhs, Score rhs) {
					return lhs.points == rhs.points ? 0 : lhs.points > rhs.points ? direction : -direction;
				}
			});
		}
		if(byFreq){
			final int direction = sign;
			Collections.sort(game.scores, new Comparator<Score>() {
				@Override
				public int compare(Score lhs, Score rhs) {
					return lhs.max_freq == rhs.max_freq ? 0 : lhs.max_freq > rhs.max_freq ? direction : -direction;
				}
			});			
		}
		if(byTime){
			final int direction = sign;
			Collections.sort(game.scores, new Comparator<Score>() {
				@Override
				public int compare(Score lhs, Score rhs) {
					return lhs.min_time == rhs.min_time ? 0 : lhs.min_time > rhs.min_time ? direction : -direction;
				}
			});			
		}
	}

	/**
	 * Builds the skin in code; the style names "default", "column", "title", "text_cell" and
	 * "status_bar" are the ones looked up by the labels and buttons in show and _orderRows.
	 */
	private Skin _getNewSkin(){
		Skin skin = new Skin();
		BitmapFont defaultFont = Resources.getGameFont(game);
		defaultFont.setScale(1);
		skin.add("default",  defaultFont);
		BitmapFont titleFont = Resources.getGameFont(game);
		titleFont.setScale(1.4f);
		skin.add("title", titleFont);
		
		// Generate a 1x1 white texture and store it in the skin named "white".
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fill();
		skin.add("white", new Texture(pixmap));
		pixmap.dispose();
		
		ImageTextButtonStyle itbs = new ImageTextButtonStyle();
		itbs.font = skin.getFont("default");
		itbs.fontColor = Color.GREEN;
		// Tinting the shared 1x1 white texture gives each style a solid-colour background without
		// separate images.
		itbs.up = skin.newDrawable("white",  new Color(0.3f, 0,0,1));
		skin.add("default",  itbs);
		
		LabelStyle columnStyle = new LabelStyle();
		columnStyle.font = skin.getFont("default");
		columnStyle.fontColor = Color.RED;
		columnStyle.background = skin.newDrawable("white",  new Color(0, 0, 0, 1));
		skin.add("column", columnStyle);

		LabelStyle titleStyle = new LabelStyle();
		titleStyle.font = skin.getFont("title");
		titleStyle.fontColor = new Color(0.5f, 1, 0.5f, 1);
		titleStyle.background = skin.newDrawable("white",  new Color(0, 0, 0, 1));
		skin.add("title", titleStyle);
		
		LabelStyle textCellStyle = new LabelStyle();
		textCellStyle.font = skin.getFont("default");
		textCellStyle.background = skin.newDrawable("white",  new Color(0, 0, 0, 1));
		skin.add("text_cell", textCellStyle);
		
		final LabelStyle statusBarStyle = new LabelStyle();
		statusBarStyle.font = skin.getFont("default");
		statusBarStyle.fontColor = Color.WHITE;
		statusBarStyle.background = skin.newDrawable("white",  new Color(0.2f, 0.2f, 0.8f, 1));
		skin.add("status_bar", statusBarStyle);
		
		return skin;
	}
	
	/**
	 * Wraps the texture in a new sprite drawable each time, which swaps the arrow shown on a
	 * header button.
	 */
	private void _setImage(ImageTextButton bt, Texture tx) {
		bt.getImage().setDrawable(new SpriteDrawable(new Sprite(tx)));
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {		
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// Fields are nulled after disposal so a second dispose call does nothing.
		if (stage != null) {
            stage.dispose();
            stage = null;
        }
        if (skin != null) {
            skin.dispose();
            skin = null;
        }
	}
	
	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse) {
		// Any status other than 200 only shows the error text, so downloadedScores stays false.
		if(httpResponse.getStatus().getStatusCode() != 200)
			Gdx.app.postRunnable(new Runnable() {               
	             @Override
	             public void run() {
	            	 _showAlert("ups! there is a problem out there...");
	             }
	        });
		else{
			// The body is read inside this callback and captured in a final local for the posted
			// runnable.
			final String csvScores = httpResponse.getResultAsString();
			Gdx.app.postRunnable(new Runnable() {               
	             @Override
	             public void run() {
	            	 // Runs on the render thread because it changes scene2d actors and the
	            	 // game.scores list that _orderRows reads.
	            	 _hideAlert();
	            	 game.downloadedScores = true;
	            	 _parseScores(csvScores);
	         		_orderRows(true, false, false, updownPoints);
	             }
	        });
		}
	}
	
	private void _showAlert(String msg){
		statusBarLabel.setText(msg);
		statusBarLabel.setVisible(true);
	}
	
	private void _hideAlert(){
		statusBarLabel.setVisible(false);
	}
	
	@Override
	public void failed(Throwable t) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				_showAlert("ups! there is a problem out there...");
			}
		});
	}
	
	@Override
	public void cancelled() {
	}
	
	/**
	 * Expects one score per line as nick,points,max_freq,min_time, for example "ann,120,3.5,180".
	 * The rows replace the ones in game.scores; blank lines, as in an empty answer, are skipped.
	 * A line with fewer than four fields or a non-numeric value throws.
	 */
	private void _parseScores(String csvResponse){
		game.scores.clear();
		String[] fastfingers = csvResponse.split("\n");
		for(int ff = 0; ff < fastfingers.length; ff++){
			if(fastfingers[ff].trim().isEmpty()) continue;
			String[] score = fastfingers[ff].split(",");
			Score sc = new Score();
			sc.nick = score[0];
			sc.points = Integer.valueOf(score[1]);
			sc.max_freq = Float.valueOf(score[2]);
			sc.min_time = Integer.valueOf(score[3]);
			game.scores.add(sc);
		}
	}
	
}
