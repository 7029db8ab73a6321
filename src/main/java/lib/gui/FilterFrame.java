/*
 * Edits the filter criteria in a form, with one labelled text field per criterion filled from the
 * FilterData it is given, plus OK and Cancel. OK writes the fields back into that same FilterData
 * object, closes the window, then calls executeFilter. Cancel or closing the window drops the
 * edits and leaves the FilterData as it was.
 */
package lib.gui;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.WindowEvent;

/**
 * Edits the filter's criteria. OK stores them and has the notifier run the filter.
 */
public class FilterFrame extends Frame {
	protected FilterNotifier notifier;
	/**
	 * The caller's own object; it is written only when OK is clicked.
	 */
	protected FilterData filter_data;
	protected TextField moves, eco, player, opening, variation;
	protected Button ok, cancel;

	public FilterFrame(FilterNotifier notifier, FilterData filter_data) {
		super("Filter games");
		this.notifier = notifier;
		this.filter_data = filter_data;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		setLayout(new GridBagLayout());
		// The fields take rows 0 to 4, and the button panel takes row 5 across both columns.
		moves = addField("Moves:", filter_data.moves, 0);
		eco = addField("ECO:", filter_data.eco, 1);
		player = addField("Player:", filter_data.player, 2);
		opening = addField("Opening:", filter_data.opening, 3);
		variation = addField("Variation:", filter_data.variation, 4);
		Panel buttons = new Panel();
		buttons.add(ok = new Button("OK"));
		buttons.add(cancel = new Button("Cancel"));
		new Constrain().constrain(this, buttons, 0, 5, 2, 1, GridBagConstraints.NONE,
				GridBagConstraints.CENTER, 0.0, 0.0, 4, 4, 4, 4);
		pack();
	}

	protected TextField addField(String label, String value, int row) {
		Constrain c = new Constrain();
		TextField field = new TextField(value, 30);
		c.constrain(this, new Label(label), 0, row, 1, 1, GridBagConstraints.NONE,
				GridBagConstraints.WEST, 0.0, 0.0, 4, 4, 0, 4);
		c.constrain(this, field, 1, row, 1, 1, GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER, 1.0, 0.0, 4, 0, 0, 4);
		return field;
	}

	/**
	 * Old-style AWT action events from the two buttons; other targets go to super.
	 */
	public boolean action(Event evt, Object arg) {
		if (evt.target == ok) {
			filter_data.moves = moves.getText();
			filter_data.eco = eco.getText();
			filter_data.player = player.getText();
			filter_data.opening = opening.getText();
			filter_data.variation = variation.getText();
			// The window is disposed before executeFilter, so the filter runs with the form
			// already gone.
			dispose();
			notifier.executeFilter();
			return true;
		}
		if (evt.target == cancel) {
			dispose();
			return true;
		}
		return super.action(evt, arg);
	}

	protected void processWindowEvent(WindowEvent evt) {
		super.processWindowEvent(evt);
		if (evt.getID() == WindowEvent.WINDOW_CLOSING)
			dispose();
	}
}
