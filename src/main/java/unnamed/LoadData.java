package unnamed;

import java.net.URL;

/**
 * What a PGN database load is to read: the database's URL, and the prefix and folder of the names
 * that its games get in the catalog.
 */
public class LoadData {
	public URL url;
	public String prefix, dir;

	public LoadData(URL url, String prefix, String dir) {
		this.url = url;
		this.prefix = prefix;
		this.dir = dir;
	}
}
