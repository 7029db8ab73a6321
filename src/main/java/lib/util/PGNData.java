package lib.util;

/**
 * The PGN text of one game, as it was split from a database.
 */
public class PGNData {
	protected byte data[];

	public PGNData(byte data[]) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
