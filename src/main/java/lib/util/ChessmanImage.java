package lib.util;

import java.applet.Applet;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Vector;

public class ChessmanImage {
	static final int TOTAL_IMAGES = 12;
	protected Vector images;
	protected boolean classic;
	protected String exception = "";
	protected Applet applet;
	protected ImageLoader img_loader;
	protected Image mainImage;
	
	/**
	 * Cuts the 36x36 cell at (xoffset, yoffset) from the sheet and uses the cell in the same
	 * column of the mask row to set transparency.
	 */
	Image createImage(int xoffset, int yoffset)
	{
		applet.showStatus("Creating chess man image #" + (images.size()+1) + " of " + TOTAL_IMAGES + "...");
		Image image=null;
		int k = 36 * 36;
		int pixels[] = new int[k];
		int pixels_mask[] = new int[k];
		PixelGrabber pixelgrabber = new PixelGrabber(mainImage, xoffset,
				yoffset, 36, 36, pixels, 0, 36);
		// the mask row sits at y=72 in the source image
		PixelGrabber pixelgrabber_mask = new PixelGrabber(mainImage,
				xoffset, 72, 36, 36, pixels_mask, 0, 36);
		try {
			if (pixelgrabber.grabPixels() && pixelgrabber_mask.grabPixels()) {
				for (int i = 0; i < pixels.length; i++) {
					// Clearing the top byte sets alpha to zero, so pixels that are black in the
					// mask become transparent. Other pixels keep their alpha.
					if ((pixels_mask[i] & 0xffffff) == 0)
						pixels[i] &= 0xffffff;
				}
				MemoryImageSource memoryimagesource = new MemoryImageSource(36,
						36, pixels, 0, 36);
				image = applet.createImage(memoryimagesource);
			}
			else
				exception = "Unable to grab chess man image pixels";
		} catch (Exception e) {
			image = null;
			exception = e.toString();
		}
		return image;
	}

	/**
	 * An empty string means no error. Load failures set it.
	 */
	public boolean hasException() {		
		if (exception.length()<=0)
			return false;
		return true;
	}

	public boolean isClassic() {
		return classic;
	}
	public boolean isValid() {
		if (images.size() != TOTAL_IMAGES)
			return false;
		return true;
	}
	
	/**
	 * The sheet column comes from the type: PAWN (1) is at x=0 and KING (6) at x=180. WHITE is
	 * read from y=36, any other color from y=0. A null image is not stored.
	 */
	void loadImage(int man, int color)
	{
		int xpos=(man - 1) * 36;
		int ypos=0;
		if (color == Chessman.WHITE)
			ypos += 36;
		Image image = createImage(xpos, ypos);
		if (image != null)
			images.addElement(image);
	}
	public boolean isLoaded() {
		if (images.size() == TOTAL_IMAGES)
			return true;
		return false;
	}
	public void initImages()
	{		
		// Does nothing once any image is loaded, so setClassic must clear the images first.
		if (images.size() > 0)
		return;
		try {
			if (classic) {
				mainImage = img_loader.getImage("img/classic.gif", true);
			} else {
				mainImage = img_loader.getImage("img/staunton.gif", true);
			}
		} catch (Exception e) {
			exception = e.toString();
			return;
		}
		// White is loaded before black, which gives getImage its index layout: white at 0-5, black
		// at 6-11. Loading stops at the first error.
		for (int i = 0; i < Chessman.KING && !hasException(); i++)
			loadImage(i + 1, Chessman.WHITE);
		for (int i = 0; i < Chessman.KING && !hasException(); i++)
			loadImage(i + 1, Chessman.BLACK);
				applet.showStatus("");
	}
	public ChessmanImage(Applet app, ImageLoader img, boolean is_classic) {
		applet = app;
		img_loader=img;
		classic = is_classic;
		images = new Vector(TOTAL_IMAGES);
	}
	
	public ChessmanImage(Applet app, ImageLoader img) {
		this(app, img, false);
	}

	/**
	 * The index is man-1, plus 6 for black, so a black QUEEN (5) is at 10. Returns null for
	 * UNKNOWN or an image not yet loaded.
	 */
	public Image getImage(int man, int color) {
		int n = man - 1;
		if (color == Chessman.BLACK)
			n += 6;
		if (n >= 0 && n < images.size())
			return (Image) images.elementAt(n);
		return null;
	}

/**
 * A real change drops the cached images and reloads them from the other sheet.
 */
public void setClassic(boolean new_classic) {
		if (classic == new_classic)
		return;
		classic = new_classic;
		images.removeAllElements();
		exception = "";
		initImages();

	}

public String getException() {
	return exception;
}}
