package lib.gui;

public interface FilterNotifier {
	/**
	 * The filter's criteria were stored: list the games that meet them.
	 */
	public void executeFilter();
}
