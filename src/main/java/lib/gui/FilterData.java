package lib.gui;

/**
 * The filter's criteria; an empty one lets every game pass.
 */
public class FilterData {
	public String moves = "";
	public String eco = "";
	public String player = "";
	public String opening = "";
	public String variation = "";
}
