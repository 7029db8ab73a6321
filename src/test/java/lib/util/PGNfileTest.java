/*
 * Checks the PGN parser and move player. It covers tags read from a stream, skipping of move
 * numbers, results and line comments, castling, en passant, promotion, disambiguation including
 * pins, unresolved moves kept as void, and comments, marks and nested variations attached to their
 * moves. Helpers turn a MoveList into from-to squares such as e2e4, so a whole line compares as
 * one string. Rows count from rank 8 and columns from file a, matching the 64-entry array that
 * play updates.
 */
package lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class PGNfileTest {
	static MoveList moves(String text) {
		// Parses text given directly as a game and returns its main line.
		return new PGNfile(text).getMoveList();
	}

	/** The move's squares, as "e2e4"; "void" for a move not resolved. */
	static String squares(Chessmove m) {
		if (m.isVoid())
			return "void";
		// Row 0 is rank 8, so row1 6 with col1 4 reads as e2.
		return "" + (char) ('a' + m.col1) + (char) ('8' - m.row1) + (char) ('a' + m.col2) + (char) ('8' - m.row2);
	}

	static String line(MoveList list) {
		String s = "";
		for (int i = 0; i < list.getMoveCount(); i++)
			s += (i > 0 ? " " : "") + squares(list.getMove(i));
		return s;
	}

	@Test
	public void readsTagsThenMovetext() {
		// Built with null arguments, and the game arrives through setInput.
		PGNfile pgn = new PGNfile(null, null);
		pgn.setInput(new DataInputStream(new ByteArrayInputStream((
				"[Event \"Open\"]\n[White \"Adams, Mark\"]\n[Black \"Brown\"]\n[WhiteElo \"2400\"]\n"
				+ "[ECO \"B92\"]\n[Opening \"Sicilian\"]\n\n1. e4 c5 *\n").getBytes())));
		assertEquals("Adams, Mark", pgn.white_player);
		assertEquals("Brown", pgn.black_player);
		assertEquals("B92", pgn.gECO);
		assertEquals("Sicilian", pgn.gOpening);
		// A missing Variation tag reads as empty text.
		assertEquals("", pgn.gVariation);
		assertEquals("e2e4 c7c5", line(pgn.getMoveList()));
	}

	@Test
	public void skipsMoveNumbersResultsAndLineComments() {
		assertEquals("e2e4 c7c5 g1f3", line(moves("e4 c5 Nf3")));
		// A move number glued to its move, as in 2.Nf3, is still split off.
		assertEquals("e2e4 c7c5 g1f3", line(moves("1. e4 c5 2.Nf3 1-0")));
		// A semicolon comment runs to the end of the line, so the first c5 is skipped, and Black's
		// "1..." numbers are dropped.
		assertEquals("e2e4 c7c5 g1f3 d7d6", line(moves("1. e4 ; king's pawn c5\n1... c5 2. Nf3 2...d6 *")));
		assertEquals("e2e4 e7e5", line(moves("1. e4 e5 1/2-1/2")));
	}

	@Test
	public void castlesOnBothSides() {
		MoveList m = moves("1. e4 e5 2. Nf3 Nc6 3. Bc4 d6 4. O-O Be6 5. d3 Qd7 6. Nc3 0-0-0+");
		// Index 6 is White's fourth move and index 11 Black's sixth, and castling is stored as the
		// king's two-square move.
		assertEquals("e1g1", squares(m.getMove(6)));
		assertEquals("e8c8", squares(m.getMove(11)));
		int p[] = PGNfile.startPosition();
		for (int i = 0; i < m.getMoveCount(); i++)
			PGNfile.play(p, m.getMove(i));
		// Index 63 is h1, so 63 - 2 is f1, and index 3 is d8.
		assertEquals(Chessman.ROOK, p[63 - 2]);			// f1
		assertEquals(Chessman.ROOK + 8, p[3]);			// d8
		assertEquals(0, p[0] + p[63]);					// a8, h1
	}

	@Test
	public void takesEnPassantOnlyRightAfterTheDoubleStep() {
		MoveList m = moves("1. e4 Nf6 2. e5 d5 3. exd6");
		assertEquals("e5d6", squares(m.getMove(4)));
		int p[] = PGNfile.startPosition();
		for (int i = 0; i < m.getMoveCount(); i++)
			PGNfile.play(p, m.getMove(i));
		// 3*8+3 is rank 5, file d: the pawn that the en passant capture removes.
		assertEquals(0, p[3 * 8 + 3]);					// d5 taken
		// Two plies after the double step, exd6 is no longer legal and stays void.
		assertEquals("void", squares(moves("1. e4 Nf6 2. e5 d5 3. h3 h6 4. exd6").getMove(6)));
	}

	@Test
	public void promotes() {
		MoveList m = moves("1. e4 d5 2. exd5 c6 3. dxc6 Nf6 4. cxb7 e5 5. bxa8=Q Bc5 6. Qxb8 Nd7 7. a4 h6 8. a5 h5 9. a6 h4 10. a7 h3 11. a8N");
		assertEquals("b7a8", squares(m.getMove(8)));
		// promoted holds the new piece's code, and a move that is not a promotion keeps 0.
		assertEquals(Chessman.QUEEN, m.getMove(8).promoted);
		// The new queen then moves as a queen, Qxb8 from a8.
		assertEquals("a8b8", squares(m.getMove(10)));
		assertEquals(Chessman.KNIGHT, m.getMove(20).promoted);
		assertEquals(0, m.getMove(0).promoted);
	}

	@Test
	public void disambiguatesByFileRankAndPin() {
		// both knights reach d7; both rooks reach a3, then a2
		assertEquals("b8d7", squares(moves("1. e4 Nf6 2. d4 d5 3. e5 Nbd7").getMove(5)));
		MoveList m = moves("1. a4 a5 2. h4 h5 3. Rh3 Ra6 4. Rha3 Rh6 5. R1a2");
		// Rha3 picks the h3 rook by file, and R1a2 picks the a1 rook by rank.
		assertEquals("h3a3", squares(m.getMove(6)));
		assertEquals("a1a2", squares(m.getMove(8)));
		// With no hint, Ra3 is ambiguous and stays void.
		assertTrue(moves("1. a4 a5 2. h4 h5 3. Rh3 Ra6 4. Ra3").getMove(6).isVoid());
		// Bb4 pins the knight on c3, so Ne2 can only be the one on g1
		assertEquals("g1e2", squares(moves("1. e4 e6 2. d4 Bb4+ 3. Nc3 Nf6 4. Ne2").getMove(6)));
	}

	@Test
	public void keepsAMoveItCannotResolveAsVoid() {
		// No knight can reach d4 at ply 2 and Zz9 is no move, yet the moves around them still
		// resolve, and the number 4. is skipped.
		MoveList m = moves("1. e4 e5 2. Nd4 Nc6 3. Nf3 4. Zz9");
		assertTrue(m.getMove(2).isVoid());
		assertEquals("Nd4", m.getMove(2).move_str);
		assertEquals("b8c6", squares(m.getMove(3)));
		assertEquals("g1f3", squares(m.getMove(4)));
		assertTrue(m.getMove(5).isVoid());
		// A void move still takes its side from its position, and index 5 is Black's.
		assertEquals(Chessman.BLACK, m.getMove(5).color);
	}

	@Test
	public void putsCommentsMarksAndVariationsOnTheirMove() {
		// Bracketed text at the start of a brace comment is the teaching text and the rest is the
		// comment. $1 and $6 add ! and ?! to e5, giving e5!?!.
		MoveList m = moves("1. e4!? {[Take the centre.]\nGood.} e5 $1 $6 2. Nf3 (2. f4 exf4 (2... d5)"
				+ " 3. Nf3) 2... Nc6 {fine}");
		Chessmove e4 = m.getMove(0), e5 = m.getMove(1), nf3 = m.getMove(2);
		assertEquals("e4!?", e4.move_str);
		assertEquals("Take the centre.", e4.getTeachingText());
		assertEquals("Good.", e4.getCommentText());
		assertEquals("e5!?!", e5.move_str);
		assertEquals("", e5.comment);
		assertEquals("fine", m.getMove(3).comment);
		// Parenthesised variations stay out of the main line, so four plies remain.
		assertEquals(4, m.getMoveCount());
		assertFalse(e5.hasVariation());
		VariationNode node = nf3.getVariations();
		// The variation node sits on the move it replaces, index 2.
		assertEquals(2, node.index);
		MoveList var = (MoveList) node.variations.elementAt(0);
		assertEquals("f2f4 e5f4 g1f3", line(var));
		// The nested 2... d5 hangs on the second move of the variation, e5 to f4.
		VariationNode inner = var.getMove(1).getVariations();
		assertEquals("d7d5", line((MoveList) inner.variations.elementAt(0)));
		assertEquals("b8c6", squares(m.getMove(3)));
	}
}
