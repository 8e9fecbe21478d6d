/*
 * Static helpers fill a caller's array from a resource opened through ResourceLoader, reading
 * exactly dst.length big-endian values with DataInputStream; one more method tests a flag bit from
 * CharTables. A resource shorter than the array ends in an EOFException. The stream is closed in
 * every case, and an error while closing is ignored so it cannot replace the read's own result or
 * exception.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ResourceReader
{
    /**
     * Private, so this class of static members is never instantiated.
     */
    private ResourceReader()
    {
    }

    public static void readBytes(byte[] dst, String location) throws IOException
    {
        DataInputStream in = null;
        try {
            in = new DataInputStream(ResourceLoader.open(location));
            // readFully already reads in bulk, so no BufferedInputStream is added here, unlike in
            // the per-element readers below.
            in.readFully(dst);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void readChars(char[] dst, String location) throws IOException
    {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(ResourceLoader.open(location), 512));
            int k = 0;
            while (k < dst.length) {
                dst[k++] = in.readChar();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void readShorts(short[] dst, String location) throws IOException
    {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(ResourceLoader.open(location), 512));
            int k = 0;
            while (k < dst.length) {
                dst[k++] = in.readShort();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void readInts(int[] dst, String location) throws IOException
    {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(ResourceLoader.open(location), 512));
            int k = 0;
            while (k < dst.length) {
                dst[k++] = in.readInt();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * True when bit 0x20000000 is set in the value CharTables holds for ch.
     */
    public static boolean isFlagged(char ch)
    {
        return (CharTables.lookup(ch) & 0x20000000) != 0;
    }
}
