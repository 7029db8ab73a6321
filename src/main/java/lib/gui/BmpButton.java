/*
 * Draws an image as a button with a 3D border, and turns mouse presses into calls on a
 * ButtonNotifier. A press marks the button as pressed only while it is enabled. The release fires
 * buttonPressed with the id only if the press was marked and the pointer is still inside. Entering
 * and leaving report hints. The button draws sunken while it is pressed, or while it is a switch
 * that is on.
 */
package lib.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A button drawn from its image. A switch stays pressed while it is on; a disabled button is
 * greyed and does not fire.
 */
public class BmpButton extends Canvas {
	protected ButtonNotifier notifier;
	protected int id;
	protected Image image;
	/**
	 * pressed is true only between mouseDown and mouseUp on an enabled button; on changes the
	 * drawing only when is_switch is set.
	 */
	protected boolean enabled = true, is_switch, on, pressed;

	public BmpButton(ButtonNotifier notifier, int id, Image image) {
		this.notifier = notifier;
		this.id = id;
		this.image = image;
	}

	public void Enabled(boolean state) {
		enabled = state;
		// Clearing pressed means a press that began before the button was disabled cannot fire
		// when it is released.
		pressed = false;
		repaint();
	}

	public void SetSwitch(boolean state) {
		is_switch = state;
	}

	public void SetOn(boolean state) {
		on = state;
		repaint();
	}

	public boolean GetOn() {
		return on;
	}

	public void Toggle() {
		SetOn(!on);
	}

	public Dimension preferredSize() {
		// The extra 4 pixels leave a 2-pixel margin on each side for the frame, so a 20x20 image
		// gives a 24x24 button.
		return new Dimension(image.getWidth(this) + 4, image.getHeight(this) + 4);
	}

	public void paint(Graphics g) {
		Dimension d = size();
		boolean down = pressed || (is_switch && on);
		g.setColor(Color.lightGray);
		g.fillRect(0, 0, d.width, d.height);
		g.draw3DRect(0, 0, d.width - 1, d.height - 1, !down);
		// When down, the image moves by one pixel, from (2,2) to (3,3), so it looks pushed in.
		g.drawImage(image, down ? 3 : 2, down ? 3 : 2, this);
		// The colour is still light grey here, so lines on every other row from y=1 cover half of
		// the image.
		if (!enabled)
			for (int y = 1; y < d.height - 1; y += 2)
				g.drawLine(1, y, d.width - 2, y);
	}

	public boolean mouseDown(Event evt, int x, int y) {
		pressed = enabled;
		repaint();
		return true;
	}

	public boolean mouseUp(Event evt, int x, int y) {
		// x and y are in the button's own coordinates, so a release outside the button cancels the
		// click.
		boolean fire = pressed && inside(x, y);
		pressed = false;
		repaint();
		if (fire)
			notifier.buttonPressed(id);
		return true;
	}

	public boolean mouseEnter(Event evt, int x, int y) {
		notifier.setHint(id, true);
		return true;
	}

	public boolean mouseExit(Event evt, int x, int y) {
		notifier.setHint(id, false);
		return true;
	}
}
