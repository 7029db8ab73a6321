package lib.gui;

public interface ButtonNotifier {
	/**
	 * An enabled button was clicked.
	 */
	public void buttonPressed(int id);

	/**
	 * The mouse entered (visible) or left the button.
	 */
	public void setHint(int id, boolean visible);
}
