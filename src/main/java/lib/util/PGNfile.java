package lib.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Reads one game in PGN: its tag pairs, then its movetext, whose SAN moves are resolved on the
 * position into Chessmoves. Rows run from 0 (rank 8) to 7 (rank 1), columns from 0 (file a) to 7
 * (file h). A position is an int array: squares 0-63 (row*8+col) hold 0 when empty, else the
 * Chessman type, plus 8 for black; then the side to move and the en passant square (-1: none).
 */
public class PGNfile {
	public String gECO = "", gOpening = "", gVariation = "";
	public String white_player = "", black_player = "";
	protected MoveList move_list = new MoveList();
	protected String text = "";
	protected int at;
	protected int pos[];
	static final int SIDE = 64, EP = 65;
	static final String MEN = "PNBRQK";

	/**
	 * Reads the game in file, relative to base. With no file the game stays empty until setInput.
	 */
	public PGNfile(URL base, String file) {
		if (file == null || file.length() == 0)
			return;
		try {
			setInput(new DataInputStream(new URL(base, file).openStream()));
		} catch (IOException e) {
			System.out.println("Unable to read game " + file + ": " + e.toString());
		}
	}

	/**
	 * Reads movetext alone, such as "1. e4 c5 2. Nf3".
	 */
	public PGNfile(String moves) {
		readMoves(moves);
	}

	/**
	 * Reads the tag pairs up to the first other line, and the rest as movetext.
	 */
	public void setInput(DataInputStream ins) {
		StringBuffer moves = new StringBuffer();
		try {
			String str;
			while ((str = ins.readLine()) != null) {
				str = str.trim();
				if (moves.length() == 0 && str.startsWith("["))
					readTag(str);
				else if (moves.length() > 0 || str.length() > 0)
					moves.append(str).append('\n');
			}
			ins.close();
		} catch (IOException e) {
			System.out.println("PGN read failed: " + e.toString());
		}
		readMoves(moves.toString());
	}

	public MoveList getMoveList() {
		return move_list;
	}

	/**
	 * Lets go of the game read.
	 */
	public void flush() {
		move_list = new MoveList();
		text = "";
		pos = null;
	}

	protected void readTag(String str) {
		int q1 = str.indexOf('"'), q2 = str.lastIndexOf('"');
		if (q2 <= q1)
			return;
		String name = str.substring(1, q1).trim(), value = str.substring(q1 + 1, q2);
		if (name.equals("ECO")) gECO = value;
		else if (name.equals("Opening")) gOpening = value;
		else if (name.equals("Variation")) gVariation = value;
		else if (name.equals("White")) white_player = value;
		else if (name.equals("Black")) black_player = value;
	}

	protected void readMoves(String moves) {
		text = moves;
		at = 0;
		pos = startPosition();
		move_list = new MoveList();
		readLine(move_list);
	}

	/**
	 * Reads moves into list up to the end of the text, or of the variation at ')'.
	 */
	protected void readLine(MoveList list) {
		Chessmove last = null;
		int before[] = pos;	// the position before the last move, where its variations start
		while (at < text.length()) {
			char ch = text.charAt(at++);
			if (ch == '{' || ch == ';') {
				int end = text.indexOf(ch == '{' ? '}' : '\n', at);
				if (end == -1)
					end = text.length();
				if (last != null)
					last.comment = (last.comment + " " + text.substring(at, end)).trim();
				at = end + 1;
			}
			else if (ch == '(') {
				int after[] = pos;
				pos = (int[]) before.clone();
				MoveList var = new MoveList();
				readLine(var);
				pos = after;
				if (last != null)
					last.addVariation(var, list.getMoveCount() - 1);
			}
			else if (ch == ')')
				return;
			else if (ch > ' ') {
				int start = at - 1;
				while (at < text.length() && " \t\r\n{};()".indexOf(text.charAt(at)) == -1)
					at++;
				String token = text.substring(start, at);
				if (ch == '$') {
					if (last != null)
						last.setNAGCode(token);
				}
				else if ((token = moveText(token)) != null) {
					before = (int[]) pos.clone();
					last = readMove(token);
					list.addMove(last);
				}
			}
		}
	}

	/**
	 * The move in token without its move number ("12." or "12..."), or null when nothing is left or
	 * the token is a result.
	 */
	protected String moveText(String token) {
		int i = 0;
		while (i < token.length() && Character.isDigit(token.charAt(i)))
			i++;
		if (i == token.length() || token.charAt(i) != '.')
			i = 0;
		while (i < token.length() && token.charAt(i) == '.')
			i++;
		token = token.substring(i);
		if (token.length() == 0 || token.equals("*") || token.equals("1-0") || token.equals("0-1")
				|| token.equals("1/2-1/2"))
			return null;
		return token;
	}

	/**
	 * Resolves a SAN move on the position and plays it. One that cannot be resolved is kept void.
	 */
	protected Chessmove readMove(String token) {
		Chessmove move = new Chessmove();
		move.move_str = token;
		move.color = pos[SIDE];
		String san = token;
		while (san.length() > 0 && "+#!?".indexOf(san.charAt(san.length() - 1)) != -1)
			san = san.substring(0, san.length() - 1);
		boolean resolved;
		if (san.startsWith("O-O") || san.startsWith("0-0")) {
			int row = move.color == Chessman.WHITE ? 7 : 0;
			resolved = pos[row * 8 + 4] == Chessman.KING + move.color * 8;
			move.row1 = move.row2 = row;
			move.col1 = 4;
			move.col2 = san.length() > 3 ? 2 : 6;
		}
		else
			resolved = findMove(move, san);
		if (!resolved)
			move.setVoid();
		play(pos, move);
		return move;
	}

	/**
	 * Finds the one piece that the SAN names, on its file or rank where given, that can make the
	 * move without leaving its own king in check.
	 */
	protected boolean findMove(Chessmove move, String san) {
		int man = Chessman.PAWN, k = 0, n = san.length();
		if (n > 0 && "NBRQK".indexOf(san.charAt(0)) != -1)
			man = MEN.indexOf(san.charAt(k++)) + 1;
		if (man == Chessman.PAWN && n > 1 && MEN.indexOf(san.charAt(n - 1)) > 0) {
			move.promoted = MEN.indexOf(san.charAt(--n)) + 1;
			if (san.charAt(n - 1) == '=')
				n--;
		}
		if (n - k < 2)
			return false;
		int col2 = san.charAt(n - 2) - 'a', row2 = '8' - san.charAt(n - 1);
		if (col2 < 0 || col2 > 7 || row2 < 0 || row2 > 7)
			return false;
		int col1 = -1, row1 = -1;
		for (int i = k; i < n - 2; i++) {
			char ch = san.charAt(i);
			if (ch >= 'a' && ch <= 'h') col1 = ch - 'a';
			else if (ch >= '1' && ch <= '8') row1 = '8' - ch;
		}
		if (man == Chessman.PAWN && col1 == -1)
			col1 = col2;
		int to = row2 * 8 + col2, found = -1;
		for (int from = 0; from < 64; from++) {
			if (pos[from] != man + pos[SIDE] * 8 || (col1 != -1 && from % 8 != col1)
					|| (row1 != -1 && from / 8 != row1) || !canMove(pos, from, to))
				continue;
			int p[] = (int[]) pos.clone();
			play(p, new Chessmove(from / 8, from % 8, row2, col2));
			if (inCheck(p, pos[SIDE]))
				continue;
			if (found != -1)
				return false;
			found = from;
		}
		move.row1 = found / 8;
		move.col1 = found % 8;
		move.row2 = row2;
		move.col2 = col2;
		return found != -1;
	}

	public static int[] startPosition() {
		int p[] = new int[66];
		for (int c = 0; c < 8; c++) {
			int man = MEN.indexOf("RNBQKBNR".charAt(c)) + 1;
			p[c] = man + 8;
			p[8 + c] = Chessman.PAWN + 8;
			p[48 + c] = Chessman.PAWN;
			p[56 + c] = man;
		}
		p[SIDE] = Chessman.WHITE;
		p[EP] = -1;
		return p;
	}

	/**
	 * Plays the move on the position p: the rook too in castling, the pawn taken en passant, the
	 * promotion. A void move only passes the turn.
	 */
	public static void play(int p[], Chessmove move) {
		int ep = p[EP];
		p[SIDE] ^= 1;
		p[EP] = -1;
		if (move.isVoid())
			return;
		int from = move.row1 * 8 + move.col1, to = move.row2 * 8 + move.col2, man = p[from] & 7;
		if (man == Chessman.PAWN && to == ep)
			p[move.row1 * 8 + move.col2] = 0;
		if (man == Chessman.PAWN && Math.abs(to - from) == 16)
			p[EP] = (from + to) / 2;
		if (man == Chessman.KING && Math.abs(move.col2 - move.col1) == 2) {
			int rook = move.row1 * 8 + (move.col2 > move.col1 ? 7 : 0);
			p[(from + to) / 2] = p[rook];
			p[rook] = 0;
		}
		p[to] = move.promoted != 0 ? move.promoted + (p[from] & 8) : p[from];
		p[from] = 0;
	}

	static boolean inCheck(int p[], int color) {
		int king = 0;
		while (p[king] != Chessman.KING + color * 8)
			king++;
		for (int s = 0; s < 64; s++)
			if (p[s] != 0 && p[s] >> 3 != color && attacks(p, s, king))
				return true;
		return false;
	}

	/**
	 * True when the piece on from may move to to: not onto its own side, a pawn forward to an empty
	 * square or diagonally to take, en passant too.
	 */
	static boolean canMove(int p[], int from, int to) {
		if (p[to] != 0 && p[to] >> 3 == p[from] >> 3)
			return false;
		if ((p[from] & 7) != Chessman.PAWN)
			return attacks(p, from, to);
		if (attacks(p, from, to))
			return p[to] != 0 || to == p[EP];
		int dir = p[from] >> 3 == Chessman.WHITE ? -8 : 8;
		return p[to] == 0 && (to == from + dir
				|| (to == from + 2 * dir && p[from + dir] == 0 && from / 8 == (dir < 0 ? 6 : 1)));
	}

	/**
	 * True when the piece on from attacks the square to: a pawn diagonally forward, and no piece
	 * through another.
	 */
	static boolean attacks(int p[], int from, int to) {
		int dr = to / 8 - from / 8, dc = to % 8 - from % 8;
		int adr = Math.abs(dr), adc = Math.abs(dc);
		switch (p[from] & 7) {
			case Chessman.PAWN:
				return adc == 1 && dr == (p[from] >> 3 == Chessman.WHITE ? -1 : 1);
			case Chessman.KNIGHT:
				return adr * adc == 2;
			case Chessman.KING:
				return adr <= 1 && adc <= 1;
			case Chessman.BISHOP:
				if (adr != adc) return false;
				break;
			case Chessman.ROOK:
				if (dr != 0 && dc != 0) return false;
				break;
			default:
				if (adr != adc && dr != 0 && dc != 0) return false;
		}
		int step = (dr > 0 ? 8 : dr < 0 ? -8 : 0) + (dc > 0 ? 1 : dc < 0 ? -1 : 0);
		for (int s = from + step; s != to; s += step)
			if (p[s] != 0)
				return false;
		return true;
	}
}
