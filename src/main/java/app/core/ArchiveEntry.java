/*
 * Holds metadata for one named archive entry: its name, packed DOS timestamp, checksum, sizes,
 * method and extra bytes. Numeric fields start at -1 to mean unknown, and getTime passes that -1
 * through instead of converting it. Entries hash by name alone.
 */
package app.core;

import java.util.Date;

public class ArchiveEntry implements Cloneable {
    String name;
    long dosTime;
    long crc;
    long size;
    long compressedSize;
    int method;
    int version;
    byte[] extra;
    int flags;

    /**
     * Rejects null names and names over 65535 characters.
     */
    public ArchiveEntry(String name) {
        super();
        this.dosTime = -1;
        this.crc = -1;
        this.size = -1;
        this.compressedSize = -1;
        this.method = -1;
        if(name == null) {
            throw new NullPointerException();
        }

        if(name.length() > 65535) {
            throw new IllegalArgumentException("entry name too long");
        }

        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public long getTime() {
        return this.dosTime != -1 ? ArchiveEntry.dosToMillis(this.dosTime) : -1;
    }

    public long getSize() {
        return this.size;
    }

    public boolean isDirectory() {
        return this.name.endsWith("/");
    }

    public String toString() {
        return this.getName();
    }

    // Converts an MS-DOS date/time value to milliseconds.
    private static long dosToMillis(long dosTime) {
        // Unpacks bit fields. Year is bits 25-31 plus 80, since Date counts years from 1900. Month
        // is bits 21-24 minus one, for Date's zero-based months. Seconds are stored halved, so a
        // field of 5 gives 10 seconds.
        return new Date(((int)((dosTime >> 25 & 127) + 80)), ((int)((dosTime >> 21 & 15) - 1)), ((int)(dosTime >> 16 & 31)), ((int)(dosTime >> 11 & 31)), ((int)(dosTime >> 5 & 63)), ((int)(dosTime << 1 & 62))).getTime();
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    public Object clone() {
        try {
            ArchiveEntry copy = (ArchiveEntry)super.clone();
            // Gives the copy its own extra array, so the two entries never share it.
            copy.extra = this.extra == null ? null : (byte[])this.extra.clone();
            return copy;
        }
        catch(CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
