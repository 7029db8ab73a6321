/*
 * Opens games from the default three-game database into BoardFrame windows. It checks the
 * position, the move label and the comment panes as the buttons step, go back, reset, jump and
 * play through a game. Row 0 is an untitled board and rows 1 to 3 are the games. The pos array is
 * read as 64 squares from a8 to h1, and a black piece is its white code plus 8.
 */
package lib.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import lib.util.Chessman;
import lib.util.PGNfile;
import unnamed.ChessTutor;
import unnamed.Tutor;

public class BoardTest {
	/**
	 * Offset added to a piece code for a black piece, as in KING + BLACK on g8.
	 */
	static final int BLACK = 8;
	ChessTutor ct;

	@After
	public void closeAll() {
		Tutor.closeAll();
	}

	/**
	 * Selecting a row opens its board, and the newest showing BoardFrame is returned.
	 */
	BoardFrame open(int row) throws Exception {
		Tutor.select(ct, row);
		return Tutor.showing(BoardFrame.class);
	}

	static int at(BoardFrame bd, String square) {
		// Maps a square to its index in the array, rank 8 first. For example e4 gives ('8'-'4')*8
		// + 4 = 36, a8 gives 0 and h1 gives 63.
		return bd.pos[('8' - square.charAt(1)) * 8 + square.charAt(0) - 'a'];
	}

	void press(BoardFrame bd, int id) throws Exception {
		// Posts the full mouse sequence of Tutor.click, so the button reacts as it does to a user
		// and is not called directly.
		Tutor.click(bd.button_bar.getButton(id));
	}

	@Test
	public void opensAGameAndStepsThroughIt() throws Exception {
		ct = Tutor.start();
		BoardFrame bd = open(1);
		// The title joins the players, date, site, round and ECO tags.
		assertEquals("Adams, Mark vs. Brown, Jane, 1995.03.12, London [Rd. 3]  [ECO: B92]", bd.getTitle());
		assertArrayEquals(PGNfile.startPosition(), bd.pos);
		press(bd, BoardFrame.BTN_PLAYNEXT);
		assertEquals("1. e4", bd.move_label.getText());
		assertEquals(Chessman.PAWN, at(bd, "e4"));
		assertEquals(0, at(bd, "e2"));
		// Brace comment text goes to comment_text and bracketed teaching text to teach_text, and a
		// move with no teaching text clears that pane.
		assertEquals("A classic start.", bd.comment_text.getText());
		assertEquals("The king's pawn takes the centre and frees the bishop and queen.", bd.teach_text.getText());
		press(bd, BoardFrame.BTN_PLAYNEXT);
		assertEquals("1... c5", bd.move_label.getText());
		assertEquals("", bd.teach_text.getText());
		press(bd, BoardFrame.BTN_GOBACK);
		assertEquals("1. e4", bd.move_label.getText());
		assertEquals(0, at(bd, "c5"));
		press(bd, BoardFrame.BTN_RESET);
		assertArrayEquals(PGNfile.startPosition(), bd.pos);
		assertEquals("", bd.move_label.getText());
		// gotoPly(8) leaves the board after eight plies, so two steps reach Black's fifth move
		// with its ! mark kept.
		bd.gotoPly(8);
		press(bd, BoardFrame.BTN_PLAYNEXT);
		press(bd, BoardFrame.BTN_PLAYNEXT);
		assertEquals("5... a6!", bd.move_label.getText());
	}

	@Test
	public void playsAllUntilTheEndOrStop() throws Exception {
		ct = Tutor.start();
		BoardFrame bd = open(3);
		BmpButton stop = bd.button_bar.getButton(BoardFrame.BTN_STOP);
		// Starting at ply 10 of a 12-ply game keeps the play-all run short. Stop is enabled while
		// it plays and turns off at the end.
		bd.gotoPly(10);
		press(bd, BoardFrame.BTN_PLAYALL);
		assertTrue(stop.enabled);
		Tutor.waitFor("the last ply", () -> !stop.enabled);
		assertEquals("6... O-O", bd.move_label.getText());
		press(bd, BoardFrame.BTN_RESET);
		press(bd, BoardFrame.BTN_PLAYALL);
		// Presses Stop right after the first ply. The pause gives any timed step the chance to
		// happen, yet the ply must still be 1.
		Tutor.waitFor("a ply played", () -> bd.ply == 1);
		press(bd, BoardFrame.BTN_STOP);
		Thread.sleep(1500);
		assertEquals(1, bd.ply);
		assertFalse(stop.enabled);
	}

	@Test
	public void movesPiecesByTheRules() throws Exception {
		ct = Tutor.start();
		BoardFrame bd = open(1);
		// Both sides castle kingside in game 1, so kings and rooks stand on g and f and their home
		// squares are empty.
		bd.gotoLastPly();
		assertEquals(Chessman.KING, at(bd, "g1"));
		assertEquals(Chessman.ROOK, at(bd, "f1"));
		assertEquals(Chessman.KING + BLACK, at(bd, "g8"));
		assertEquals(Chessman.ROOK + BLACK, at(bd, "f8"));
		assertEquals(0, at(bd, "h1") + at(bd, "e1") + at(bd, "h8") + at(bd, "e8"));
		bd = open(2);
		// Ply 5 of game 2 is the en passant capture, which empties d5.
		bd.gotoPly(5);
		assertEquals("3. exd6", bd.move_label.getText());
		assertEquals(Chessman.PAWN, at(bd, "d6"));
		assertEquals(0, at(bd, "d5"));
		// At ply 11 Ne2 must come from g1 because the knight on c3 is pinned, so both squares hold
		// a knight.
		bd.gotoPly(11);
		assertEquals(Chessman.KNIGHT, at(bd, "e2"));
		assertEquals(Chessman.KNIGHT, at(bd, "c3"));
		assertEquals("The knight on c3\nis pinned.", bd.comment_text.getText());
		// Nbd7 uses its file hint, so b8 empties.
		bd.gotoPly(12);
		assertEquals(Chessman.KNIGHT + BLACK, at(bd, "d7"));
		assertEquals(0, at(bd, "b8"));
		bd = open(3);
		// Ply 9 of game 3 is bxa8=Q, and going back restores the pawn and the captured rook.
		bd.gotoPly(9);
		assertEquals(Chessman.QUEEN, at(bd, "a8"));
		assertEquals(0, at(bd, "b7"));
		press(bd, BoardFrame.BTN_GOBACK);
		assertEquals(Chessman.PAWN, at(bd, "b7"));
		assertEquals(Chessman.ROOK + BLACK, at(bd, "a8"));
	}

	@Test
	public void showsTheGameScoreWhileSwitchedOn() throws Exception {
		ct = Tutor.start();
		// The game score button toggles, and while it is on, selecting a game shows its text in a
		// GameScoreFrame.
		BmpButton score = Tutor.button(ct, Tutor.GAMESCORE);
		Tutor.click(score);
		assertTrue(score.GetOn());
		Tutor.select(ct, 2);
		GameScoreFrame gs = Tutor.showing(GameScoreFrame.class);
		assertEquals("Clark, Peter vs. Adams, Mark, 1995.03.13, London [Rd. 4]  [ECO: B02]", gs.getTitle());
		assertTrue(gs.score.getText().startsWith("[Event \"Spring Open\"]\n"));
		// The score keeps the line break inside the comment and ends with the result and a
		// newline.
		assertTrue(gs.score.getText().endsWith("\n\n1. e4 Nf6 2. e5 d5 3. exd6 e6 4. d4 Bxd6 5. Nc3 Bb4 6. Ne2 {The knight on c3\nis pinned.} Nbd7 7. a3 Bxc3+ 8. Nxc3 O-O 0-1\n"));
		gs.dispose();
		// With the button off again, selecting game 3 opens a board of 12 plies.
		Tutor.click(score);
		assertEquals(12, open(3).moves.getMoveCount());
	}

	@Test
	public void opensAnUntitledBoardFromRowZero() throws Exception {
		ct = Tutor.start();
		// Row 0 opens an empty board at the start position.
		BoardFrame bd = open(0);
		assertEquals("Untitled", bd.getTitle());
		assertArrayEquals(PGNfile.startPosition(), bd.pos);
		assertEquals(0, bd.moves.getMoveCount());
	}
}
