package lib.util;

import java.util.Vector;

/**
 * The moves of one line of a game, in the order they are played.
 */
public class MoveList {
	protected Vector moves = new Vector(40, 20);

	public int getMoveCount() {
		return moves.size();
	}

	public Chessmove getMove(int index) {
		return (Chessmove) moves.elementAt(index);
	}

	public void addMove(Chessmove move) {
		moves.addElement(move);
	}
}
