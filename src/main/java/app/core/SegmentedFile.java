/*
 * Presents one logical random-access byte stream stored as a run of equally sized segment files
 * beside a given file, which itself ends up holding only a 20-byte header with the segment size
 * and the logical length. Reads and writes go through one current position and are split at
 * segment boundaries. Segments are reached through a small pool of open handles that fills on
 * demand. On construction a valid header is reused; a non-empty file without one is either reset,
 * when segment files already exist, or sliced into new segments. The header is rewritten on
 * truncate, on close and when a write crosses a segment boundary, so close is what saves the final
 * length.
 */
package app.core;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
    File mapped to a set of fixed size segment files.
*/
public class SegmentedFile implements RandomAccessStream
{
    /**
     * Four-byte magic at the start of every header; isValidHeader rejects a file whose first bytes
     * differ.
     */
    private static final byte[] header = { 'R', 'A', 'F', '1' };

    /**
     * Directory, base name and extension of the header file; buildSegmentFile derives every
     * segment name from these.
     */
    private final File directory;
    private final String baseName;
    private final String extension;
    private final int segmentSize;
    private final String openMode;
    /**
     * Logical data length, stored in the header at byte offset 12; it can be less than the bytes
     * on disk because every segment is kept at full segmentSize.
     */
    private long length = 0;
    /**
     * Current read/write pointer; seek may set it beyond length, and a write there extends length.
     */
    private long position = 0;
    /**
     * Cache of up to eight open segment handles; openSegment compares its size with the same
     * literal 8, so the two must change together.
     */
    private final BoundedPool openFiles = new BoundedPool(8);

    private final File file;
    /**
     * The given file itself, opened in "rwd" mode so content updates are written synchronously; it
     * holds only the header once construction ends.
     */
    private final RandomAccessFile headerFile;
    /**
     * Header image: magic at bytes 0 to 3, segment size as an int at 4, logical length as a long
     * at 12.
     */
    private final byte[] headerBytes = new byte[20];
    private final TextBuffer nameBuffer = new TextBuffer(128);
    private boolean closed = false;

    public SegmentedFile(File file, String openMode, int segmentSize)
        throws IOException
    {
        // An existing path must be a readable and writable regular file; a missing one is created
        // by the RandomAccessFile below.
        if (
            file.exists()
            && (!file.isFile() || !file.canRead() || !file.canWrite())
        )
            throw new IOException(file.getAbsolutePath());

        this.file = file;
        this.headerFile = new RandomAccessFile(this.file, "rwd");
        this.directory = file.getParentFile();
        final String name = file.getName();
        this.baseName = stripExtension(name);
        this.extension = getExtension(name);
        this.openMode = openMode;

        int effectiveSize = segmentSize;
        boolean isValidHeaderPresent = false;
        // Only a file of exactly the header size is checked for a header; when valid, its stored
        // segment size wins over the argument, so existing segments keep their layout.
        if (this.headerFile.length() == headerBytes.length)
        {
            headerFile.seek(0);
            headerFile.readFully(headerBytes);
            if (isValidHeader(headerBytes))
            {
                effectiveSize = ByteCodec.readInt(headerBytes, 4);
                this.length = ByteCodec.readLong(headerBytes, 12);
                isValidHeaderPresent = true;
            }
        }
        // A non-empty file without a valid header is treated as plain data. With segmentSize 2048
        // and 5000 bytes, splitCount is ceil(5000/2048) = 3.
        if (!isValidHeaderPresent && (headerFile.length() > 0))
        {
            final long orgLength = headerFile.length();
            int splitCount = (int)((orgLength + segmentSize-1)/segmentSize);
            final File[] splitFiles = new File[splitCount];
            boolean anyExists = false;
            for (int i = 0; i < splitCount; i++)
            {
                splitFiles[i] = segmentFile(i);
                if (splitFiles[i].exists())
                    anyExists = true;
            }
            // If any segment file for these indexes already exists, the content is not converted:
            // those segments are deleted and the file is emptied, so the stream starts with length
            // 0.
            if (anyExists)
            {
                for (int i = 0; i < splitCount; i++)
                {
                    if (splitFiles[i].exists())
                        splitFiles[i].delete();
                }
                headerFile.setLength(0);
            }
            else
            {
                // slice and re-distribute
                byte[] sliceBuf = new byte[Math.min(2048, segmentSize)];
                // Copies the content in order into segments 0 to splitCount-1, reading
                // sequentially from the start of the file.
                headerFile.seek(0);
                long remainingLength = orgLength;
                for (int i = 0; i < splitCount; i++)
                {
                    int sliceLength = (int)Math.min(
                        remainingLength, segmentSize);
                    assert sliceLength > 0 : sliceLength;
                    FileOutputStream sliceStream = null;
                    try
                    {
                        sliceStream = new FileOutputStream(splitFiles[i]);
                        long leftInSlice = sliceLength;
                        while (leftInSlice > 0)
                        {
                            int reqSize = (int)Math.min(
                                leftInSlice, sliceBuf.length);
                            int size = headerFile.read(sliceBuf, 0, reqSize);
                            assert size > 0 : size;
                            sliceStream.write(sliceBuf, 0, size);
                            leftInSlice -= size;
                        }
                        // Only the last slice can be short; it is padded with zeros so every
                        // segment file is exactly segmentSize bytes. In the 5000-byte example
                        // segment 2 gets 904 data bytes and 1144 zero bytes.
                        if (sliceLength < segmentSize)
                        {
                            assert i == splitCount-1 : i +" "+ splitCount;
                            long rem = segmentSize - sliceLength;
                            Arrays.fill(sliceBuf, (byte)0);
                            while (rem > 0)
                            {
                                int size = (int)Math.min(rem, sliceBuf.length);
                                sliceStream.write(sliceBuf, 0, size);
                                rem -= size;
                            }
                        }
                    }
                    finally
                    {
                        if (sliceStream != null)
                        {
                            try { sliceStream.close(); } catch (IOException ioe) {}
                        }
                    }
                    assert splitFiles[i].length() == segmentSize
                        : splitFiles[i].length() +" "+ segmentSize;
                    remainingLength -= sliceLength;
                }
                assert remainingLength == 0 : remainingLength;
                // The data now lives in the segments, so the file shrinks to header size; the
                // header bytes themselves are written at the end of the constructor.
                headerFile.setLength(headerBytes.length);
                length = orgLength;
            }
        }

        assert effectiveSize > 0 : effectiveSize;
        this.segmentSize = effectiveSize;
        {
            // Magic and segment size are set here; writeHeader adds the current length and stores
            // all 20 bytes, for new, converted and reopened files alike.
            System.arraycopy(header, 0, headerBytes, 0, header.length);
            ByteCodec.writeInt(this.segmentSize, headerBytes, 4);
            writeHeader();
        }
    }

    /**
     * Returns the open handle for a segment, creating the segment file if needed. A cached handle
     * is moved to the front of the pool. Otherwise the file is opened with openMode; while fewer
     * than eight are open it is added, else the handle the scan ended on, the last in pool order,
     * is closed and reused for the new index.
     */
    private RandomAccessFile openSegment(int index) throws IOException
    {
        openFiles.rewind();
        FileHandle handle = null;
        while (openFiles.hasNext())
        {
            handle = (FileHandle)openFiles.next();
            if (handle.index == index)
            {
                openFiles.moveToFront();
                return handle.file;
            }
        }
        RandomAccessFile file = new RandomAccessFile(segmentFile(index),
            openMode);
        // Every segment is kept at exactly segmentSize bytes on disk, whatever its share of the
        // logical length.
        if (file.length() != segmentSize)
            file.setLength(segmentSize);
        if (openFiles.size() < 8)
        {
            openFiles.add(new FileHandle(index, file));
        }
        else
        {
            // The pool is full, so handle still refers to the last entry the scan visited; its
            // file is closed and the entry repointed instead of growing the pool.
            handle.close();
            handle.index = index;
            handle.file = file;
            openFiles.moveToFront();
        }
        return file;
    }

    /**
     * Accepts the magic, a positive segment size and a non-negative length; bytes 8 to 11 are not
     * checked.
     */
    private static boolean isValidHeader(byte[] data)
    {
        if (!ArrayUtils.regionEquals(data, 0, header, 0, header.length))
            return false;
        if (ByteCodec.readInt(data, 4) <= 0)
            return false;
        if (ByteCodec.readLong(data, 12) < 0)
            return false;
        return true;
    }

    public long getLength()
    {
        return length;
    }

    /**
     * Growing only records the new length; no bytes are written here. Shrinking deletes whole
     * segments past the one that holds newLength, cuts that segment at the new offset, restores it
     * to full size and clamps position. Example: segmentSize 100, length 350, newLength 120 gives
     * index1 1 and index2 3, so segments 3 and 2 are deleted and segment 1 is cut to 20 bytes,
     * then set back to 100.
     */
    public void truncate(long newLength)
        throws IOException
    {
        if (newLength != length)
        {
            if (newLength < length)
            {
                int index1 = segmentIndexOf(newLength);
                int index2 = segmentIndexOf(length);
                assert index1 <= index2 : index1 +" "+ index2;
                for (int i = index2; i > index1; i--)
                    deleteSegment(i);
                // When newLength is a multiple of segmentSize, offsetIn is 0, so the whole segment
                // at index1 is cut; it is opened, and created if absent, here.
                RandomAccessFile file = openSegment(index1);
                file.setLength(offsetIn(newLength));
                file.setLength(segmentSize);
                position = Math.min(position, newLength);
            }
            this.length = newLength;
            writeHeader();
        }
    }

    /**
     * A position past length is allowed: reads there return -1 and a write there extends length.
     */
    public void seek(long position) throws IOException
    {
        if (closed)
            throw new IOException("closed");
        if (position < 0)
            throw new IOException(Long.toString(position));
        this.position = position;
    }

    /**
     * Returns the next byte as 0 to 255, or -1 at or past the logical length, and advances
     * position by one.
     */
    public int readByte() throws IOException
    {
        if (closed)
            throw new IOException("closed");
        if (position >= length)
            return -1;
        RandomAccessFile file = openSegment(segmentIndexOf(position));
        file.seek(offsetIn(position));
        int ch = file.read();
        position++;
        return ch;
    }

    /**
     * Reads at most to the end of the current segment and to the logical length, so one call never
     * spans two segments and may return fewer than len bytes. Example: segmentSize 100, length
     * 270, position 250, len 80: offs is 50, the segment allows 50, the length allows 20, so 20
     * bytes are read.
     */
    public int readChunk(byte[] buffer, int ofs, int len)
        throws IOException
    {
        if (closed)
            throw new IOException("closed");
        if (position >= length)
            return -1;
        // Checked after the end-of-data test, so a zero-length request at the end returns -1
        // rather than 0.
        if (len == 0)
            return 0;
        int index = segmentIndexOf(position);
        int offs = offsetIn(position);
        int effectiveLength = (int)Math.min(len, segmentSize-offs);
        if (position + effectiveLength > length)
            effectiveLength = (int)(length - position);
        assert effectiveLength > 0 : effectiveLength;
        RandomAccessFile file = openSegment(index);
        file.seek(offs);
        int size = file.read(buffer, ofs, effectiveLength);
        if (size >= 0)
        {
            position += size;
            return size;
        }
        return -1;
    }

    /**
     * Fills exactly len bytes by repeating readChunk across segments, throwing EOFException if the
     * logical end comes first; bytes already copied stay in buffer and position has moved past
     * them.
     */
    public void read(byte[] buffer, int ofs, int len)
        throws IOException
    {
        while (len > 0)
        {
            int size = readChunk(buffer, ofs, len);
            if (size < 0)
                throw new EOFException();
            len -= size;
            ofs += size;
        }
    }

    /**
     * Writes the part that fits in the current segment, raises length if position passed it, and
     * recurses for the rest. Example: segmentSize 100, position 90, len 25 writes 10 bytes into
     * segment 0, then 15 bytes at offset 0 of segment 1.
     */
    public void write(byte[] buffer, int ofs, int len)
        throws IOException
    {
        if (closed)
            throw new IOException("closed");
        if (len == 0)
            return;
        RandomAccessFile file = openSegment(segmentIndexOf(position));
        int offs = offsetIn(position);
        int effectiveLength = (int)Math.min(len, segmentSize-offs);
        assert effectiveLength > 0 : effectiveLength;
        file.seek(offs);
        file.write(buffer, ofs, effectiveLength);
        position += effectiveLength;
        if (length < position)
            length = position;
        // The header is rewritten only before crossing into the next segment; a write that stays
        // inside one segment leaves the new length unsaved until a later truncate, crossing write
        // or close.
        if (effectiveLength < len)
        {
            writeHeader();
            write(buffer, ofs+effectiveLength, len-effectiveLength);
        }
    }

    /**
     * Repeated calls do nothing. Saves the header, then closes the header file and every pooled
     * segment; afterwards seek, reads and writes throw IOException.
     */
    public void close() throws IOException
    {
        if (closed)
            return;
        writeHeader();
        headerFile.close();
        openFiles.rewind();
        while (openFiles.hasNext())
            ((FileHandle)openFiles.next()).close();
        openFiles.clear();
        closed = true;
    }

    /**
     * Deletes the header file and then its segments from index 0 upward, stopping at the first
     * index with no file, so segments after a gap stay on disk. Works from the name alone and
     * needs no open instance.
     */
    public static void deleteAll(File file)
    {
        file.delete();
        final File directory = file.getParentFile();
        final String name = file.getName();
        final String baseName = stripExtension(name);
        final String extension = getExtension(name);
        TextBuffer nameBuffer = new TextBuffer(128);

        int index = 0;
        while (true)
        {
            File currFile = buildSegmentFile(directory, baseName, extension,
                index, nameBuffer);
            if (!currFile.exists())
                break;
            currFile.delete();
            index++;
        }
    }

    /**
     * The segment's pooled handle, if any, is closed and removed from the pool before the file is
     * deleted, so no cached handle refers to a deleted file.
     */
    private void deleteSegment(int index) throws IOException
    {
        openFiles.rewind();
        while (openFiles.hasNext())
        {
            final FileHandle handle = (FileHandle)openFiles.next();
            if (handle.index == index)
            {
                handle.close();
                openFiles.removeCurrent();
                break;
            }
        }
        segmentFile(index).delete();
    }

    /**
     * Stores segment size and length into the 20-byte image and writes it over the start of the
     * header file; the magic was set once in the constructor.
     */
    private void writeHeader() throws IOException
    {
        ByteCodec.writeInt(segmentSize, headerBytes, 4);
        ByteCodec.writeLong(length, headerBytes, 12);
        headerFile.seek(0);
        headerFile.write(headerBytes);
    }

    /**
     * Cuts at the last dot; a dot at index 0, as in ".data", does not count as an extension.
     * Example: "store.dat" gives "store", "a.b.c" gives "a.b".
     */
    private static String stripExtension(String name)
    {
        final int index = name.lastIndexOf('.');
        return (index > 0)? name.substring(0, index): name;
    }

    /**
     * Mirrors stripExtension: "store.dat" gives "dat", and a name with no dot after its first
     * character gives "".
     */
    private static String getExtension(String name)
    {
        final int index = name.lastIndexOf('.');
        return (index > 0)? name.substring(index+1): "";
    }

    private File segmentFile(int index)
    {
        return buildSegmentFile(directory, baseName, extension, index,
            nameBuffer);
    }

    /**
     * Builds base.NNNNNNNN.ext with the index zero-padded to eight digits, leaving out .ext when
     * the extension is empty. Example: base "store", extension "dat", index 12 gives
     * "store.00000012.dat". The shared buffer is cleared first, so its earlier contents do not
     * matter.
     */
    private static File buildSegmentFile(File directory, String baseName,
        String extension, int index, TextBuffer nameBuffer)
    {
        final TextBuffer sb = nameBuffer;
        sb.clear();
        sb.append(baseName);
        sb.append('.');
        final int ofs = sb.length();
        sb.append(index);
        // Pads by the number of digits just appended; an index of more than eight digits falls to
        // the assertion.
        switch (sb.length()-ofs)
        {
        case 1: sb.insert(ofs, "0000000"); break;
        case 2: sb.insert(ofs, "000000"); break;
        case 3: sb.insert(ofs, "00000"); break;
        case 4: sb.insert(ofs, "0000"); break;
        case 5: sb.insert(ofs, "000"); break;
        case 6: sb.insert(ofs, "00"); break;
        case 7: sb.insert(ofs, "0"); break;
        default: assert false : sb.length() +" "+ ofs;
        }
        assert sb.length()-ofs == 8 : sb.length() +" "+ ofs;
        if (extension.length() > 0)
        {
            sb.append('.');
            sb.append(extension);
        }
        return new File(directory, sb.toString());
    }

    /**
     * With segmentSize 100, position 250 lies in segment 2 at offset 50, the value offsetIn
     * returns.
     */
    private int segmentIndexOf(long position)
    {
        return (int)(position / segmentSize);
    }

    private int offsetIn(long position)
    {
        return (int)(position % segmentSize);
    }
}
