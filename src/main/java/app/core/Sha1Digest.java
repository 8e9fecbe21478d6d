/*
 * Computes a SHA-1 digest over bytes fed incrementally, buffering input until a full 64-byte block
 * is ready for the compression step. Bytes arrive through updateByte or writeChunk, each full
 * block runs through processBlock, and the five chaining words in state carry the running result
 * from block to block. readChunk pads the final partial block, writes the 20-byte digest and
 * resets the instance so it can start a new message. All of this lives in mutable fields, so calls
 * for one message must not interleave with calls for another on the same instance.
 */
package app.core;

public final class Sha1Digest
extends ByteBufferBase {
	/**
	 * Holds the pending partial block; only positions below bufferOffset contain live input.
	 */
	private final byte[] buffer;
	/**
	 * Number of bytes waiting in buffer, kept between 0 and 63 between calls because a full block
	 * is processed as soon as it fills.
	 */
	private int bufferOffset;
	/**
	 * Total message bytes since the last reset; padBuffer turns it into the bit length placed in
	 * the final block.
	 */
	private long byteCount;
	/**
	 * The five 32-bit chaining words that processBlock updates and readChunk emits as the digest.
	 */
	private final int[] state;
	/**
	 * Reused scratch space for the 80 expanded message words of the block being processed.
	 */
	private final int[] schedule;

	public Sha1Digest() {
		this.buffer = new byte[64];
		this.state = new int[5];
		this.schedule = new int[80];
		// reset must run after the arrays exist because it writes the initial chaining values into
		// state.
		this.reset();
	}

	@Override
	public int getAvailable() {
		// Five 32-bit chaining words give 20 output bytes; readChunk uses this value as its bounds
		// check.
		return 20;
	}

	@Override
	public void reset() {
		// Sets the standard SHA-1 initial chaining values and clears the counters, discarding any
		// buffered input.
		this.bufferOffset = 0;
		this.byteCount = 0L;
		this.state[0] = 1732584193;
		this.state[1] = -271733879;
		this.state[2] = -1732584194;
		this.state[3] = 271733878;
		this.state[4] = -1009589776;
	}

	@Override
	public void updateByte(byte item) {
		// The counter advances before the store, so byteCount counts this byte even when it
		// completes a block.
		++this.byteCount;
		this.buffer[this.bufferOffset++] = item;
		// A full block is compressed at once and the offset drops to 0, which keeps bufferOffset
		// below 64.
		if (this.bufferOffset == 64) {
			this.processBlock(this.buffer);
			this.bufferOffset = 0;
		}
	}

	@Override
	public void writeChunk(byte[] buffer, int offset, int count) {
		// Zero or negative counts leave all state untouched.
		if (count <= 0) {
			return;
		}
		this.byteCount += (long)count;
		// Worked case: with bufferOffset 10 and count 100, the first pass copies 54 bytes,
		// compresses, and leaves count 46 and offset advanced by 54. Since 46 is below 64 the loop
		// ends.
		while (count >= 64 - this.bufferOffset) {
			int amount = 64 - this.bufferOffset;
			System.arraycopy(buffer, offset, this.buffer, this.bufferOffset, amount);
			this.processBlock(this.buffer);
			count -= amount;
			offset += amount;
			this.bufferOffset = 0;
		}
		// The leftover tail, fewer bytes than a block, waits in buffer for later input or for
		// padding.
		System.arraycopy(buffer, offset, this.buffer, this.bufferOffset, count);
		this.bufferOffset += count;
		assert (this.bufferOffset < 64);
	}

	@Override
	public byte[] readChunk(byte[] buffer, int offset) {
		// Needs 20 free bytes from offset, or it throws before any state changes.
		if (buffer.length - offset < this.getAvailable()) {
			throw new IndexOutOfBoundsException(Integer.toString(offset) + " " + buffer.length);
		}
		// Padding writes into the buffer and compresses the final block, so the instance cannot
		// take more input for this message afterwards.
		this.padBuffer();
		int length = this.state.length;
		for (int p = 0; p < length; ++p) {
			ByteCodec.writeInt(this.state[p], buffer, offset);
			offset += 4;
		}
		// Resetting here readies the instance for a new message; the returned array is the
		// caller's own buffer.
		this.reset();
		return buffer;
	}

	// SHA-1 compression of one 64-byte block, 80 rounds unrolled
	private void processBlock(byte[] block) {
		// index walks the block four bytes per word while i counts the 16 words loaded.
		int index = 0;
		int i = 0;
		while (i < 16) {
			// Packs four bytes most-significant first into one word; the 0xFF masks stop sign
			// extension of negative bytes.
			this.schedule[i++] = (block[index++] & 0xFF) << 24 | (block[index++] & 0xFF) << 16 | (block[index++] & 0xFF) << 8 | block[index++] & 0xFF;
		}
		// The first 16 words must be loaded before expansion, since each later word depends on
		// earlier ones.
		Sha1Digest.expandSchedule(this.schedule);
		int a = this.state[0];
		int b = this.state[1];
		int c = this.state[2];
		int d = this.state[3];
		int e = this.state[4];

		// Each round adds a five-bit left rotation of one word, the round function of the next
		// three words and one schedule word. The word rotated by 30 then takes a new role, so
		// every five statements bring the letters back to their starting roles instead of shifting
		// values.
		e += (a << 5 | a >>> 27) + Sha1Digest.roundChoose(b, c, d) + this.schedule[0];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundChoose(a, b, c) + this.schedule[1];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundChoose(e, a, b) + this.schedule[2];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundChoose(d, e, a) + this.schedule[3];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundChoose(c, d, e) + this.schedule[4];
		c = c << 30 | c >>> 2;

		e += (a << 5 | a >>> 27) + Sha1Digest.roundChoose(b, c, d) + this.schedule[5];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundChoose(a, b, c) + this.schedule[6];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundChoose(e, a, b) + this.schedule[7];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundChoose(d, e, a) + this.schedule[8];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundChoose(c, d, e) + this.schedule[9];
		c = c << 30 | c >>> 2;

		e += (a << 5 | a >>> 27) + Sha1Digest.roundChoose(b, c, d) + this.schedule[10];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundChoose(a, b, c) + this.schedule[11];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundChoose(e, a, b) + this.schedule[12];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundChoose(d, e, a) + this.schedule[13];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundChoose(c, d, e) + this.schedule[14];
		c = c << 30 | c >>> 2;

		e += (a << 5 | a >>> 27) + Sha1Digest.roundChoose(b, c, d) + this.schedule[15];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundChoose(a, b, c) + this.schedule[16];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundChoose(e, a, b) + this.schedule[17];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundChoose(d, e, a) + this.schedule[18];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundChoose(c, d, e) + this.schedule[19];
		c = c << 30 | c >>> 2;

		// Rounds 20 to 39 use the XOR parity function with its own constant.
		e += (a << 5 | a >>> 27) + Sha1Digest.roundParity(b, c, d) + this.schedule[20];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundParity(a, b, c) + this.schedule[21];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundParity(e, a, b) + this.schedule[22];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundParity(d, e, a) + this.schedule[23];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundParity(c, d, e) + this.schedule[24];
		c = c << 30 | c >>> 2;

		e += (a << 5 | a >>> 27) + Sha1Digest.roundParity(b, c, d) + this.schedule[25];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundParity(a, b, c) + this.schedule[26];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundParity(e, a, b) + this.schedule[27];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundParity(d, e, a) + this.schedule[28];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundParity(c, d, e) + this.schedule[29];
		c = c << 30 | c >>> 2;

		e += (a << 5 | a >>> 27) + Sha1Digest.roundParity(b, c, d) + this.schedule[30];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundParity(a, b, c) + this.schedule[31];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundParity(e, a, b) + this.schedule[32];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundParity(d, e, a) + this.schedule[33];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundParity(c, d, e) + this.schedule[34];
		c = c << 30 | c >>> 2;

		e += (a << 5 | a >>> 27) + Sha1Digest.roundParity(b, c, d) + this.schedule[35];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundParity(a, b, c) + this.schedule[36];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundParity(e, a, b) + this.schedule[37];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundParity(d, e, a) + this.schedule[38];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundParity(c, d, e) + this.schedule[39];
		c = c << 30 | c >>> 2;

		// Rounds 40 to 59 use the bitwise majority of the three words.
		e += (a << 5 | a >>> 27) + Sha1Digest.roundMajority(b, c, d) + this.schedule[40];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundMajority(a, b, c) + this.schedule[41];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundMajority(e, a, b) + this.schedule[42];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundMajority(d, e, a) + this.schedule[43];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundMajority(c, d, e) + this.schedule[44];
		c = c << 30 | c >>> 2;

		e += (a << 5 | a >>> 27) + Sha1Digest.roundMajority(b, c, d) + this.schedule[45];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundMajority(a, b, c) + this.schedule[46];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundMajority(e, a, b) + this.schedule[47];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundMajority(d, e, a) + this.schedule[48];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundMajority(c, d, e) + this.schedule[49];
		c = c << 30 | c >>> 2;

		e += (a << 5 | a >>> 27) + Sha1Digest.roundMajority(b, c, d) + this.schedule[50];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundMajority(a, b, c) + this.schedule[51];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundMajority(e, a, b) + this.schedule[52];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundMajority(d, e, a) + this.schedule[53];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundMajority(c, d, e) + this.schedule[54];
		c = c << 30 | c >>> 2;

		e += (a << 5 | a >>> 27) + Sha1Digest.roundMajority(b, c, d) + this.schedule[55];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundMajority(a, b, c) + this.schedule[56];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundMajority(e, a, b) + this.schedule[57];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundMajority(d, e, a) + this.schedule[58];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundMajority(c, d, e) + this.schedule[59];
		c = c << 30 | c >>> 2;

		// Rounds 60 to 79 repeat the parity function with the last constant.
		e += (a << 5 | a >>> 27) + Sha1Digest.roundParityLate(b, c, d) + this.schedule[60];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundParityLate(a, b, c) + this.schedule[61];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundParityLate(e, a, b) + this.schedule[62];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundParityLate(d, e, a) + this.schedule[63];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundParityLate(c, d, e) + this.schedule[64];
		c = c << 30 | c >>> 2;

		e += (a << 5 | a >>> 27) + Sha1Digest.roundParityLate(b, c, d) + this.schedule[65];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundParityLate(a, b, c) + this.schedule[66];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundParityLate(e, a, b) + this.schedule[67];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundParityLate(d, e, a) + this.schedule[68];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundParityLate(c, d, e) + this.schedule[69];
		c = c << 30 | c >>> 2;

		e += (a << 5 | a >>> 27) + Sha1Digest.roundParityLate(b, c, d) + this.schedule[70];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundParityLate(a, b, c) + this.schedule[71];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundParityLate(e, a, b) + this.schedule[72];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundParityLate(d, e, a) + this.schedule[73];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundParityLate(c, d, e) + this.schedule[74];
		c = c << 30 | c >>> 2;

		e += (a << 5 | a >>> 27) + Sha1Digest.roundParityLate(b, c, d) + this.schedule[75];
		b = b << 30 | b >>> 2;
		d += (e << 5 | e >>> 27) + Sha1Digest.roundParityLate(a, b, c) + this.schedule[76];
		a = a << 30 | a >>> 2;
		c += (d << 5 | d >>> 27) + Sha1Digest.roundParityLate(e, a, b) + this.schedule[77];
		e = e << 30 | e >>> 2;
		b += (c << 5 | c >>> 27) + Sha1Digest.roundParityLate(d, e, a) + this.schedule[78];
		d = d << 30 | d >>> 2;
		a += (b << 5 | b >>> 27) + Sha1Digest.roundParityLate(c, d, e) + this.schedule[79];
		c = c << 30 | c >>> 2;

		// Adding the round results onto the previous chaining words, with int wraparound, chains
		// this block to all earlier ones.
		this.state[0] += a;
		this.state[1] += b;
		this.state[2] += c;
		this.state[3] += d;
		this.state[4] += e;
	}

	/**
	 * Appends a 0x80 marker byte, zeros, and the 64-bit message bit length so the final block ends
	 * at a 64-byte boundary.
	 */
	private void padBuffer() {
		this.buffer[this.bufferOffset++] = -128;
		// If the marker leaves fewer than 8 bytes for the length, for example bufferOffset 57
		// after the marker, the block is zero-filled and compressed, and the length then goes into
		// a fresh block.
		if (this.bufferOffset > 56) {
			while (this.bufferOffset < 64) {
				this.buffer[this.bufferOffset++] = 0;
			}
			this.processBlock(this.buffer);
			this.bufferOffset = 0;
		}
		// Zero-fills up to byte 56, the start of the 8-byte length field.
		while (this.bufferOffset < 56) {
			this.buffer[this.bufferOffset++] = 0;
		}
		// Multiplying by 8 turns the byte count into a bit count, for example 3 bytes give 24.
		ByteCodec.writeLong(this.byteCount * 8L, this.buffer, this.bufferOffset);
		this.bufferOffset += 8;
		this.processBlock(this.buffer);
	}

	/**
	 * Each new word is the XOR of the words 3, 8, 14 and 16 places back, rotated left by one bit.
	 */
	private static void expandSchedule(int[] schedule) {
		for (int i = 16; i < 80; ++i) {
			int r = schedule[i - 16] ^ schedule[i - 14] ^ schedule[i - 8] ^ schedule[i - 3];
			schedule[i] = r << 1 | r >>> 31;
		}
	}

	private static int roundChoose(int b, int c, int d) {
		// Bitwise choice: where b has a 1 the bit comes from c, otherwise from d, plus the
		// constant for rounds 0 to 19.
		return (b & c | ~b & d) + 1518500249;
	}

	private static int roundParity(int b, int c, int d) {
		// XOR of the three words plus the constant for rounds 20 to 39.
		return (b ^ c ^ d) + 1859775393;
	}

	private static int roundMajority(int b, int c, int d) {
		// Each result bit is 1 when at least two of the three input bits are 1, plus the constant
		// for rounds 40 to 59.
		return (b & c | b & d | c & d) - 1894007588;
	}

	private static int roundParityLate(int b, int c, int d) {
		// Same parity function as roundParity but with the constant for rounds 60 to 79.
		return (b ^ c ^ d) - 899497514;
	}
}
