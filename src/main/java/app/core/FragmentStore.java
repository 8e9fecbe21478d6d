/*
 * Keeps per-key item metadata in two log-structured caches. Each record holds five fields: index,
 * offset, a pointer to the name in a chunked data file, priority and size. The name itself is
 * appended to a separate chunked file, and the record stores only its offset. writeFragment writes
 * the record to both caches, each pointing into its own data file, while readFragment reads only
 * the primary. The buffers are shared fields, so calls on one instance must not overlap.
 */
package app.core;

import java.io.File;
import java.io.IOException;

/**
 * Variable length two-files meta-data cache
 */
public class FragmentStore extends DualFileStore
{
    private final OffsetTable header = new OffsetTable (32);
    /**
     * Kept apart from header so resolveOffset can look up an existing record while writeFragment
     * is still filling header.
     */
    private final OffsetTable lookupBuffer = new OffsetTable (32);    
    private final OffsetTable dataBuffer = new OffsetTable (256);
    
    /**
     * Reused for every field read, field write and name encoding, so its contents last only until
     * the next getEntry or encode.
     */
    private final ByteArray scratch = new ByteArray (256);
    private final ChunkedFile dataStore;
    private final ChunkedFile indexStore;
    
	public FragmentStore (final AppContext app)
	throws IOException
    {
    	super (app, "fragments", app.getTempDir(),
                4096,
                app.getFilterManager().getHistoryDays());
        // Names referenced from the primary cache go to dataStore, and names referenced from the
        // secondary cache go to indexStore.
        this.dataStore = new ChunkedFile (
                dataFile (this.primaryName),
                2048, 512 * 1024,
                "rwd");
        this.indexStore = new ChunkedFile (
                dataFile (this.secondaryName),
                2048, 512 * 1024,
                "rwd");
    }
    
	/**
	 * Fills info from the primary record for the key and returns true. It returns false, leaving
	 * info untouched, unless the record has exactly five fields. Index and offset are set only
	 * when their fields have the expected 4 and 8 bytes; the other fields are asserted. The name
	 * is read by following the stored offset into dataStore, which must hold one entry there.
	 */
	public boolean readFragment (final ByteArray header,
            final ItemInfo info)
	throws IOException
	{
	    // The parameter named header is the lookup key; this.header is the field buffer it fills.
	    this.primaryFile.get (header, this.header);
		if (this.header.getCount() == 5) {
			this.header.getEntry (0, this.scratch);
			if (this.scratch.length() == 4) {
			    info.setIndex (ByteCodec.readInt (this.scratch.getBytes(), 0));
			}
			this.header.getEntry (1, this.scratch);
        	if (this.scratch.length() == 8) {
        	    info.setOffset (ByteCodec.readLong (this.scratch.getBytes(), 0));
    	    }
			this.header.getEntry (2, this.scratch);
        	assert this.scratch.length() == 8;
        	final long dataOffset = ByteCodec.readLong (this.scratch.getBytes(), 0);
        	assert dataOffset != -1L;
			this.dataStore.read (dataOffset, this.dataBuffer);
			assert this.dataBuffer.getCount() == 1 : this.dataBuffer.getCount();
			this.dataBuffer.getEntry (0, this.scratch);
			info.setName (TextUtils.decodeToString (
			        this.scratch.getBytes(),
			        0, this.scratch.length()));
        	this.header.getEntry (3, this.scratch);
        	assert this.scratch.length() == 1 : this.scratch.length();
        	// Priority comes back as a signed byte, so a value stored as 300 reads back as 44.
        	info.setPriority (this.scratch.getBytes() [0]);
        	this.header.getEntry (4, this.scratch);
        	assert this.scratch.length() == 8 : this.scratch.length();
        	info.setSize (ByteCodec.readLong (this.scratch.getBytes(), 0));
			return true;
		}
		return false;
	}
    
	/**
	 * Writes info under the key to the primary cache, then to the secondary, syncing each. An
	 * empty key is rejected. When info is dirty, a new copy of the name is appended to each data
	 * file. Otherwise the name offset already stored under the key is reused, and a name is
	 * appended only when no record exists yet. The dirty flag is cleared only at the end, so a
	 * failure midway leaves it set.
	 */
	public void writeFragment (final ByteArray header,
            final ItemInfo info)
	throws IOException
    {
		if (header.length() == 0) {
			// an empty key is not expected here
			assert false;
			return;
		}
		final boolean full = info.isDirty();
		this.header.resize (5);
		// Eight bytes fits the widest field, and the same buf carries each field in turn.
		this.scratch.setLength (8);		
		final byte [] buf = this.scratch.getBytes();
		ByteCodec.writeInt (info.getIndex(), buf, 0);
		this.header.putBytes (0, buf, 0, 4);
        ByteCodec.writeLong (info.getOffset(), buf, 0);
        this.header.putBytes (1, buf, 0, 8);
		ByteCodec.writeLong (resolveOffset (this.dataStore,
		        this.primaryFile, header, info.getName(), full), buf, 0);
		this.header.putBytes (2, buf, 0, 8);
        // The narrowing keeps the low eight bits, e.g. 300 is stored as 44.
        buf [0] = (byte) info.getPriority();
        this.header.putBytes (3, buf, 0, 1);
        ByteCodec.writeLong (info.getSize(), buf, 0);
        this.header.putBytes (4, buf, 0, 8);
		this.primaryFile.putEntry (header, this.header);
		this.primaryFile.sync();

		// Only field 2 differs between the two records, so the filled header is reused after its
		// name pointer is replaced with the offset in indexStore.
		ByteCodec.writeLong (resolveOffset (this.indexStore,
		        this.secondaryFile, header, info.getName(), full), buf, 0);
		this.header.putBytes (2, buf, 0, 8);
		this.secondaryFile.putEntry (header, this.header);
        this.secondaryFile.sync();
		info.clearDirty();
    }
	
	/**
	 * Returns the name offset for field 2 in cf. When full is false and lsc already has a record
	 * for key, that record's offset is reused. Otherwise the name is encoded as UTF-8 into a
	 * one-entry buffer and appended to cf, and the new offset is returned. The value -1 marks that
	 * no reusable offset was found.
	 */
	private long resolveOffset (
	        final ChunkedFile cf,
	        final LogStructuredCache lsc, 
            final ByteArray key,
            final String name,
            final boolean full)
    throws IOException
    {
	    long existingOffset = -1L;
        if (!full) {
            lsc.get (key, this.lookupBuffer);
            // An empty result means the key is new. A record that is present must have the
            // five-field layout written by writeFragment.
            if (this.lookupBuffer.getCount() != 0) {
                assert this.lookupBuffer.getCount() == 5 : this.lookupBuffer.getCount();
                this.lookupBuffer.getEntry (2, this.scratch);
                assert this.scratch.length() == 8 : this.scratch.length();
                existingOffset = ByteCodec.readLong (this.scratch.getBytes(), 0);
            }
        }
        if (existingOffset == -1L) {
            TextUtils.encodeUtf8Into (name, this.scratch);
            this.dataBuffer.resize (1);
            this.dataBuffer.putEntry (0, this.scratch);
            existingOffset = cf.append (this.dataBuffer);
        }
        assert existingOffset != -1L;
        return existingOffset;
    }
    
    /**
     * The superclass closes its caches before both chunked data files are closed.
     */
    public void closeFiles()
    {
        super.closeFiles();
        this.dataStore.close();
        this.indexStore.close();
    }
    
    public void flushFiles()
    {
        super.flushFiles();
        this.dataStore.flush();
        this.indexStore.flush();
    }
    
    /**
     * After the superclass's removal, also deletes the data file derived from name.
     */
    protected void removeStore (final String name)
    {
        super.removeStore (name);
        ChunkedFile.delete (dataFile (name));
    }
    
    /**
     * The file sits in the store directory as the name plus .data, e.g. fragments.data.
     */
    private File dataFile (final String ext) {
        return new File (this.directory, ext + ".data");
    }
}
