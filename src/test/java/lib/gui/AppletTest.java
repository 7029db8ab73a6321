/*
 * Runs ChessTutor inside a MainFrame with applet parameters and checks what that setup changes:
 * the catalog list with its URL picker, Save and Help reaching showDocument, and Save staying
 * disabled for a gzip database. The anonymous host subclass records the last URL passed to
 * showDocument in shown. Each test must call host before reading ct, because host waits for the
 * first load to end. After every test, Tutor.closeAll disposes each frame so that windows do not
 * carry over into the next test.
 */
package lib.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;

import unnamed.ChessTutor;
import unnamed.Tutor;

/**
 * ChessTutor as an applet, hosted by MainFrame in place of the browser, whose showDocument is only
 * noted.
 */
public class AppletTest {
	/**
	 * JUnit builds a fresh instance for each test method, so every test gets its own ChessTutor.
	 */
	ChessTutor ct = new ChessTutor();
	/**
	 * Holds the last URL the host's showDocument received and stays null until Save or Help
	 * reaches it.
	 */
	URL shown;

	@After
	public void closeAll() {
		Tutor.closeAll();
	}

	/**
	 * Wraps ct in a host frame built from name=value parameters, then blocks until the first load
	 * ends so that assertions see a finished list.
	 */
	void host(String... params) throws Exception {
		new MainFrame(ct, params, 600, 300) {
			public void showDocument(URL url, String target) {
				shown = url;
			}
		};
		Tutor.waitStarted(ct);
	}

	@Test
	public void listsTheCatalogAndLoadsAPickedUrl() throws Exception {
		// The pgn file holds one game, and the txt file is not a PGN database, so it drives the
		// error path.
		File other = File.createTempFile("other", ".pgn"), notes = File.createTempFile("notes", ".txt");
		other.deleteOnExit();
		notes.deleteOnExit();
		Files.write(other.toPath(), "[White \"Kim\"]\n[Black \"Lee\"]\n\n1. d4 d5 *\n".getBytes());
		// pgn_count is 3 but only entries 1 and 3 are given, and the assertion below expects a
		// picker of just two URLs.
		host("catalog=games.pgn", "select=Pick a game", "pgn_count=3", "pgn_url1=" + other.toURI(),
				"pgn_url3=" + notes.toURI());
		assertNull(Tutor.button(ct, Tutor.LOAD));
		assertTrue(Tutor.button(ct, Tutor.SAVE).enabled);
		// The four rows are the select prompt plus the three games of games.pgn.
		assertEquals(4, Tutor.rows(ct).length);
		Tutor.select(ct, 2);
		// Row 2 is the second game, whose board holds 16 plies.
		assertEquals(16, Tutor.showing(BoardFrame.class).moves.getMoveCount());
		// Finds the URL picker by its place in the layout, as the second child of the applet's
		// component 4, so a layout change breaks this lookup.
		Choice urls = (Choice) ((java.awt.Container) ct.getComponent(4)).getComponent(1);
		assertEquals(2, urls.getItemCount());
		urls.select(0);
		// Selecting a Choice from code fires no ItemEvent, so the event is posted by hand to start
		// the load.
		Tutor.post(new ItemEvent(urls, ItemEvent.ITEM_STATE_CHANGED, urls.getItem(0), ItemEvent.SELECTED));
		// The load runs in the background, so this waits until the list holds the prompt and the
		// one game.
		Tutor.waitFor("the picked database", () -> Tutor.rows(ct).length == 2);
		assertArrayEquals(new String[] {"Pick a game", "(1) Kim vs. Lee"}, Tutor.rows(ct));
		urls.select(1);
		Tutor.post(new ItemEvent(urls, ItemEvent.ITEM_STATE_CHANGED, urls.getItem(1), ItemEvent.SELECTED));
		// Picking the text file yields an error status instead of a game list.
		assertEquals("Error: The specified URL is not a PGN database", Tutor.status(ct));
	}

	@Test
	public void handsSaveAndHelpToTheBrowser() throws Exception {
		host("catalog=games.pgn", "help_file=file:/help/index.html");
		Tutor.click(Tutor.button(ct, Tutor.SAVE));
		// Save hands the browser the absolute file URL of the catalog.
		assertEquals(new File("games.pgn").getAbsoluteFile().toURI().toURL(), shown);
		Tutor.click(Tutor.button(ct, Tutor.HELP));
		assertEquals(new URL("file:/help/index.html"), shown);
	}

	@Test
	public void keepsSaveDisabledForACompressedDatabase() throws Exception {
		File pgz = File.createTempFile("games", ".pgz");
		pgz.deleteOnExit();
		// Writes a gzip copy of games.pgn so that the catalog name ends in .pgz.
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(pgz))) {
			Files.copy(new File("games.pgn").toPath(), out);
		}
		host("catalog=" + pgz.toURI());
		assertEquals("Loaded 3 PGN database games", Tutor.status(ct));
		// The compressed database loads, but Save stays disabled.
		assertFalse(Tutor.button(ct, Tutor.SAVE).enabled);
	}
}
