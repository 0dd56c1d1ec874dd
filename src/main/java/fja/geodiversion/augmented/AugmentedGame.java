/*
 * Holds the state that every screen shares, as a libGDX Game. The static initializer fills an
 * atan2 grid and degree-indexed cosine and sine tables, and the constructor fills a second
 * per-instance pair. create loads the saved bests from Preferences into public fields, measures
 * the screen, builds the screens and shows the main menu. saveScore writes those fields back.
 * create has to run before saveScore, because prefs is static and is only assigned there.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public class AugmentedGame extends Game {
	/**
	 * This stays null until create runs, so saveScore must not be called before it.
	 */
	public static Preferences prefs;

	// Pantallas de juego
	public FastFingersScreen fastFingersScreen;
	public InvadersScreen invadersScreen;
	public MainMenuScreen mmenuScreen;

	/**
	 * 7 bits per axis gives ATAN2_BITS2 = 14, ATAN2_COUNT = 16384 entries and ATAN2_MASK = 16383.
	 */
	private static final int ATAN2_BITS = 7; // Bits of the atan2() table.
	private static final int ATAN2_BITS2 = ATAN2_BITS << 1;
	private static final int ATAN2_COUNT = 1 << ATAN2_BITS2;
	private static final int ATAN2_MASK = ATAN2_COUNT - 1;

	public float w, h;
	public float w_2, h_2;
	public Vector2 v2Resolution;

	public float screenScaleW;
	public float screenScaleH;

	public Rectangle rScreenBaseMargin;

	private ICameraControler cam;

	public float[] cos;
	public float[] sin;

	/**
	 * sqrt(16384) = 128 cells per axis, stored row-major as [j * 128 + i].
	 */
	private static final int ATAN2_DIM = (int) Math.sqrt(ATAN2_COUNT);
	/**
	 * The value is 1/127, so the larger coordinate scales to the last index, 127.
	 */
	private static final float INV_ATAN2_DIM_MINUS_1 = 1.0f / (ATAN2_DIM - 1);
	private static final float[] atan2 = new float[ATAN2_COUNT];
	private static final float DEG = 180 / 3.1415926f;

	public static final float[] cose, sen;

	static {
		int i;
		for (i = 0; i < ATAN2_DIM; i++) {
			for (int j = 0; j < ATAN2_DIM; j++) {
				float x0 = (float) i / ATAN2_DIM;
				float y0 = (float) j / ATAN2_DIM;
				// Cell (i, j) holds the first-quadrant angle of (i/128, j/128), between 0 and π/2.
				// Cell (0, 0) holds Math.atan2(0, 0) = 0.
				atan2[ATAN2_DIM * j + i] = (float) Math.atan2(y0, x0);
			}
		}

		cose = new float[360];
		sen = new float[360];

		for (i = 0; i < 360; i++) {
			// These are indexed by whole degrees 0..359, and dividing by RAD_TO_DEG (about
			// 57.2958) converts to radians. For example, i = 90 gives 1.5708 rad, so sen[90] = 1.
			cose[i] = (float) Math.cos(i / Constants.RAD_TO_DEG);
			sen[i] = (float) Math.sin(i / Constants.RAD_TO_DEG);
		}

	}

	public boolean uploadedScore;
	public boolean downloadedScores;
	public ArrayList<Score> scores;

	/**
	 * Nick
	 */
	public String nick;

	/**
	 * Máxima puntuación
	 */
	public int maxPoints;

	/**
	 * Máxima frecuencia de disparo (en pantalla)
	 */
	public float maxFreq;

	/**
	 * Tiempo mínimo (9999 si no hay registro)
	 */
	public int minTime;

	/**
	 * Fills per-instance tables with the same degree indexing as cose and sen, using the double
	 * value of π.
	 */
	public AugmentedGame(ICameraControler cam) {
		this.cam = cam;
		cos = new float[360];
		sin = new float[360];
		for (int i = 0; i < 360; i++) {
			cos[i] = (float) Math.cos((i * Math.PI / 180));
			sin[i] = (float) Math.sin((i * Math.PI / 180));
		}
	}

	@Override
	public void create() {
		prefs = Gdx.app.getPreferences("augmented_invaders");

		// This must follow the prefs assignment above, since it reads from prefs.
		_retrieveScore();

		w = Gdx.graphics.getWidth();
		h = Gdx.graphics.getHeight();

		v2Resolution = new Vector2(w, h);

		w_2 = w / 2;
		h_2 = h / 2;

		rScreenBaseMargin = new Rectangle();
		// Insets the screen by BASE_MARGIN on every side. A 480x800 screen gives (2, 2, 476, 796).
		rScreenBaseMargin.set(Constants.BASE_MARGIN, Constants.BASE_MARGIN, w - 2 * Constants.BASE_MARGIN, h - 2 * Constants.BASE_MARGIN);

		// Scales against the 480x800 base layout. For example, a 960-pixel-wide screen gives
		// screenScaleW = 2.0.
		screenScaleW = Gdx.graphics.getWidth() / Constants.BASE_WIDTH;
		screenScaleH = Gdx.graphics.getHeight() / Constants.BASE_HEIGHT;

		downloadedScores = false;

		scores = new ArrayList<Score>();

		// Niveles
		this.invadersScreen = new InvadersScreen(this, cam);
		// The screens are built only after the size, scale and score fields are set.
		this.fastFingersScreen = new FastFingersScreen(this);

		// Creamos el menú principal
		mmenuScreen = new MainMenuScreen(this, (RequestHandler) cam);
		// The main menu is built with cam cast to RequestHandler, which throws ClassCastException
		// if cam does not implement it, and it becomes the active screen.
		setScreen(mmenuScreen);
	}

	@Override
	public void dispose() {
		// Requires create to have run first, because the three screen fields are null until then.
		this.mmenuScreen.dispose();
		this.invadersScreen.dispose();
		this.fastFingersScreen.dispose();
	}

	/**
	 * Always returns true, so callers must test the width and height instead. For (0,0,10,10) and
	 * (5,5,10,10) the result is (5,5,5,5). With r2 at (20,0,10,10) the width is min(10,30) - 20 =
	 * -10.
	 */
	public static boolean intersect(Rectangle r1, Rectangle r2, Rectangle intersection) {
		float x = Math.max(r1.x, r2.x);
		float y = Math.max(r1.y, r2.y);
		float width = Math.min(r1.x + r1.width, r2.x + r2.width) - x;
		float height = Math.min(r1.y + r1.height, r2.y + r2.height) - y;

		intersection.set(x, y, width, height);
		return true;
	}

	private void _retrieveScore() {
		// With no saved nick, the default is "fastfinger" plus a rounded random 0..999, which is
		// at most 13 characters.
		nick = prefs.getString("nick", "fastfinger" + String.valueOf(Math.round(Math.random() * 999)));
		maxPoints = prefs.getInteger("points", 0);
		maxFreq = prefs.getFloat("maxfreq", 0.0f);
		minTime = prefs.getInteger("mintime", 9999);
		uploadedScore = prefs.getBoolean("uploaded", false);
	}

	public void saveScore() {
		prefs.putString("nick", nick);
		prefs.putInteger("points", maxPoints);
		prefs.putFloat("maxfreq", maxFreq);
		prefs.putInteger("mintime", minTime);
		prefs.putBoolean("uploaded", uploadedScore);

		Gdx.app.log("CRO", "salvado=" + uploadedScore);

		// libGDX does not persist the puts above until flush is called.
		prefs.flush();
	}

	/**
	 * Folds (x, y) into the first quadrant, looks up the grid, then restores the sign and offset.
	 * For (-1, 1), x becomes 1 with mul = -1 and add = -π. The lookup at cell (127, 127) gives
	 * π/4, and (π/4 - π) * -1 = 3π/4. For (0, 0), the NaN indices cast to 0 and the result is 0.
	 */
	public static final float atan2(float y, float x) {
		float add = 0, mul;
		if (x < 0) {
			if (y < 0) {
				y = -y;
				x = -x;
				mul = 1;
			} else {
				x = -x;
				mul = -1;
			}
			add = -3.141592653f;
		} else {
			if (y < 0) {
				y = -y;
				mul = -1;
			} else
				mul = 1;
		}
		// Scales so the larger of |x| and |y| maps to 127, which makes the angular step about
		// 1/127 of that coordinate.
		final float invDiv = 1 / ((x < y ? y : x) * INV_ATAN2_DIM_MINUS_1);
		final int xi = (int) (x * invDiv);
		final int yi = (int) (y * invDiv);
		return (atan2[yi * ATAN2_DIM + xi] + add) * mul;
	}
}
