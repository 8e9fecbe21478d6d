/*
 * Keeps a fixed set of 2304 bits in 288 bytes. Bit n lives in byte n/8 at position n mod 8,
 * counted from the least significant bit. Equality and hashing go by the byte contents.
 */
package app.core;

import java.util.Arrays;

public class ByteBitSet {
    private final byte[] bytes = new byte[288];

    /**
     * Returns the backing array itself, so writes through it change this set.
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Bits at or above 2304 fail through the array access, unlike getBit.
     */
    public void setBit(int bit, boolean value) {
        if (bit < 0)
            throw new IndexOutOfBoundsException(Integer.toString(bit));

        if (value) {
            bytes[byteIndex(bit)] |= bitMask(bit);
        } else {
            bytes[byteIndex(bit)] &= ~bitMask(bit);
        }
    }

    public boolean getBit(int bit) {
        if (bit < 0)
            throw new IndexOutOfBoundsException(Integer.toString(bit));

        boolean result = false;
        int index = byteIndex(bit);

        // Bits past the array read as false instead of failing.
        if (index < bytes.length) {
            result = (bytes[index] & bitMask(bit)) != 0;
        }
        return result;
    }

    public void clear() {
        Arrays.fill(bytes, (byte) 0);
    }

    public boolean equals(Object o) {
        if ((o == null) || (!(o instanceof ByteBitSet))) return false;
        ByteBitSet bs = (ByteBitSet) o;
        return ArrayUtils.regionEquals(bytes, 0, bs.bytes, 0, bytes.length);
    }

    public int hashCode() {
        return ByteCodec.hash(bytes);
    }

    private static int byteIndex(int bit) {
        return bit >> 3;
    }

    private static int bitMask(int bit) {
        // Masking with 7 picks the bit within its byte: bit 13 gives byte 1 and mask 1<<5 = 32.
        return 1 << (bit & (Byte.SIZE - 1));
    }
}
