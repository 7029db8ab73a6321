package lib.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * A list of games, one line each: "label=file". Entry i is line i; a line without '=' keeps its
 * place with no name and no file.
 */
public class GamesCatalog {
	protected Vector names = new Vector(10, 10);
	protected Vector files = new Vector(10, 10);

	public GamesCatalog(URL url) throws IOException {
		this(new DataInputStream(url.openStream()));
	}

	public GamesCatalog(DataInputStream ins) throws IOException {
		String str;
		while ((str = ins.readLine()) != null) {
			// the label is free text from the game's tags, so the file starts after the last '='
			int eq = str.lastIndexOf('=');
			names.addElement(eq == -1 ? null : str.substring(0, eq));
			files.addElement(eq == -1 ? null : str.substring(eq + 1).trim());
		}
		ins.close();
	}

	public int getCount() {
		return names.size();
	}

	public String getName(int index) {
		return (String) names.elementAt(index);
	}

	public String getFile(int index) {
		return (String) files.elementAt(index);
	}
}
