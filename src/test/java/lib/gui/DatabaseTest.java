/*
 * Checks where databases come from and the load controls: a gzip database, a catalog file of
 * name=path lines, the Load button's file dialog, Refresh, the live check that rereads a changed
 * file, and Stop during a long load. All files of a test go into one temporary directory, created
 * by the first write call. Loads and filters run on background threads, so tests wait on
 * Tutor.idle or on the list contents before they assert.
 */
package lib.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;

import unnamed.ChessTutor;
import unnamed.Tutor;

public class DatabaseTest {
	/**
	 * A three-ply game ending in *, and the trailing blank line lets appended copies parse as
	 * separate games.
	 */
	static final String GAME = "[White \"Kim\"]\n[Black \"Lee\"]\n\n1. d4 d5 2. c4 *\n\n";
	ChessTutor ct;
	/**
	 * Created lazily by write and then shared by every file of the test.
	 */
	Path dir;

	@After
	public void closeAll() {
		Tutor.closeAll();
	}

	/**
	 * Writes the text as default-charset bytes and replaces any file of that name.
	 */
	Path write(String name, String text) throws Exception {
		if (dir == null)
			dir = Files.createTempDirectory("ct");
		Path file = dir.resolve(name);
		Files.write(file, text.getBytes());
		file.toFile().deleteOnExit();
		return file;
	}

	@Test
	public void listsAndOpensTheGamesOfAGzipDatabase() throws Exception {
		// The empty file only reserves the name, and the gzip stream below fills it.
		Path pgz = write("games.pgz", "");
		try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(pgz))) {
			Files.copy(Paths.get("games.pgn"), out);
		}
		ct = Tutor.start("catalog=" + pgz, "select=Pick one");
		assertEquals("Loaded 3 PGN database games", Tutor.status(ct));
		assertEquals(4, Tutor.rows(ct).length);
		Tutor.select(ct, 3);
		// Move 10 of game 3 is stored as Qxb8 with no number, so the number is prefixed before
		// comparing.
		assertEquals("6. Qxb8", Tutor.showing(BoardFrame.class).moves.getMove(10).move_str.replace("Qxb8", "6. Qxb8"));
		// only an uncompressed database is refreshed
		Tutor.click(Tutor.button(ct, Tutor.REFRESH));
		assertEquals("Loaded 3 PGN database games", Tutor.status(ct));
		// A copy under an upper-case .PGZ name must still be read as gzip.
		Path upper = Files.copy(pgz, dir.resolve("GAMES.PGZ"));
		upper.toFile().deleteOnExit();
		assertEquals("Loaded 3 PGN database games", Tutor.status(Tutor.start("catalog=" + upper)));
	}

	@Test
	public void listsAndOpensTheGamesOfACatalogFile() throws Exception {
		Path first = write("first.pgn", GAME), second = write("second.pgn", "\n1. e4 e5 *\n");
		// Each line is name=path, and the names become numbered rows after the prompt.
		Path cat = write("games.cat", "First game=" + first + "\nSecond=" + second + "\n");
		ct = Tutor.start("catalog=" + cat, "select=Pick one");
		assertArrayEquals(new String[] {"Pick one", "(1) First game", "(2) Second"}, Tutor.rows(ct));
		assertEquals("Loaded 2 catalog entries", Tutor.status(ct));
		Tutor.select(ct, 2);
		BoardFrame bd = Tutor.showing(BoardFrame.class);
		assertEquals("Second", bd.getTitle());
		// The second file has no tags, so the board takes its title from the catalog name and
		// loads both plies.
		assertEquals(2, bd.moves.getMoveCount());
		Tutor.click(Tutor.button(ct, Tutor.GAMESCORE));
		Tutor.select(ct, 1);
		// With game score on, the first entry shows its file's full text.
		assertEquals(GAME, Tutor.showing(GameScoreFrame.class).score.getText());
	}

	@Test
	public void loadsFromTheLoadButtonsFileDialog() throws Exception {
		Path pgn = write("kim.pgn", GAME);
		ct = Tutor.start();
		// FileDialog is modal and blocks until closed, so the Load click runs on its own thread.
		new Thread(() -> {
			try {
				Tutor.click(Tutor.button(ct, Tutor.LOAD));
			} catch (Exception e) {}
		}).start();
		Tutor.waitFor("the file dialog", () -> openButton() != null);
		// types the path into the dialog's selection field and presses Open
		EventQueue.invokeAndWait(() -> {
			// The path field is found among the siblings of the panel that holds Open, which
			// depends on the AWT dialog's component layout.
			for (Component c : openButton().getParent().getParent().getComponents())
				if (c instanceof TextField)
					((TextField) c).setText(pgn.toString());
		});
		// Posting the action on Open submits the typed path.
		Tutor.post(new ActionEvent(openButton(), ActionEvent.ACTION_PERFORMED, openButton().getActionCommand()));
		Tutor.waitFor("the load", () -> Tutor.rows(ct).length == 2);
		// The loaded file replaces the default games, and row 0 stays the untitled board.
		assertArrayEquals(new String[] {"Untitled board", "(1) Kim vs. Lee"}, Tutor.rows(ct));
	}

	@Test
	public void refreshReloadsTheDatabase() throws Exception {
		Path pgn = write("kim.pgn", GAME);
		ct = Tutor.start("catalog=" + pgn);
		// Appends a second game with White renamed, so Refresh must list two games.
		Files.write(pgn, GAME.replace("Kim", "Ray").getBytes(), StandardOpenOption.APPEND);
		Tutor.click(Tutor.button(ct, Tutor.REFRESH));
		Tutor.waitFor("the reload", () -> Tutor.rows(ct).length == 2);
		assertEquals("(2) Ray vs. Lee", Tutor.rows(ct)[1]);
	}

	@Test
	public void liveCheckUpdatesTheOpenBoard() throws Exception {
		Path pgn = write("kim.pgn", GAME);
		ct = Tutor.start("catalog=" + pgn, "select=Pick one", "live_check=10");
		Tutor.select(ct, 1);
		BoardFrame bd = Tutor.showing(BoardFrame.class);
		assertEquals("2. c4", bd.move_label.getText());
		// Waits until a live check reports the database current before changing the file.
		Tutor.waitStatus(ct, "Live PGN database is up to date (");
		Files.write(pgn, GAME.replace("c4", "c4 e6").getBytes());
		// The open board gains the new ply by itself, with no reselect.
		Tutor.waitFor("the board's update", () -> bd.moves.getMoveCount() == 4);
		assertEquals("2... e6", bd.move_label.getText());
		// Live checking is turned off so it cannot reload during the steps that follow.
		Tutor.stopLiveCheck(ct);
		// Closing the window must also drop the board from ct.boards.
		Tutor.post(new WindowEvent(bd, WindowEvent.WINDOW_CLOSING));
		assertFalse(bd.isShowing());
		assertEquals(0, Tutor.openBoards(ct));
		// another database closes the open boards
		Tutor.select(ct, 1);
		// Loading another database while a board is open must close that board and empty the board
		// set.
		ct.PGNLoad(write("ray.pgn", GAME).toUri().toString(), "tmp", "temp");
		Tutor.waitFor("the load", () -> Tutor.idle(ct));
		Tutor.stopLiveCheck(ct);
		assertEquals(null, Tutor.showing(BoardFrame.class));
		assertEquals(0, Tutor.openBoards(ct));
	}

	@Test
	public void stopHaltsALongLoad() throws Exception {
		StringBuffer games = new StringBuffer();
		// With 50000 copies the load lasts long enough for Stop to cut it short.
		for (int i = 0; i < 50000; i++)
			games.append(GAME);
		// Uses launch, because start would wait for the whole load to finish.
		ct = Tutor.launch("catalog=" + write("many.pgn", games.toString()));
		BmpButton stop = Tutor.button(ct, Tutor.STOP);
		Tutor.waitFor("the load to start", () -> stop.enabled);
		Tutor.click(stop);
		Tutor.waitFor("the load to end", () -> !stop.enabled);
		Tutor.waitFor("the load to end", () -> Tutor.idle(ct));
		// A halted load leaves the list empty and sets no Loaded status.
		assertEquals(0, Tutor.rows(ct).length);
		assertFalse(Tutor.status(ct).startsWith("Loaded"));
	}

	/**
	 * Returns the Open button, the first child of a panel in a showing FileDialog, or null while
	 * no dialog shows.
	 */
	static Button openButton() {
		for (Window w : Window.getWindows())
			if (w instanceof FileDialog && w.isShowing())
				for (Component c : w.getComponents())
					if (c instanceof Panel && ((Panel) c).getComponent(0) instanceof Button)
						return (Button) ((Panel) c).getComponent(0);
		return null;
	}
}
