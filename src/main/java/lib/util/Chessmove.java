/*
 * Records a move from (row1, col1) to (row2, col2), together with a display string, a comment, a
 * promotion code and an optional VariationNode of alternative move lists. A comment may hold a
 * teaching section between "[" and "]": hasTeaching detects it, getTeachingText returns the text
 * inside, and getCommentText returns what follows. setVoid and isVoid mark a move as void by
 * setting row1 and col1 to -1.
 */
package lib.util;

public class Chessmove {
public Chessmove() {
	}
	// Constructor
	public Chessmove(int r1, int c1, int r2, int c2) {
		row1 = r1;
		col1 = c1;
		row2 = r2;
		col2 = c2;
		promoted = 0;
		move_str = "";
		comment = "";
	}
	// Is there variations?
	public boolean hasVariation() {
		if (var_node != null)
			return true;
		return false;
	}
	public boolean hasTeaching() {
		int start = -1;
		// A "]" must come after the first "[", so "]x[" has "[" at 2 and "]" at 0 and gives false.
		if ((start = comment.indexOf(teach1)) != -1)
			if (comment.indexOf(teach2) > start)
				return true;
		return false;
	}
	public void setNAGCode(String code) {
		// Codes $1 to $6 append their annotation symbol, any other code is ignored, and each call
		// appends again.
		if (code.compareTo("$1") == 0) {
			move_str += '!';
			return;
		}
		if (code.compareTo("$2") == 0) {
			move_str += '?';
			return;
		}
		if (code.compareTo("$3") == 0) {
			move_str += "!!";
			return;
		}
		if (code.compareTo("$4") == 0) {
			move_str += "??";
			return;
		}
		if (code.compareTo("$5") == 0) {
			move_str += "!?";
			return;
		}
		if (code.compareTo("$6") == 0) {
			move_str += "?!";
			return;
		}

	}
	public void setVoid() {
		row1 = -1;
		col1 = -1;
	}
	public String getCommentText() {
		if (hasTeaching()) {
			int start = comment.indexOf(teach2);
			char array[] = comment.toCharArray();
			// Skips one newline right after "]", so "[ab]\nNice" returns "Nice".
			if (start + 1 < array.length && array[start + 1] == '\n')
				start++;
			return new String(array, start + 1, comment.length() - start - 1);
		} else
			return comment;
	}
	public void addVariation(MoveList var, int index) {
		// The node is created with the index of the first call only, and later variations join
		// that node.
		if (!hasVariation())
			var_node = new VariationNode(index);
		var_node.addVariation(var);
	}
	public boolean isVoid() {
		if (row1 == -1 && col1 == -1)
			return true;
		return false;
	}
	/**
	 * Compares only the two squares, not promotion or comment, and overloads rather than overrides
	 * Object.equals.
	 */
	public boolean equals(Chessmove move) {
		if (row1 == move.row1 && row2 == move.row2 && col1 == move.col1 && col2 == move.col2)
			return true;
		return false;
	}
	public String getTeachingText() {
		String teach_text="";
		if (hasTeaching()) {
			int start = comment.indexOf(teach1);
			// Counts the characters strictly between the brackets, e.g. "[abcd]" gives 5 - 0 - 1 =
			// 4.
			int len = comment.indexOf(teach2)-start-1;
			char array[] = comment.toCharArray();
			teach_text=new String(array, start+1, len);
			// Three or fewer characters count as no teaching text.
			if (teach_text.length()<=3)
				teach_text="";
			}
		return teach_text;			
		}

	public int row1, col1, row2, col2;
	public String comment="";
	public int promoted;
	public String move_str = "";
	static final String teach1="[";		
	static final String teach2="]";
	public static int WHITE = Chessman.WHITE;
	public static final int BLACK = Chessman.BLACK;
	public int color;
	public TeachData teach_data;

	public VariationNode getVariations() {
		return var_node;
	}

	protected VariationNode var_node;
}
