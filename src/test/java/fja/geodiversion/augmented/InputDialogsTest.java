/*
 * Checks the nickname and upload dialogs with libGDX's app, preferences and network replaced by
 * proxies that record or capture calls. The typed nick is filtered and stored. The upload posts
 * the records as form fields. The HTTP outcome is reported to the score table.
 */
package fja.geodiversion.augmented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.net.HttpStatus;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** NicknameInputDialog and UploadInputDialog, with the platform's calls noted. */
public class InputDialogsTest {
	private final AugmentedGame game = Fixtures.game();
	private final List<String> table = new ArrayList<String>();
	/**
	 * Every call to the score table is noted by name, and notifyUploaded also notes its argument,
	 * so the list reads as the sequence of callbacks.
	 */
	private final IRefreshScoreTable scoreTable = Fixtures.answering(IRefreshScoreTable.class, table,
			(name, args) -> name.equals("notifyUploaded") ? table.add("uploaded " + args[0]) : null);
	private Net.HttpRequest request;
	private Net.HttpResponseListener listener;

	@Before
	public void setUp() {
		Gdx.app = Fixtures.nothing(Application.class);
		AugmentedGame.prefs = Fixtures.nothing(Preferences.class);
		// Keeps the request and the listener handed to the network instead of sending anything, so
		// the test can answer by hand.
		Gdx.net = Fixtures.answering(Net.class, null, (name, args) -> {
			request = (Net.HttpRequest) args[0];
			listener = (Net.HttpResponseListener) args[1];
			return null;
		});
		game.nick = "ann";
		game.maxPoints = 120;
		game.maxFreq = 3.5f;
		game.minTime = 180;
	}

	@Test
	public void nicknameDropsQuotesBackslashesAndNonAsciiAndKeepsSixteen() {
		NicknameInputDialog dialog = new NicknameInputDialog(game, scoreTable);
		// Non-ASCII letters, double quotes, backslashes and apostrophes are dropped, while spaces
		// stay.
		dialog.input("Zoë \"Bo\" \\o'k");
		assertEquals("Zo Bo ok", game.nick);
		assertEquals("refreshScore", table.get(0));
		// The dropped é does not count toward the sixteen characters kept: "abcdefghij" plus
		// "klmnop".
		dialog.input("abcdefghij\u00e9klmnopqrstu");
		assertEquals("abcdefghijklmnop", game.nick);
		dialog.canceled();
		assertEquals("abcdefghijklmnop", game.nick);
	}

	@Test
	public void uploadSendsTheFilteredNickAndRecordsAndReportsTheAnswer() {
		UploadInputDialog dialog = new UploadInputDialog(game, scoreTable);
		dialog.input("Zoë's");
		assertEquals("Zos", game.nick);
		assertEquals(Net.HttpMethods.POST, request.getMethod());
		assertEquals(Constants.SERVER_POST_URL, request.getUrl());
		for (String field : new String[] { "nick=Zos", "points=120", "maxfreq=3.5", "mintime=180" })
			assertTrue(request.getContent(), ("&" + request.getContent() + "&").contains("&" + field + "&"));

		// Set beforehand so the test can see the successful upload clear it.
		game.downloadedScores = true;
		listener.handleHttpResponse(Fixtures.answering(Net.HttpResponse.class, null, (name, args) -> name.equals("getStatus") ? new HttpStatus(200) : null));
		assertTrue(game.uploadedScore);
		assertFalse("the hall of fame fetches the scores again", game.downloadedScores);
		listener.failed(new Exception());
		// One refreshScore comes from the input; then notifyUploaded(true) follows the status 200
		// answer and notifyUploaded(false) the failure, with no further refresh.
		assertEquals("[refreshScore, notifyUploaded, uploaded true, notifyUploaded, uploaded false]", table.toString());
	}
}
