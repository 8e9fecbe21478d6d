package app.core;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyException;

/**
 * Output stream that encrypts the data with a block cipher initialized from
 * the given key; the counterpart of {@link DecryptingInputStream}. The last
 * block holds the remaining bytes and, in its last byte, their number.
 */
public class EncryptingOutputStream extends FilterOutputStream {
	/** Block cipher used by this stream. */
	protected final BlockCipher cipher;
	/** The block being filled. */
	protected final byte[] block;
	/** Number of bytes in the block. */
	protected int blockLength = 0;
	private boolean closed = false;

	/**
	 * Creates an encrypting output stream.
	 *
	 * @param key key used to initialize the cipher
	 * @throws KeyException if the specified key cannot be used with this
	 *                      stream.
	 */
	public EncryptingOutputStream(OutputStream out, String key) throws KeyException {
		super(out);
		cipher = new BlockCipher();
		cipher.setKey(TextUtils.toUtf8Bytes(key));
		block = new byte[cipher.getBlockSize()];
	}

	@Override
	public void write(int b) throws IOException {
		block[blockLength++] = (byte)b;
		if (blockLength == block.length) {
			writeBlock();
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			write(b[off + i]);
		}
	}

	private void writeBlock() throws IOException {
		cipher.encryptBlock(block, 0);
		out.write(block, 0, block.length);
		blockLength = 0;
	}

	/** Writes the last block and closes the underlying stream. */
	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		try {
			for (int i = blockLength; i < block.length; i++) {
				block[i] = 0;
			}
			block[block.length - 1] = (byte)blockLength;
			writeBlock();
		} finally {
			super.close();
		}
	}
}
