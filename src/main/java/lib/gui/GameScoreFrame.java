/*
 * Shows a byte array of PGN text, read-only, in a monospaced text area.
 */
package lib.gui;

import java.awt.AWTEvent;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowEvent;

/**
 * Shows a game's PGN text.
 */
public class GameScoreFrame extends Frame {
	protected TextArea score;

	public GameScoreFrame(String title, byte pgn[]) {
		super(title);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// The hibyte constructor with 0 maps each byte to the char of the same value, so the bytes
		// are read as ISO-8859-1.
		score = new TextArea(new String(pgn, 0), 24, 64);
		score.setEditable(false);
		// A fixed-width font keeps the columns of the text lined up.
		score.setFont(new Font("Courier", Font.PLAIN, 12));
		add("Center", score);
		pack();
	}

	protected void processWindowEvent(WindowEvent evt) {
		super.processWindowEvent(evt);
		if (evt.getID() == WindowEvent.WINDOW_CLOSING)
			dispose();
	}
}
