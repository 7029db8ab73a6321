/*
 * Shows a game in a window: a button bar, a board canvas and texts laid out on a GridBag. The move
 * list comes from PGNfile. Every step goes through gotoPly, which replays the moves from the start
 * position into pos and updates the texts; Board paints pos. Play all starts a TimerThread whose
 * ticks reach TimerElapsed once a second, each one advancing a ply. stopPlay ends the timer and
 * disables Stop. Closing the window disposes it, which stops any timer, and tells the tutor.
 */
package lib.gui;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;

import lib.util.Chessman;
import lib.util.ChessmanImage;
import lib.util.Chessmove;
import lib.util.ImageLoader;
import lib.util.MoveList;
import lib.util.PGNfile;
import lib.util.TimerNotifier;
import lib.util.TimerThread;
import unnamed.ChessTutor;

/**
 * A game on a board, played through ply by ply with the text, comment and teaching text of the
 * move played.
 */
public class BoardFrame extends Frame implements ButtonNotifier, TimerNotifier {
	final static int BTN_RESET = 201,
			BTN_GOBACK = 202,
			BTN_PLAYNEXT = 203,
			BTN_PLAYALL = 204,
			BTN_STOP = 205;
	/**
	 * Square size in pixels, so the board is 8*36 = 288 pixels each way.
	 */
	final static int SQUARE = 36;
	final static Color LIGHT = new Color(240, 217, 181), DARK = new Color(181, 136, 99);
	protected ChessTutor tutor;
	protected ChessmanImage images;
	protected ButtonPanel button_bar;
	protected Canvas board = new Board();
	protected Label move_label = new Label(), status = new Label();
	protected TextArea comment_text = new TextArea("", 6, 30, TextArea.SCROLLBARS_VERTICAL_ONLY),
			teach_text = new TextArea("", 6, 30, TextArea.SCROLLBARS_VERTICAL_ONLY);
	protected MoveList moves;
	/**
	 * The position after ply moves, laid out as in PGNfile; gotoPly replaces the whole array
	 * rather than changing it.
	 */
	protected int pos[];
	/**
	 * ply runs from 0 to the move count; gotoPly keeps it in that range.
	 */
	protected int ply, board_number;
	/**
	 * Non-null only while Play all runs, which is what stops a second click from starting a second
	 * timer.
	 */
	protected TimerThread play_timer;

	/**
	 * The game is read from ins when given, else from game_file relative to the tutor's document
	 * base; with neither the board is empty.
	 */
	public BoardFrame(String title, ChessTutor tutor, String game_file, DataInputStream ins,
			boolean isPGN, ChessmanImage images, ImageLoader img_loader) {
		super(title);
		this.tutor = tutor;
		this.images = images;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		button_bar = new ButtonPanel(tutor, this, tutor.isStandAlone(), img_loader);
		button_bar.addButton(BTN_RESET, "res/reset.gif");
		button_bar.addButton(BTN_GOBACK, "res/goback.gif");
		button_bar.addButton(BTN_PLAYNEXT, "res/playnext.gif");
		button_bar.addButton(BTN_PLAYALL, "res/playall.gif");
		button_bar.addButton(BTN_STOP, "res/stop.gif");
		// Stop is enabled only while a timer runs.
		button_bar.getButton(BTN_STOP).Enabled(false);
		comment_text.setEditable(false);
		teach_text.setEditable(false);
		setLayout(new GridBagLayout());
		Constrain c = new Constrain();
		int h = GridBagConstraints.HORIZONTAL, w = GridBagConstraints.WEST;
		c.constrain(this, button_bar, 0, 0, 2, 1, h, w, 1.0, 0.0, 2, 2, 2, 2);
		c.constrain(this, board, 0, 1, 1, 5, GridBagConstraints.NONE, GridBagConstraints.NORTH, 0.0, 0.0, 4, 4, 4, 4);
		c.constrain(this, move_label, 1, 1, 1, 1, h, w, 1.0, 0.0, 4, 4, 0, 4);
		c.constrain(this, new Label("Comment:"), 1, 2, 1, 1, h, w, 1.0, 0.0, 0, 4, 0, 4);
		c.constrain(this, comment_text, 1, 3, 1, 1, GridBagConstraints.BOTH, w, 1.0, 1.0, 0, 4, 0, 4);
		c.constrain(this, new Label("Teaching:"), 1, 4, 1, 1, h, w, 1.0, 0.0, 0, 4, 0, 4);
		c.constrain(this, teach_text, 1, 5, 1, 1, GridBagConstraints.BOTH, w, 1.0, 1.0, 0, 4, 4, 4);
		c.constrain(this, status, 0, 6, 2, 1, h, w, 1.0, 0.0, 0, 4, 4, 4);
		// The file name is passed only when there is no stream and the game is PGN; otherwise the
		// PGNfile starts empty and may be fed the stream.
		PGNfile pgn = new PGNfile(tutor.getDocumentBase(), ins == null && isPGN ? game_file : null);
		if (ins != null)
			pgn.setInput(ins);
		if (!isPGN)
			status.setText("Not a PGN game: " + game_file);
		// ply is still 0 here, so false opens the game at the start position.
		updateGame(pgn, false);
		pack();
	}

	public void setBoardNumber(int number) {
		board_number = number;
	}

	public int getBoardNumber() {
		return board_number;
	}

	/**
	 * Puts the game in place, at its last ply or at the ply shown before.
	 */
	public void updateGame(PGNfile pgn, boolean last_ply) {
		moves = pgn.getMoveList();
		// With last_ply false the old ply is kept, and gotoPly cuts it down if the new list is
		// shorter.
		gotoPly(last_ply ? moves.getMoveCount() : ply);
	}

	public void gotoLastPly() {
		gotoPly(moves.getMoveCount());
	}

	/**
	 * Shows the position after n plies, with the last move played.
	 */
	protected void gotoPly(int n) {
		// Clamping makes Go back at ply 0 stay at 0 (-1 becomes 0), and Play next at the end stay
		// there.
		n = Math.max(0, Math.min(n, moves.getMoveCount()));
		// Replaying from the start each time means going back needs no undo data, but each step
		// costs n moves.
		int p[] = PGNfile.startPosition();
		for (int i = 0; i < n; i++)
			PGNfile.play(p, moves.getMove(i));
		pos = p;
		ply = n;
		// At ply 0 a new Chessmove gives the comment and teaching texts.
		Chessmove move = n > 0 ? moves.getMove(n - 1) : new Chessmove();
		// The move number is (n+1)/2: ply 3 gives "2. " for White, and ply 4 gives "2... " for
		// Black. The dots follow the move's colour, not the parity of n.
		move_label.setText(n == 0 ? "" : (n + 1) / 2 + (move.color == Chessman.WHITE ? ". " : "... ") + move.move_str);
		comment_text.setText(move.getCommentText());
		teach_text.setText(move.getTeachingText());
		board.repaint();
	}

	public void buttonPressed(int id) {
		switch (id) {
			case BTN_RESET: stopPlay(); gotoPly(0); break;
			case BTN_GOBACK: stopPlay(); gotoPly(ply - 1); break;
			case BTN_PLAYNEXT: gotoPly(ply + 1); break;
			case BTN_PLAYALL:
				if (play_timer == null) {
					button_bar.getButton(BTN_STOP).Enabled(true);
					// Ticks every 1000 ms, calling TimerElapsed on the timer's own thread.
					play_timer = new TimerThread(this, 1000, BTN_PLAYALL);
				}
				break;
			case BTN_STOP: stopPlay(); break;
		}
	}

	public void setHint(int id, boolean visible) {
		String hint = "";
		if (visible)
			switch (id) {
				case BTN_RESET: hint = "Go to the start"; break;
				case BTN_GOBACK: hint = "Go back one move"; break;
				case BTN_PLAYNEXT: hint = "Play next move"; break;
				case BTN_PLAYALL: hint = "Play all moves"; break;
				case BTN_STOP: hint = "Stop playing"; break;
			}
		status.setText(hint);
	}

	/**
	 * Play all: one ply each tick, until the last.
	 */
	public void TimerElapsed(TimerThread timer) {
		// If play starts at the last ply, the first tick changes nothing and stops the timer.
		gotoPly(ply + 1);
		if (ply >= moves.getMoveCount())
			stopPlay();
	}

	protected void stopPlay() {
		if (play_timer != null)
			play_timer.TurnOff();
		// Clearing the field lets a later Play all start a new timer.
		play_timer = null;
		button_bar.getButton(BTN_STOP).Enabled(false);
	}

	public void dispose() {
		// The timer is stopped first, so no tick reaches a disposed window.
		stopPlay();
		super.dispose();
	}

	protected void processWindowEvent(WindowEvent evt) {
		super.processWindowEvent(evt);
		if (evt.getID() == WindowEvent.WINDOW_CLOSING) {
			dispose();
			tutor.closingBoard(this);
		}
	}

	class Board extends Canvas {
		public Dimension preferredSize() {
			return new Dimension(8 * SQUARE, 8 * SQUARE);
		}

		/**
		 * Painting without clearing is enough, because each square is filled in full.
		 */
		public void update(Graphics g) {
			paint(g);
		}

		public void paint(Graphics g) {
			// Reading pos once keeps the whole paint on one position, even if gotoPly assigns a
			// new array from the timer's thread.
			int p[] = pos;
			for (int s = 0; s < 64; s++) {
				int row = s / 8, col = s % 8;
				// Row 0 is rank 8 and (row+col) even is light, so a8 at (0,0) is light.
				g.setColor((row + col) % 2 == 0 ? LIGHT : DARK);
				g.fillRect(col * SQUARE, row * SQUARE, SQUARE, SQUARE);
				// A black knight, 2+8=10, gives colour 10>>3=1 and type 10&7=2.
				if (p[s] != 0)
					new Chessman(tutor, images, row, col, p[s] >> 3, p[s] & 7).drawImage(this, g,
							col * SQUARE, row * SQUARE, SQUARE, SQUARE);
			}
		}
	}
}
