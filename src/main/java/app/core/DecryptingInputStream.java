package app.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyException;

/**
 * Input stream that decrypts the underlying data with a block cipher
 * initialized from the given key.
 */
public class DecryptingInputStream extends FilterInputStream {
    /**
     * Block cipher used by this stream.
     */
    protected final BlockCipher cipher;
    /**
     * Encrypted and decrypted buffer.
     */
    protected byte[] buffer;
    /**
     * Size of the cipher block.
     */
    protected final int blockSize;
    /**
     * Number of valid bytes in the buffer.
     */
    protected int validLength = 0;
    /**
     * Current read position pointer.
     */
    protected int readPos;
    /**
     * True after the final block has been read.
     */
    private boolean finalBlockRead = false;
    /**
     * True when the first block is being read.
     */
    private boolean firstBlock = true;

    /*
     *                            Constructors:
     * ---------------------------------------------------------------------------
     */

    /**
     * Creates a decrypting input stream.
     *
     * @param key key used to initialize the cipher
     * @throws KeyException if the specified key cannot be used with this
     *                      stream.
     */
    public DecryptingInputStream(InputStream out, String key) throws KeyException {
        this(out, TextUtils.toUtf8Bytes(key), 1024);
    }

    /**
     * Creates a decrypting input stream.
     *
     * @param key           key used to initialize the cipher
     * @param bufferSize    size of the buffer - it will be rounded up to be a multiple
     *                      of cipher block size; sizes below one block become two blocks
     * @throws KeyException if the specified key cannot be used with this
     *                      stream.
     * @see #DecryptingInputStream(InputStream, String)
     */
    public DecryptingInputStream(InputStream out, byte[] key, int bufferSize) throws KeyException {
        super(out);
        cipher = new BlockCipher();
        cipher.setKey(key);
        blockSize = cipher.getBlockSize();

        // round buffer size up to a multiple of the block size
        int remainder = bufferSize % blockSize;
        if (remainder > 0) {
            bufferSize += blockSize - remainder;
        }
        if (bufferSize < blockSize) {
            bufferSize = 2 * blockSize;
        }
        buffer = new byte[bufferSize];
    }

    /*
     *                                API:
     * ---------------------------------------------------------------------------
     */

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read() throws IOException {
        if (readPos >= validLength) {
            fillBuffer();
            if (readPos >= validLength) {
                return -1;
            }
        }
        return (int)(buffer[readPos++] & 0xff);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(byte[] dest, int destPos, int len) throws IOException {
        int i = 0;
        byte[] buffer = this.buffer;
        while (len > 0) {
            if (readPos >= validLength) {
                fillBuffer();
                if (readPos >= validLength) {
                    return i > 0 ? i : -1;
                }
            }
            int remain = Math.min(validLength - readPos, len);
            System.arraycopy(buffer, readPos, dest, destPos, remain);
            readPos += remain;
            destPos += remain;
            i += remain;
            len -= remain;
        }
        return i;
    }

    /*
     *                       Implementation:
     * ---------------------------------------------------------------------------
     */

    /**
     * Fills the buffer with the input data.
     */
    private void fillBuffer() throws IOException {
        if (finalBlockRead) {
            return;
        }
        
        int nread;
        readPos = 0;
        if (firstBlock) {
            firstBlock = false;
            if ((nread = readBlocks()) == -1) {
                return;
            }
            if (nread == 1) {
                int nread2 = readBlocks();
                if (nread2 == -1) {
                    // only one block: it is the padding block
                    decryptBuffer();
                    handlePadding();
                    return;
                } else {
                    nread += nread2;
                }
            }
            validLength -= blockSize;
            decryptBuffer();
        } else {
            // move the held-back last block to the beginning of the buffer
            System.arraycopy(buffer, validLength, buffer, 0, blockSize);
            validLength = blockSize;
            nread = readBlocks();
            // if we reached the end
            if (nread == -1) {
                decryptBuffer();
                handlePadding();
            } else {
                validLength -= blockSize;
                decryptBuffer();
            }
        }
    }

    /**
     * Reads into the buffer and completes a trailing partial block.
     * Returns the number of blocks read or -1 at the end of the stream.
     */
    private int readBlocks() throws IOException {
        int nread;
        if ((nread = in.read(buffer, validLength, buffer.length - validLength)) == -1) {
            return -1;
        }
        validLength += nread;
        int remainder = nread % blockSize;
        if (remainder > 0) {
            remainder = blockSize - remainder;
            while (remainder > 0) {
                int chunk = in.read(buffer, validLength, remainder);
                if (chunk == -1) {
                    throw new IOException("Invalid stream: too short");
                }
                validLength += chunk;
                remainder -= chunk;
                nread += chunk;
            }
        }
        return nread / blockSize;
    }

    /**
     * Marks the end of the stream and takes the number of valid bytes
     * from the last byte of the buffer.
     */
    private void handlePadding() throws IOException {
        finalBlockRead = true;
        validLength = buffer[validLength - 1];
        if (validLength > 7) {
            throw new IOException("Invalid last block: " + validLength);
        }
    }

    /**
     * Decrypts all complete blocks in the buffer.
     */
    private void decryptBuffer() {
        int nblocks = validLength / blockSize;
        BlockCipher cipher = this.cipher;
        byte[] buffer = this.buffer;
        for (int i = 0, pos = 0; i < nblocks; i++, pos += blockSize) {
            cipher.decryptBlock(buffer, pos);
        }
    }

    /*
     *                             Lifecycle:
     * ---------------------------------------------------------------------------
     */

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        super.close();
        byte[] buffer = this.buffer;
        for (int i = buffer.length - 1; i >= 0; i--) {
            buffer[i] = 0;
        }
        buffer = null;
    }
}
