/*
 * Drives FilterFrame. Each call fills the five fields for moves, ECO, player, opening and
 * variation, presses OK, waits for the filter thread, and then reads back the game numbers left in
 * the list. Criteria are tried alone and combined, against a catalog whose games must be read from
 * their own files, and Cancel must keep the last applied criteria.
 */
package lib.gui;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;

import unnamed.ChessTutor;
import unnamed.Tutor;

public class FilterTest {
	ChessTutor ct;

	@After
	public void closeAll() {
		Tutor.closeAll();
	}

	/** Runs the filter from its window and gives the game numbers listed, then the status. */
	String filter(String moves, String eco, String player, String opening, String variation) throws Exception {
		// The Filter button opens a FilterFrame that already shows the last criteria.
		Tutor.click(Tutor.button(ct, Tutor.FILTER));
		FilterFrame ff = Tutor.showing(FilterFrame.class);
		ff.moves.setText(moves);
		ff.eco.setText(eco);
		ff.player.setText(player);
		ff.opening.setText(opening);
		ff.variation.setText(variation);
		// OK arrives as a posted action and the filter runs in the background, so the next line
		// waits for idle.
		Tutor.post(new ActionEvent(ff.ok, ActionEvent.ACTION_PERFORMED, "OK"));
		Tutor.waitFor("the filter", () -> Tutor.idle(ct));
		String listed = "";
		String rows[] = Tutor.rows(ct);
		// Row 0 is the prompt or untitled board, so rows start at 1, and from a row such as "(2)
		// Clark" only "2" is kept.
		for (int i = 1; i < rows.length; i++)
			listed += rows[i].substring(1, rows[i].indexOf(')')) + " ";
		// For example, two matches give "2 3 Found 2 matching entries."
		return listed + Tutor.status(ct);
	}

	@Test
	public void listsTheGamesThatMeetEachCriterion() throws Exception {
		ct = Tutor.start();
		// A moves criterion matches games that open with those moves, with or without move
		// numbers.
		assertEquals("1 Found 1 matching entries.", filter("1. e4 c5", "", "", "", ""));
		assertEquals("3 Found 1 matching entries.", filter("e4 d5 exd5", "", "", "", ""));
		// The ECO prefix B0 matches B02 and B01 but not B92.
		assertEquals("2 3 Found 2 matching entries.", filter("", "B0", "", "", ""));
		// A player name matches either colour.
		assertEquals("1 2 Found 2 matching entries.", filter("", "", "Adams", "", ""));
		assertEquals("1 Found 1 matching entries.", filter("", "", "", "Sicilian", "Najdorf"));
		assertEquals("Found 0 matching entries.", filter("", "", "", "Sicilian", "Dragon"));
		assertEquals("2 Found 1 matching entries.", filter("1. e4", "B02", "Adams", "", ""));
		// Empty criteria list every game again.
		assertEquals("1 2 3 Found 3 matching entries.", filter("", "", "", "", ""));
	}

	@Test
	public void readsTheGamesOfACatalogFileFromTheirFiles() throws Exception {
		Path kim = Files.createTempFile("kim", ".pgn"), ray = Files.createTempFile("ray", ".pgn"), cat = Files.createTempFile("games", ".cat");
		Files.write(kim, "[White \"Kim\"]\n[Black \"Lee\"]\n\n1. d4 d5 *\n".getBytes());
		Files.write(ray, "[White \"Ray\"]\n[Black \"Lee\"]\n\n1. e4 e5 *\n".getBytes());
		// The catalog names only the games, so the filter must open each file to see its players
		// and moves.
		Files.write(cat, ("Kim=" + kim + "\nRay=" + ray + "\n").getBytes());
		for (Path p : new Path[] {kim, ray, cat})
			p.toFile().deleteOnExit();
		ct = Tutor.start("catalog=" + cat, "select=Pick one");
		// Both games have Lee, but only Ray's opens with 1. e4, so entry 2 remains.
		assertEquals("2 Found 1 matching entries.", filter("1. e4", "", "Lee", "", ""));
	}

	@Test
	public void showsTheCurrentCriteriaAndCancelKeepsThem() throws Exception {
		ct = Tutor.start();
		filter("1. e4", "", "Adams", "", "");
		Tutor.click(Tutor.button(ct, Tutor.FILTER));
		FilterFrame ff = Tutor.showing(FilterFrame.class);
		assertEquals("1. e4", ff.moves.getText());
		assertEquals("Adams", ff.player.getText());
		ff.player.setText("Dunn");
		// Cancel closes the frame and discards the edited player.
		Tutor.post(new ActionEvent(ff.cancel, ActionEvent.ACTION_PERFORMED, "Cancel"));
		assertEquals(null, Tutor.showing(FilterFrame.class));
		Tutor.click(Tutor.button(ct, Tutor.FILTER));
		assertEquals("Adams", Tutor.showing(FilterFrame.class).player.getText());
		// Ends with no criteria set.
		filter("", "", "", "", "");
	}
}
