/*
 * Plays the app end to end on Robolectric through Phone. The jobs covered are the menu with saved
 * records, nickname editing, score upload, the hall of fame and its sorting, server failures, a
 * full game and the back key. Before each test, a local ScoreServer is set up to receive the
 * game's HTTP requests. Records are seeded into the SharedPreferences file the game reads. Each
 * test starts the phone only after its own setup, so seeded records and server scores are in place
 * when the app first reads them.
 */
package fja.geodiversion.augmented.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/** Each job of the game, played on the phone stand-in against the score server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	/**
	 * The title and the three menu buttons in screen order; bracketed texts are buttons.
	 */
	private static final List<String> MENU_BUTTONS = asList("Augmented Invaders", "[just play!]", "[show fast-fingers]", "[upload your score]");
	private ScoreServer server;
	private final Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		Phone.assumeNatives();
		server = new ScoreServer();
		server.useAsProxy();
	}

	@After
	public void tearDown() {
		// setUp may fail before server is set.
		if (server != null) server.stop();
	}

	private static SharedPreferences prefs() {
		// The game's preferences file; writing it before phone.start() seeds the records the menu
		// shows.
		return RuntimeEnvironment.getApplication().getSharedPreferences("augmented_invaders", 0);
	}

	private static void saveRecords(int points) {
		// commit writes synchronously, so the values are stored before the app starts.
		prefs().edit().putString("nick", "ann").putInt("points", points).putFloat("maxfreq", 3.5f).putInt("mintime", 180).commit();
	}

	private List<String> rows() {
		List<String> texts = phone.texts();
		// Drops the five header texts (title, label and three column buttons) and the two closing
		// lines. What remains is four texts per score row.
		return texts.subList(5, texts.size() - 2);
	}

	private List<String> nicksOfThreeRows() {
		List<String> rows = rows();
		// Each row is nick, points, frequency, time, so the nicks are every fourth text.
		return asList(rows.get(0), rows.get(4), rows.get(8));
	}

	@Test
	public void startShowsTheMenuWithTheSavedRecords() {
		saveRecords(120);
		phone.start();
		assertEquals("MainMenuScreen", phone.screen());
		// Texts 4 to 11 pair each record's label with its value, so text 5 is the nick.
		assertEquals(MENU_BUTTONS, phone.texts().subList(0, 4));
		assertEquals(asList("Nickname", "ann", "Max points", "120", "Max firing frequency (shoots/s)", "3.5",
				"Min time between shoots (milliseconds)", "180"), phone.texts().subList(4, 12));
		assertTrue(phone.bannerShows());
	}

	@Test
	public void nicknameIsTypedFiltered() {
		saveRecords(0);
		phone.start();
		phone.tap("Nickname");
		assertEquals("Change nickname: [ann] <OK> <Cancel>", phone.describeDialog());
		// phone.type also confirms the dialog. The filtered nick replaces text 5 and is saved to
		// the preferences at once.
		phone.type("Zoë \"Bo\" \\o'k");
		assertEquals("Zo Bo ok", phone.texts().get(5));
		assertEquals("Zo Bo ok", prefs().getString("nick", null));
		// The nick's text opens the dialog again, and Cancel closes it without changing the nick.
		phone.tap("Zo Bo ok");
		phone.press("Cancel");
		assertEquals(null, phone.dialog());
		assertEquals("Zo Bo ok", phone.texts().get(5));
	}

	@Test
	public void uploadStoresTheScoreOnceAndTheHallOfFameListsIt() {
		saveRecords(120);
		phone.start();
		phone.tap("upload your score");
		assertEquals("Upload score: [ann] <OK> <Cancel>", phone.describeDialog());
		phone.type("Zoë");
		// The server received exactly one score line, with the filtered nick.
		assertEquals(asList("Zo,120,3.5,180"), server.scores);
		assertEquals("Upload score: Score uploaded <ok>", phone.describeDialog());
		phone.press("ok");
		phone.tap("upload your score");
		// A second tap shows a label instead of uploading again.
		assertTrue(phone.texts().contains("[Score already uploaded]"));
		phone.tap("show fast-fingers");
		assertEquals(asList("Zo", "120", "3.5", "180"), rows());
	}

	@Test
	public void uploadAsksToPlayFirstWithoutPoints() {
		saveRecords(0);
		phone.start();
		phone.tap("upload your score");
		// Without points, only the fourth button's label changes. After 2.1 s it changes back, and
		// no dialog has opened.
		assertEquals(MENU_BUTTONS.subList(0, 3), phone.texts().subList(0, 3));
		assertEquals("[Play before, right?]", phone.texts().get(3));
		phone.run(2.1);
		assertEquals(MENU_BUTTONS, phone.texts().subList(0, 4));
		assertEquals(null, phone.dialog());
	}

	@Test
	public void uploadWithTheServerDownSaysSo() {
		saveRecords(120);
		// Stopping the server before start makes the upload fail. Afterwards the upload button
		// offers the dialog again, since nothing was stored.
		server.stop();
		phone.start();
		phone.tap("upload your score");
		phone.type("ann");
		assertEquals("Upload score: Ups...Score not uploaded. Internet problems? <You forgive me>", phone.describeDialog());
		phone.press("You forgive me");
		phone.tap("upload your score");
		assertEquals("Upload score: [ann] <OK> <Cancel>", phone.describeDialog());
	}

	@Test
	public void hallOfFameListsTheStoredScoresInTheChosenOrder() {
		server.scores.addAll(asList("ann,120,4.0,90", "bob,300,2.25,180", "cid,50,3.5,250"));
		phone.start();
		phone.tap("show fast-fingers");
		assertEquals("FastFingersScreen", phone.screen());
		// The default order is by points, highest first. Tapping Points flips it to lowest first,
		// while the frequency column starts from the highest.
		assertEquals(asList("bob", "300", "2.25", "180", "ann", "120", "4.0", "90", "cid", "50", "3.5", "250"), rows());
		phone.tap("Points");
		assertEquals(asList("cid", "ann", "bob"), nicksOfThreeRows());
		phone.tap("Max firing frequency (shoots/s)");
		assertEquals(asList("ann", "cid", "bob"), nicksOfThreeRows());
		phone.drag(400, 300, 100, 300);
		phone.run(1);
		phone.tap("Min time between shoots (millis)");
		// The time column starts lowest first, and a second tap reverses it.
		assertEquals(asList("ann", "bob", "cid"), nicksOfThreeRows());
		phone.tap("Min time between shoots (millis)");
		assertEquals(asList("cid", "bob", "ann"), nicksOfThreeRows());
		phone.back();
		assertEquals("MainMenuScreen", phone.screen());
	}

	@Test
	public void hallOfFameAfterAnUploadShowsEachScoreOfTheServerOnce() {
		// The server already holds bob. After ann's upload the fetched list must show each row
		// once, so the list fetched before the upload is replaced rather than appended to.
		server.scores.add("bob,300,2.25,250");
		saveRecords(120);
		phone.start();
		phone.tap("show fast-fingers");
		phone.back();
		phone.tap("upload your score");
		phone.type("ann");
		phone.press("ok");
		phone.tap("show fast-fingers");
		assertEquals(asList("Augmented Invaders Fastfingers Hall of fame", "fastfinger", "[Points]",
				"[Max firing frequency (shoots/s)]", "[Min time between shoots (millis)]"), phone.texts().subList(0, 5));
		assertEquals(asList("bob", "300", "2.25", "250", "ann", "120", "3.5", "180"), rows());
	}

	@Test
	public void hallOfFameWithNoScoresYetShowsTheEmptyListOnce() {
		phone.start();
		phone.tap("show fast-fingers");
		// With no scores, only the two closing texts follow the header, and sorting must not
		// repeat them.
		List<String> empty = asList("end of the very best fasfingers", " * * * ");
		assertEquals(empty, phone.texts().subList(5, phone.texts().size()));
		phone.tap("Points");
		assertEquals(empty, phone.texts().subList(5, phone.texts().size()));
	}

	@Test
	public void hallOfFameShowsAServerError() throws Exception {
		// A server on a free loopback port that answers every request with status 500. Pointing
		// http.proxyPort at it sends the game's requests there.
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
		try {
			phone.start();
			phone.tap("show fast-fingers");
			assertEquals("ups! there is a problem out there...", phone.texts().get(0));
		} finally {
			// stop(0) shuts the server down without waiting for open exchanges.
			failing.stop(0);
		}
	}

	@Test
	public void playEndsWhenTheShipIsLostThreeTimesAndSavesTheRecords() {
		saveRecords(0);
		phone.start();
		phone.tap("just play!");
		assertEquals("InvadersScreen", phone.screen());
		CameraControler camera = (CameraControler) phone.game.invadersScreen.cam;
		assertTrue(shadowOf(camera.camera).isPreviewing());
		assertFalse(phone.bannerShows());
		// A game starts with no points, three lives and a zero firing frequency, and the banner is
		// hidden while playing.
		assertTrue(phone.drawnTexts().containsAll(asList("POINTS: 0", "LIFES: 3", "0.0 hits/s")));

		// Private fields of the screen are read through reflection.
		Object ship = Phone.field(phone.game.invadersScreen, "starship");
		List<?> fires = (List<?>) Phone.field(phone.game.invadersScreen, "lstFires");
		// Two taps at (100, 700) fire shots and set the ship's target. After a second, the ship's
		// x is within 10 of 100.
		phone.tap(100, 700);
		phone.tap(100, 700);
		assertTrue(fires.size() > 0);
		phone.run(1);
		assertEquals(100, (Float) Phone.field(ship, "x"), 10);
		phone.run(3);
		assertFalse(phone.drawnTexts().contains("0.0 hits/s"));

		// Up to 90 s of play, stopping as soon as the menu returns once all three ships are lost.
		for (int second = 0; second < 90 && phone.screen().equals("InvadersScreen"); second++) phone.run(1);
		assertEquals("MainMenuScreen", phone.screen());
		float maxFreq = prefs().getFloat("maxfreq", 0);
		assertTrue(maxFreq > 0);
		List<String> menu = phone.texts();
		// Texts 9 and 11 are the frequency and time values, and they must match what the game just
		// saved.
		assertEquals(String.valueOf(maxFreq), menu.get(9));
		assertEquals(String.valueOf(prefs().getInt("mintime", 0)), menu.get(11));
		assertTrue(phone.bannerShows());
	}

	@Test
	public void backDuringPlayAsksBeforeLeaving() {
		phone.start();
		phone.tap("just play!");
		phone.back();
		assertEquals("Back to the menu: Leave the game? <Yes> <No>", phone.describeDialog());
		// The drawn interval text reads 9999 millis while the dialog is up, and 3000 millis four
		// seconds after No.
		phone.run(4);
		assertTrue("the game waits", phone.drawnTexts().contains("9999 millis"));
		phone.press("No");
		phone.run(4);
		assertTrue("the game goes on", phone.drawnTexts().contains("3000 millis"));
		CameraControler camera = (CameraControler) phone.game.invadersScreen.cam;
		phone.back();
		phone.press("Yes");
		assertEquals("MainMenuScreen", phone.screen());
		// Leaving through Yes returns to the menu and releases the camera.
		assertTrue(shadowOf(camera.camera).isReleased());
	}

	@Test
	public void backOnTheMenuFinishesTheApp() {
		phone.start();
		phone.back();
		// Back on the menu ends the activity.
		assertTrue(phone.finished());
	}
}
