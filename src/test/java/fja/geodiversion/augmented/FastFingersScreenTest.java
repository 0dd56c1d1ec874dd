/*
 * Exercises FastFingersScreen's score parsing and sorting without a display. The private
 * _parseScores is reached through reflection. Both parsing and sorting work on game.scores, whose
 * contents every parse replaces. Each CSV line holds a nick, points, max frequency and min time,
 * in that order.
 */
package fja.geodiversion.augmented;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FastFingersScreenTest {
	private final AugmentedGame game = Fixtures.game();
	private final FastFingersScreen screen = new FastFingersScreen(game);

	{
		// The screen parses into game.scores, so the list must exist before the first parse.
		game.scores = new ArrayList<Score>();
	}

	private void parse(String csv) throws Exception {
		Method parse = FastFingersScreen.class.getDeclaredMethod("_parseScores", String.class);
		parse.setAccessible(true);
		// Any exception thrown inside the method reaches the caller wrapped in an
		// InvocationTargetException.
		parse.invoke(screen, csv);
	}

	private List<String> nicks() {
		List<String> nicks = new ArrayList<String>();
		for (Score score : game.scores) nicks.add(score.nick);
		return nicks;
	}

	@Test
	public void parsesOneScoreALineReplacingTheList() throws Exception {
		parse("ann,120,3.5,180\nbob,300,2.25,250\n");
		assertEquals(asList("ann", "bob"), nicks());
		Score bob = game.scores.get(1);
		assertEquals(300, bob.points);
		assertEquals(2.25f, bob.max_freq, 0);
		assertEquals(250, bob.min_time);
		parse("ann,120,3.5,180\nbob,300,2.25,250\ncid,50,4.0,90");
		assertEquals(asList("ann", "bob", "cid"), nicks());
		// Blank lines are skipped, and a missing final newline still yields the last row.
		parse("ann,120,3.5,180\n\nbob,300,2.25,250");
		assertEquals(asList("ann", "bob"), nicks());
		parse("");
		assertEquals(asList(), nicks());
		try {
			// A line with too few fields is not skipped: reading its missing columns throws.
			parse("dan,70");
			fail();
		} catch (InvocationTargetException e) {
			assertEquals(ArrayIndexOutOfBoundsException.class, e.getCause().getClass());
		}
	}

	@Test
	public void sortsByTheChosenColumnKeepingTiesInOrder() throws Exception {
		parse("ann,120,3.5,180\nbob,300,2.25,250\ncid,50,4.0,90\ndan,120,1.0,90");
		// The first three flags pick points, frequency or time; the last picks descending (true)
		// or ascending (false). Each call reorders game.scores, so ties keep the order left by the
		// previous call: ann and dan at 120 points, then cid and dan at 90 ms.
		screen._getSortedScores(true, false, false, true);
		assertEquals(asList("bob", "ann", "dan", "cid"), nicks());
		screen._getSortedScores(true, false, false, false);
		assertEquals(asList("cid", "ann", "dan", "bob"), nicks());
		screen._getSortedScores(false, true, false, true);
		assertEquals(asList("cid", "ann", "bob", "dan"), nicks());
		screen._getSortedScores(false, false, true, false);
		assertEquals(asList("cid", "dan", "ann", "bob"), nicks());
	}
}
