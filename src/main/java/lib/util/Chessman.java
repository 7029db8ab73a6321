/*
 * Holds one chess piece's board square (row, col), its color code and its type code, and draws it
 * using the image that a shared ChessmanImage set stores for that type and color. Position and
 * type are public fields that setLocation and setManType overwrite. Drawing only shows something
 * once the image set has loaded its images.
 */
package lib.util;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

//
// Chess piece
//

public class Chessman {
	public Chessman() {
		// A piece built this way has no image set, so getManImage and drawImage throw
		// NullPointerException on it.
		this(null, null, 0, 0, 0, 0);

	}
	protected Applet applet;
	protected Image manImage;
	public int row, col;
	public static final int WHITE = 0;
	public static final int BLACK = 1;
	public int color;
	public int man;
	public static final int UNKNOWN = 0;
	public static final int PAWN = 1;
	public static final int KNIGHT = 2;
	public static final int BISHOP = 3;
	public static final int ROOK = 4;
	public static final int QUEEN = 5;
	public static final int KING = 6;

	protected ChessmanImage chessman_image;

	public Chessman(Applet app, ChessmanImage chess_image, int row, int col,
			int color, int man) {
		applet = app;
		chessman_image = chess_image;
		setLocation(row, col);
		setManType(color, man);
	}
	
	/**
	 * True only when both row and column match.
	 */
	public boolean hasLocation(int maprow, int mapcol) {
		if (col == mapcol && row == maprow)
			return true;
		return false;		
	}
	
	public int getColor() {
		return color;
	}

	public int getCol() {
		return col;
	}

	public void setManType(int color, int man) 	{
		this.color = color;
		this.man = man;
	}
	
	public void setManType(int man) {
		// Keeps the current color and changes only the type, e.g. a WHITE piece set to QUEEN stays
		// WHITE.
		setManType(getColor(), man); 
	}
	
	public int getType() {
		return man;
	}

	/**
	 * Draws nothing while the image set has no image for this piece.
	 */
	public void drawImage(Component board, Graphics g, int x, int y, int width,
			int height) {
		// The looked-up image is also kept in manImage.
		manImage = getManImage();
		if (manImage == null)
			return;
		g.drawImage(getManImage(), x, y, width, height, board);

	}

	public Image getManImage() {
		// The image set turns type and color into an index, e.g. a BLACK KNIGHT (2, 1) gives 2 - 1
		// + 6 = 7.
		return chessman_image.getImage(man, color);
	}

	public int getRow() {
		return row;
	}

	public void setLocation(int maprow, int mapcol) {
		col = mapcol;
		row = maprow;
	}

}
