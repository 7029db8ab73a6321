package lib.gui;

import java.applet.Applet;
import java.awt.FlowLayout;
import java.awt.Panel;

import lib.util.ImageLoader;

/**
 * A bar of BmpButtons that report to one ButtonNotifier.
 */
public class ButtonPanel extends Panel {
	protected ButtonNotifier notifier;
	protected ImageLoader img_loader;

	/**
	 * The applet and the mode are those of the image loader, which reads the images.
	 */
	public ButtonPanel(Applet app, ButtonNotifier notifier, boolean stand_alone,
			ImageLoader img_loader) {
		this.notifier = notifier;
		this.img_loader = img_loader;
		setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
	}

	public void addButton(int id, String image) {
		add(new BmpButton(notifier, id, img_loader.getImage(image, true)));
	}

	public BmpButton getButton(int id) {
		for (int i = 0; i < getComponentCount(); i++) {
			BmpButton btn = (BmpButton) getComponent(i);
			if (btn.id == id)
				return btn;
		}
		return null;
	}
}
