/*
 * Puts the record writer, history journal, fragment files, range queue and author cache behind one
 * monitor. Methods that work on an item's key first serialize it through prepareBuffer into the
 * single shared scratch buffer, then hand that buffer on. This is why they are synchronized and
 * must use the buffer before the next prepareBuffer. rebuildWith and reopenJournal replace the
 * writer and journal at run time. enqueue and dequeue skip the monitor and are kept to the event
 * dispatch thread.
 */
package app.core;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class StorageManager {
	
	protected final AppContext owner;
	/**
	 * Not final, because reopenJournal and rebuildWith put new writers in these two fields.
	 */
	private HistoryWriter journal;
	private RecordWriter store;
	private final ByteSlice keyLocks = new ByteSlice();
	/**
	 * The one buffer that prepareBuffer serializes keys into; a key read from it holds only until
	 * the next prepareBuffer.
	 */
	private final ByteArray scratch = new ByteArray(256);
	private final FragmentStore fileWriter;
	private final Settings2 settings;
	private final RangeDataStore queue;
	private final CharsetRegistry indexer;
	private final AuthorCache pool;

	public StorageManager(AppContext owner) throws IOException {
		super();
		this.owner = owner;
		this.settings = owner.getFilterManager();
		this.indexer = owner.getCharsetRegistry();
		this.journal = new HistoryWriter(owner);
		this.fileWriter = new FragmentStore(owner);
		this.store = new RecordWriter(owner, owner.getLogFile(), owner.getArticlePartFormatter());
		this.queue = new RangeDataStore(owner);
		this.pool = new AuthorCache(owner);
	}
	
	public AuthorCache getPool() {
		return pool;
	}
	
	public synchronized void storeWithBuffers(ArticleStatus item,
		ByteArray keyBuffer, ByteArray dataBuffer, ByteArray frameBuffer,
		int retention)
		throws IOException
	{
		store.writeRecord(item, keyBuffer, dataBuffer, frameBuffer, retention);
	}

	public synchronized void storeData(ArticleStatus item, ByteArray dataBuffer)
		throws IOException
	{
		store.writeData(item, dataBuffer);
	}
	
	/**
	 * IOException is swallowed. The item's type is set only after the record update succeeds, so
	 * on failure the item keeps its old type.
	 */
	public synchronized void updateRecord(ArticleStatus item,
		Article oldArticle, Article newArticle)
	{
		assert item.isDamaged();
		try {
			store.updateRecord(item, oldArticle, newArticle, null);
			item.setType(newArticle.getId());
		} catch (IOException exception) {
			// no luck
		}
	}
	
	/**
	 * Sorts the caller's list in place. Only with noUpdate does each update also fill scratch with
	 * a journal entry. That entry is written after each item whose entry is non-empty, and the
	 * journal is finished once after the loop.
	 */
	public synchronized void storeAll(ArrayList items, Article article,
		boolean noUpdate)
		throws IOException
	{
		// sort
		if (items.size() == 0)
			return;
		Collections.sort(items, new OrderComparator());
		// write
		ByteArray journalBuffer = (noUpdate ? scratch : null);
		RecordWriter store = this.store;
		for (int i = 0, count = items.size(); i < count; i++) {
			ArticleStatus item = (ArticleStatus) items.get(i);
			assert item.isDamaged();
			Article encoding = indexer.getEncoding(item.getType());
			store.updateRecord(item, encoding, article, journalBuffer);
			item.setType(article.getId());
			if (noUpdate && journalBuffer.length() > 0)
				journal.writeRecord(journalBuffer, item);
		}
		if (noUpdate)
			journal.finish();
	}
	
	/**
	 * Returns whatever serializeKey builds in scratch, so the next call overwrites the result. The
	 * assertion requires the caller to hold the monitor.
	 */
	private ByteArray prepareBuffer(ArticleStatus item) throws IOException {
		assert Thread.holdsLock(this);
		return store.serializeKey(item, scratch);
	}

	public synchronized boolean isPresent(ArticleStatus item, int[] position)
		throws IOException
	{
		return store.contains(item, position);
	}
	
	public RecordTable loadRecord(ArticleStatus item) throws IOException {
		return loadRecordInto(item, null);
	}

	public synchronized RecordTable loadRecordInto(ArticleStatus item,
		RecordTable target)
		throws IOException
	{
		return store.readRecord(item, target);
	}

	/**
	 * Reports only whether an IOException occurred: false on one, true otherwise.
	 */
	public synchronized boolean removeRecord(ArticleStatus item) {
		try {
			// serialize(again)
			ByteArray keyBuffer = prepareBuffer(item);
			assert keyBuffer.length() > 0 : keyBuffer.length();
			journal.readRecord(keyBuffer, item);
			return true;
		} catch (IOException exception) {
			return false;
		}
	}

	/**
	 * Returns 0 on IOException, so a failure looks the same as a zero count.
	 */
	public synchronized int countEntries(ArticleStatus item) {
		try {
			// serialize(again)
			ByteArray keyBuffer = prepareBuffer(item);
			assert keyBuffer.length() > 0 : keyBuffer.length();
			return journal.readFlags(keyBuffer);
		} catch (IOException exception) {
			return 0;
		}
	}
	
	public synchronized void flushAll(Collection items) throws IOException {
		// With zero history days, nothing is written and the journal is left untouched.
		if (settings.getHistoryDays() == 0)
			// nothing to flush
			return;
		// write entries.
		for (Iterator i = items.iterator(); i.hasNext(); ) {
			ArticleStatus item = (ArticleStatus) i.next();
			flushRecord(item);
		}
		// flush journal
		journal.finish();
	}

	private void flushRecord(ArticleStatus item) throws IOException {
		assert Thread.holdsLock(this);
		// serialize
		ByteArray keyBuffer = prepareBuffer(item);
		assert keyBuffer.length() > 0 : keyBuffer.length();
		// write
		journal.writeRecord(keyBuffer, item);
	}
	
	public synchronized void writeTracked(ArticleStatus item, ItemInfo info)
		throws IOException
	{
		// serialize
		ByteArray keyBuffer = prepareBuffer(item);
		assert keyBuffer.length() > 0 : keyBuffer.length();
		// write file
		fileWriter.writeFragment(keyBuffer, info);
	}
	
	public synchronized boolean deleteTracked(ArticleStatus item, ItemInfo info) {
		// Reset before the read, so info stays in its reset state if serialization or the read
		// fails.
		info.reset();
		try {
			// serialize again
			ByteArray keyBuffer = prepareBuffer(item);
			assert keyBuffer.length() > 0 : keyBuffer.length();
			return fileWriter.readFragment(keyBuffer, info);
		} catch (IOException exception) {
			return false;
		}
	}
	
	/**
	 * Returns the last article in a list that matches the specified raw key.
	 * @param bag a list of items.
	 * @param bytes the key to check against.
	 * @return the matching article, or <tt>null</tt>, if none matched.
	 */
	public synchronized ArticleStatus findRecord(ArrayList bag, ByteArray bytes)
		throws IOException
	{
		// Walks from the end so the last matching item wins; each item is serialized into scratch
		// again before the comparison.
		for (int i = bag.size() - 1; i >= 0; i--) {
			ArticleStatus item = (ArticleStatus) bag.get(i);
			ByteArray keyBuffer = prepareBuffer(item);
			if (keyBuffer.equals(bytes))
				return item;
		}
		return null;
	}

	public synchronized void clear() throws IOException {
		rebuildWith(null);
	}
	
	public synchronized void removeRecords(ArticleStatus[] items)
		throws IOException
	{
		rebuildWith(items);
	}
	
	/**
	 * A null or empty array yields an empty store; otherwise transferTo is given the new writer
	 * and the items.
	 */
	private void rebuildWith(ArticleStatus[] items) throws IOException {
		assert Thread.holdsLock(this);
		// acquire new file
		RecordWriter output = new RecordWriter(owner, owner.getLogFile(), owner.getArticlePartFormatter());
		try {
			RecordWriter store = this.store;
			if (items != null && items.length > 0) {
				// transfer records
				store.transferTo(output, items);
			}
			// update
			store.close();
			store.dispose();
		} finally {
			// Assigned in finally, so the new writer replaces the old one even when transfer,
			// close or dispose throws.
			this.store = output;
		}
	}
	
	public synchronized void flushStores() {
		journal.closeFiles();
		this.fileWriter.closeFiles();
		this.store.close();
		this.store.dispose();
		this.pool.closeFiles();
	}

	public synchronized void reopenJournal() throws IOException {
		journal.closeFiles();
		// dispose of the old journal
		journal.flushFiles();
		journal = new HistoryWriter(owner);
	}
	
	public void enqueue(CacheKey item) throws IOException {
		// Must run on the event dispatch thread; the method is not synchronized, so the queue
		// relies on that thread alone.
		assert EventQueue.isDispatchThread() : Thread.currentThread();
		queue.save(item);
	}
	
	public void dequeue(CacheKey item) {
		assert EventQueue.isDispatchThread() : Thread.currentThread();
		try {
			queue.load(item);
		} catch (IOException exception) {
			// no luck
		}
	}
	
}
