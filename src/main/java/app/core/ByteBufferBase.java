package app.core;

/**
 * Base implementation of {@link Digest} with convenience overloads.
 */
public abstract class ByteBufferBase implements Digest {
	/**
	 * Scratch array reused by every updateByte call to avoid one allocation per byte, so calls on
	 * one instance must not overlap.
	 */
	private final byte[] singleByte = new byte[1];

	/**
	 * Discards all data written so far.
	 */
	public abstract void reset();

	/**
	 * Writes a single byte.
	 */
	public void updateByte(byte b) {
		singleByte[0] = b;
		writeChunk(singleByte, 0, 1);
	}

	/**
	 * Writes the contents of another buffer to this buffer.
	 * 
	 * @param array a byte buffer to write into this buffer; ignored if <code>null</code>
	 */
	public void writeBuffer(ByteArray array) {
		if (array != null) {
			writeChunk(array.getBytes(), 0, array.length());
		}
	}

	/**
	 * Writes the specified bytes.
	 * 
	 * @param bytes a byte array; ignored if <code>null</code>
	 */
	public void writeBytes(byte[] bytes) {
		if (bytes != null) {
			writeChunk(bytes, 0, bytes.length);
		}
	}

	/**
	 * Returns an array containing all bytes currently available.
	 */
	public byte[] readAll() {
		// The result is sized from getAvailable, so it holds exactly the bytes available when the
		// call starts.
		return readChunk(new byte[getAvailable()], 0);
	}

	/**
	 * Reads into the specified array starting at offset 0.
	 * 
	 * @param in the output array
	 * @return the result of {@link #readChunk(byte[], int)}
	 */
	public byte[] filter(byte[] in) {
		return readChunk(in, 0);
	}
}
