package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * The decompressed content of a .pgz database, which is a gzip-compressed PGN file.
 */
public class CompressedInputStream extends GZIPInputStream {
	/**
	 * The second argument is not used: gzip needs nothing beside the stream.
	 */
	public CompressedInputStream(InputStream in, Object unused) throws IOException {
		super(in);
	}
}
