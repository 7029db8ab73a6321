/*
 * Checks the state at startup: the frame title and credit label, the games listed from the default
 * database, which buttons show or are disabled, hint text on the status line, command-line
 * arguments used in place of the default settings, and a catalog that cannot be found. Each test
 * starts through Tutor.start, which waits for the first load.
 */
package lib.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Label;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import unnamed.ChessTutor;
import unnamed.Tutor;

public class StartTest {
	@After
	public void closeAll() {
		Tutor.closeAll();
	}

	@Test
	public void startsFromCtIniWithItsDatabaseListed() throws Exception {
		ChessTutor ct = Tutor.start();
		assertEquals("ChessTutor(TM) 2.7.1", Tutor.showing(MainFrame.class).getTitle());
		assertEquals("ChessTutor(TM) 2.7.1, by Jordan Blake", ((Label) ct.getComponent(0)).getText());
		assertArrayEquals(new String[] {"Untitled board",
				"(1) Adams, Mark vs. Brown, Jane, 1995.03.12, London [Rd. 3]  [ECO: B92]",
				"(2) Clark, Peter vs. Adams, Mark, 1995.03.13, London [Rd. 4]  [ECO: B02]",
				"(3) Dunn, Alice vs. Evans, Tom, 1996.10.02, Leeds [Rd. 1]  [ECO: B01]"}, Tutor.rows(ct));
		assertEquals("Loaded 3 PGN database games", Tutor.status(ct));
		// Run on its own, the program shows these five buttons, leaves Save absent and keeps Help
		// disabled.
		for (int id : new int[] {Tutor.LOAD, Tutor.REFRESH, Tutor.FILTER, Tutor.GAMESCORE, Tutor.STOP})
			assertTrue(Tutor.button(ct, id).isShowing());
		assertNull(Tutor.button(ct, Tutor.SAVE));
		assertFalse(Tutor.button(ct, Tutor.HELP).enabled);
	}

	@Test
	public void showsButtonHintsAndIgnoresDisabledButtons() throws Exception {
		ChessTutor ct = Tutor.start();
		BmpButton filter = Tutor.button(ct, Tutor.FILTER);
		// Entering a button shows its hint on the status line, and leaving restores the load
		// status.
		Tutor.mouse(filter, MouseEvent.MOUSE_ENTERED);
		assertEquals("Filter games", Tutor.status(ct));
		Tutor.mouse(filter, MouseEvent.MOUSE_EXITED);
		assertEquals("Loaded 3 PGN database games", Tutor.status(ct));
		// Stop with nothing loading sets no halt flag, and Filter still opens afterwards.
		Tutor.click(Tutor.button(ct, Tutor.STOP));
		assertFalse(Tutor.halted(ct));
		Tutor.click(filter);
		assertNotNull(Tutor.showing(FilterFrame.class));
	}

	@Test
	public void takesArgumentsInPlaceOfCtIniAndLogsStatus() throws Exception {
		File pgn = File.createTempFile("one", ".pgn");
		pgn.deleteOnExit();
		Files.write(pgn.toPath(), "[White \"Kim\"]\n[Black \"Lee\"]\n\n1. d4 d5 *\n".getBytes());
		// show_log=1 makes the log available, and each status line is added to it after a newline.
		ChessTutor ct = Tutor.start("catalog=" + pgn, "show_log=1");
		assertArrayEquals(new String[] {"(1) Kim vs. Lee"}, Tutor.rows(ct));
		assertTrue(Tutor.log(ct).contains("\nLoaded 1 PGN database games"));
		// with no select entry, row 0 is the first game
		Tutor.select(ct, 0);
		assertEquals("Kim vs. Lee", Tutor.showing(BoardFrame.class).getTitle());
	}

	@Test
	public void reportsACatalogThatDoesNotExist() throws Exception {
		// A missing path fails the load and puts FileNotFoundException in the status, while Filter
		// still works.
		ChessTutor ct = Tutor.start("catalog=no/such/games.pgn");
		assertTrue(Tutor.status(ct).startsWith("PGN Database Load failed: java.io.FileNotFoundException"));
		Tutor.click(Tutor.button(ct, Tutor.FILTER));
		assertNotNull(Tutor.showing(FilterFrame.class));
	}
}
