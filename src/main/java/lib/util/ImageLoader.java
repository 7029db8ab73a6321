package lib.util;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

/**
 * Loads images by path: relative to the folder the program runs in (stand-alone), or to the
 * applet's code base.
 */
public class ImageLoader {
	protected Applet applet;
	protected boolean stand_alone;

	public ImageLoader(Applet app, boolean stand_alone) {
		applet = app;
		this.stand_alone = stand_alone;
	}

	/**
	 * Starts loading the image and returns at once.
	 */
	public Image getImage(String name) {
		return getImage(name, false);
	}

	/**
	 * With wait, returns once the image is loaded, and throws when it cannot be.
	 */
	public Image getImage(String name, boolean wait) {
		Image image;
		if (stand_alone)
			image = Toolkit.getDefaultToolkit().getImage(name);
		else
			image = applet.getImage(applet.getCodeBase(), name);
		if (!wait) {
			applet.prepareImage(image, applet);
			return image;
		}
		MediaTracker tracker = new MediaTracker(applet);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {}
		if (tracker.isErrorID(0))
			throw new RuntimeException("Unable to load image " + name);
		return image;
	}
}
