package fja.geodiversion.augmented.android;

import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.ObjectMap;

import fja.geodiversion.augmented.AugmentedGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone that the app runs on, over Robolectric: its GL thread, camera and
 * touchscreen. It launches AndroidLauncher, renders frame by frame on Robolectric's clock (16 ms a
 * frame) with {@link StandInGL}, shows the camera a scene while its preview runs, and hands touches
 * and keys to the libGDX view and the open dialog, as a user would.
 *
 * Run as a test (stubs/phone PLAYFILE), it starts the score server stand-in and plays the file of
 * user actions named by the system property "playfile", printing what the phone shows after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	private static final Object GL = StandInGL.create();

	public AndroidLauncher activity;
	public AugmentedGame game;
	private AndroidGraphics graphics;
	private View view;
	private BufferedImage picture;
	private byte[] scene;

	/** libGDX 1.3.1 ships desktop natives for x86 only: what loads them is skipped elsewhere. */
	public static void assumeNatives() {
		String arch = System.getProperty("os.arch");
		assumeTrue("libGDX 1.3.1 has desktop natives for x86 only", arch.equals("amd64") || arch.equals("x86_64"));
	}

	/** Launches the app; the GL surface comes up at the view's size, which creates the game. */
	public Phone start() {
		assumeNatives();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		graphics = (AndroidGraphics) activity.getGraphics();
		view = graphics.getView();
		Gdx.gl = Gdx.gl20 = (GL20) GL;
		graphics.onSurfaceChanged((GL10) GL, view.getWidth(), view.getHeight());
		game = (AugmentedGame) activity.getApplicationListener();
		settle();
		return this;
	}

	/** One frame: the main looper runs for 16 ms, the camera delivers its frame, the game renders. */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		if (activity.isFinishing()) return;
		CameraControler cam = (CameraControler) game.invadersScreen.cam;
		if (cam.camera != null && shadowOf(cam.camera).isPreviewing()) {
			if (scene == null || scene.length != cam.buffer.length) scene = scene(cam.w, cam.h, cam.buffer.length);
			System.arraycopy(scene, 0, cam.buffer, 0, scene.length);
			shadowOf(cam.camera).invokePreviewCallback(cam.buffer);
		}
		ShadowBitmapFont.drawn.clear();
		graphics.onDrawFrame((GL10) GL);
	}

	/** Lets the app run for that long, waiting besides for the answers of its HTTP requests. */
	public void run(double seconds) {
		for (int i = 0; i < seconds * 60; i++) frame();
		settle();
	}

	/** A few frames, and more while an HTTP request is under way, so that its answer shows. */
	public void settle() {
		ObjectMap<?, ?> requests = (ObjectMap<?, ?>) field(field(activity.getNet(), "netJavaImpl"), "listeners");
		int waits = 0;
		int quiet = 0;
		while (quiet < 3) {
			frame();
			quiet++;
			while (requests.size > 0 && waits++ < 2000) {
				sleep();
				quiet = 0;
			}
		}
	}

	/** From now on the camera sees this picture, in grey levels, instead of its built-in scene. */
	public void camera(File png) throws IOException {
		picture = ImageIO.read(png);
		scene = null;
	}

	/** A finger touches the screen at x, y (pixels, from the top left) and lifts. */
	public void tap(float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(down, MotionEvent.ACTION_UP, x, y);
		settle();
	}

	/** A finger goes down at x1, y1, moves to x2, y2 over ten frames and lifts, as a swipe. */
	public void drag(float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		frame();
		for (int step = 1; step <= 10; step++) {
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10);
			frame();
		}
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		settle();
	}

	/** Hands the view a touch event, now, of the gesture that began at down. */
	private void touch(long down, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Touches the centre of the part on the screen of the label or button that shows this text. */
	public void tap(String text) {
		Stage stage = stage();
		Actor actor = stage == null ? null : find(stage.getRoot(), text);
		if (actor == null) throw new IllegalStateException("nothing on the screen shows " + text);
		Vector2 from = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(0, 0)));
		Vector2 to = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight())));
		float left = Math.max(0, from.x), right = Math.min(view.getWidth(), to.x);
		float top = Math.max(0, to.y), bottom = Math.min(view.getHeight(), from.y);
		if (left >= right || top >= bottom) throw new IllegalStateException(text + " is off the screen");
		tap((left + right) / 2, (top + bottom) / 2);
	}

	/** The back key: the open dialog takes it, else the libGDX view. */
	public void back() {
		Dialog dialog = dialog();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (dialog != null) dialog.dispatchKeyEvent(key);
			else view.dispatchKeyEvent(key);
		}
		settle();
	}

	/** Types the text into the open dialog's field and presses its first button (OK). */
	public void type(String text) {
		editText(openDialog()).setText(text);
		press(openDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	/** Presses the open dialog's button that shows this label. */
	public void press(String label) {
		for (Button button : buttons(openDialog())) {
			if (button.getText().toString().equals(label)) {
				button.performClick();
				settle();
				return;
			}
		}
		throw new IllegalStateException("the dialog has no button " + label);
	}

	/** The current screen's class name. */
	public String screen() {
		Screen screen = game.getScreen();
		return screen == null ? "none" : screen.getClass().getSimpleName();
	}

	/** The texts of the scene2d screen's labels and buttons in order, buttons in brackets. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		Stage stage = stage();
		if (stage != null) collect(stage.getRoot(), texts);
		return texts;
	}

	/** The texts that the game screen drew in the last frame (its HUD). */
	public List<String> drawnTexts() {
		return new ArrayList<String>(ShadowBitmapFont.drawn);
	}

	/** The open dialog, or null. */
	public Dialog dialog() {
		Dialog open = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) open = dialog;
		return open;
	}

	private AlertDialog openDialog() {
		if (dialog() == null) throw new IllegalStateException("no dialog is open");
		return (AlertDialog) dialog();
	}

	/** The open dialog as the user sees it: title, message, field and buttons. */
	public String describeDialog() {
		AlertDialog dialog = (AlertDialog) dialog();
		if (dialog == null) return null;
		StringBuilder out = new StringBuilder();
		out.append(shadowOf(dialog).getTitle()).append(": ");
		if (shadowOf(dialog).getMessage() != null) out.append(shadowOf(dialog).getMessage());
		if (editText(dialog) != null) out.append("[").append(editText(dialog).getText()).append("]");
		for (Button button : buttons(dialog)) out.append(" <").append(button.getText()).append(">");
		return out.toString();
	}

	public boolean bannerShows() {
		View banner = find(activity.getWindow().getDecorView(), AdBanner.class);
		return banner.getVisibility() == View.VISIBLE;
	}

	public boolean finished() {
		return activity.isFinishing();
	}

	/** The camera's frame of the scene: luma from the picture, or the built-in scene, then chroma 128. */
	private byte[] scene(int w, int h, int size) {
		byte[] frame = new byte[size];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int grey;
				if (picture != null) {
					int rgb = picture.getRGB(x * picture.getWidth() / w, y * picture.getHeight() / h);
					grey = ((rgb >> 16 & 0xff) * 299 + (rgb >> 8 & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
				} else {
					// a grey field with a bright square in the middle
					grey = Math.abs(x - w / 2) < h / 6 && Math.abs(y - h / 2) < h / 6 ? 230 : 100;
				}
				frame[y * w + x] = (byte) grey;
			}
		}
		return frame;
	}

	private Stage stage() {
		Screen screen = game.getScreen();
		for (Field f : screen.getClass().getDeclaredFields()) if (f.getType() == Stage.class) return (Stage) field(screen, f.getName());
		return null;
	}

	private static String text(Actor actor) {
		if (actor instanceof ImageTextButton) return "[" + ((ImageTextButton) actor).getText().toString().replace('\n', ' ') + "]";
		if (actor instanceof Label) return ((Label) actor).getText().toString().replace('\n', ' ');
		return null;
	}

	private static void collect(Actor actor, List<String> texts) {
		if (!actor.isVisible()) return;
		String text = text(actor);
		if (text != null) texts.add(text);
		else if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) collect(child, texts);
	}

	private static Actor find(Actor actor, String shown) {
		String text = text(actor);
		if (actor.isVisible() && text != null && (text.equals(shown) || text.equals("[" + shown + "]"))) return actor;
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				Actor found = find(child, shown);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static EditText editText(Dialog dialog) {
		return find(dialog.getWindow().getDecorView(), EditText.class);
	}

	private static List<Button> buttons(AlertDialog dialog) {
		List<Button> buttons = new ArrayList<Button>();
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			Button button = dialog.getButton(which);
			if (button != null && button.getVisibility() == View.VISIBLE) buttons.add(button);
		}
		return buttons;
	}

	/** A field of the app's, as the stand-in reads what the phone shows. */
	public static Object field(Object owner, String name) {
		try {
			for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
				for (Field f : type.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return f.get(owner);
					}
				}
			}
			throw new NoSuchFieldException(name);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** What the phone shows, as the play prints it. */
	public String shows() {
		if (finished()) return "the app has finished\n";
		StringBuilder out = new StringBuilder();
		out.append("screen: ").append(screen()).append('\n');
		if (stage() != null) out.append("shows: ").append(String.join(" | ", texts())).append('\n');
		else out.append("draws: ").append(String.join(" | ", drawnTexts())).append('\n');
		if (dialog() != null) out.append("dialog: ").append(describeDialog()).append('\n');
		out.append("ad banner: ").append(bannerShows() ? "shown" : "hidden").append('\n');
		return out.toString();
	}

	/** Plays the file of user actions named by the system property "playfile". */
	@Test
	public void play() throws Exception {
		File file = new File(System.getProperty("playfile"));
		ScoreServer server = new ScoreServer();
		server.useAsProxy();
		try {
			start();
			System.out.print(shows());
			for (String line : Files.readAllLines(file.toPath())) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				if (finished()) break;
				System.out.println("> " + line);
				try {
					act(line, file.getAbsoluteFile().getParentFile());
				} catch (IllegalStateException | IllegalArgumentException | IOException e) {
					System.out.println("! " + e.getMessage());
				}
				System.out.print(shows());
			}
		} finally {
			server.stop();
		}
	}

	private void act(String line, File dir) throws IOException {
		String[] words = line.split(" ", 2);
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "tap":
			if (arg.matches("\\d+(\\.\\d+)? \\d+(\\.\\d+)?")) tap(Float.parseFloat(arg.split(" ")[0]), Float.parseFloat(arg.split(" ")[1]));
			else tap(arg);
			break;
		case "drag":
			String[] at = arg.split(" ");
			if (at.length != 4) throw new IllegalArgumentException("drag takes X1 Y1 X2 Y2: " + line);
			drag(Float.parseFloat(at[0]), Float.parseFloat(at[1]), Float.parseFloat(at[2]), Float.parseFloat(at[3]));
			break;
		case "back": back(); break;
		case "type": type(arg); break;
		case "cancel": press(openDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString()); break;
		case "press": press(arg); break;
		case "wait": run(Double.parseDouble(arg)); break;
		case "camera": camera(dir.toPath().resolve(arg).toFile()); break;
		default: throw new IllegalArgumentException("unknown action: " + line);
		}
	}
}
