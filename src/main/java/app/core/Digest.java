/*
 * Contract for writing byte chunks in, reading them back and reporting how much is available.
 */
package app.core;

public interface Digest {

	public int getAvailable();

  	public void writeChunk(final byte[] data, final int startOff, final int length);
	public byte[] readChunk(final byte[] dest, final int safe);
}
