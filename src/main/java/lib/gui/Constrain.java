/*
 * Puts a component into a GridBagLayout container with all its constraints and insets in one call.
 * It keeps no state, so one instance can place any number of components.
 */
package lib.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class Constrain {
	/**
	 * Adds the component to the container, whose layout is a GridBagLayout, with these constraints
	 * and insets.
	 */
	public void constrain(Container container, Component component, int grid_x, int grid_y,
			int grid_width, int grid_height, int fill, int anchor, double weight_x, double weight_y,
			int top, int left, int bottom, int right) {
		// A new constraints object for each call, so no setting carries over from the previous
		// component.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = grid_x;
		c.gridy = grid_y;
		c.gridwidth = grid_width;
		c.gridheight = grid_height;
		c.fill = fill;
		c.anchor = anchor;
		c.weightx = weight_x;
		c.weighty = weight_y;
		c.insets = new Insets(top, left, bottom, right);
		((GridBagLayout) container.getLayout()).setConstraints(component, c);
		// The cast above throws ClassCastException if the container uses another layout.
		container.add(component);
	}
}
