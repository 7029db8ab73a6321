package lib.util;

import java.util.Vector;

/**
 * The variations that branch at one move: each is a MoveList played instead of the move at index.
 */
public class VariationNode {
	protected int index;
	protected Vector variations = new Vector(2, 2);

	public VariationNode(int index) {
		this.index = index;
	}

	public void addVariation(MoveList var) {
		variations.addElement(var);
	}
}
