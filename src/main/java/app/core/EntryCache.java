/*
 * Turns article message ids into fixed-size digest keys and caches the ArticleStatus records built
 * from headers, keeping short targets in readCache and all others in writeCache. writeEntry
 * rewrites a header's message id in place; computeKey then derives an int hash from that rewritten
 * id, and readEntry uses the hash plus the id to find a cached record or to build and store a new
 * one. Every instance method that touches the caches is synchronized, which also guards the reused
 * hasher, keyBytes and scratch list.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Caches article status entries for headers.
 */
public class EntryCache {
	private final AppContext context;
	private final ResultCache keyCodec;
	private final StorageManager store;
	private final ArticlePartFormatter nameFormatter;
	private final SortedList readCache = new SortedList(512);
	private final SortedList writeCache = new SortedList(512);
	private final ArrayList scratch = new ArrayList(8);
	/**
	 * Digest engine and 20-byte output buffer are shared by every call; the holdsLock asserts in
	 * the writers check that the caller owns the monitor.
	 */
	private final Sha1Digest hasher = new Sha1Digest();
	private final byte[] keyBytes = new byte[20];

	public EntryCache(AppContext context) {
		this.context = context;
		keyCodec = new ResultCache(context);
		store = context.getStorageManager();
		nameFormatter = context.getArticlePartFormatter(); }

	public ResultCache getKeyCodec() {
		return keyCodec; }

	public synchronized void writeEntry(ArticleHeader header, Target target) {
		if (target.isShort())
			writeShort(header, target);
		else writeLong(header, target);
	}

	/**
	 * Replaces the message id of the header with its digest.
	 * @param header header object.
	 * @param target etalon descriptor.
	 */
	private void writeShort(ArticleHeader header, Target target) {
		assert target.isShort();
		assert Thread.holdsLock(this);
		ByteArray messageId = header.getMessageId();
		hasher.reset();
		hasher.writeBuffer(messageId);
		hasher.readChunk(keyBytes, 0);
		// The id is cleared only after hashing because the digest is taken from its own bytes.
		messageId.clear();
		messageId.append(keyBytes);
	}

	/**
	 * Replaces the message id of the header with the key digest mixed
	 * with the sender digest, followed by the encoded count.
	 * @param header header object.
	 * @param target etalon descriptor.
	 */
	private void writeLong(ArticleHeader header, Target target) {
		assert target.count > 1 : target.count;
		assert Thread.holdsLock(this);
		ByteArray messageId = header.getMessageId();
		// Here the id can be cleared first: the digest comes from target.key and header.from, not
		// from the old id.
		messageId.clear();
		// Room for the 20 digest bytes plus at most 5 bytes of encoded count.
		messageId.ensureCapacity(keyBytes.length + 5);
		ByteArray subjKey = target.key;
		hasher.reset();
		hasher.writeBuffer(subjKey);
		hasher.readChunk(keyBytes, 0);
		messageId.append(keyBytes);
		ByteArray user = header.from;
		hasher.reset();
		hasher.writeBuffer(user);
		hasher.readChunk(keyBytes, 0);
		byte[] data = messageId.getBytes();
		assert data.length >= keyBytes.length : data.length + " " + keyBytes.length;
		// XOR folds the sender digest into the subject-key digest, so the same key posted by two
		// senders yields two different ids.
		for (int j = keyBytes.length - 1; j >= 0; --j)
			data[j] ^= keyBytes[j];
		// keyBytes is reused as scratch for the count; the finished id is 21 to 25 bytes long.
		int dataLen = ByteCodec.encodeCount(target.count, keyBytes, 0);
		assert dataLen > 0 && dataLen <= 5 : dataLen;
		messageId.append(keyBytes, 0, dataLen);
	}

	/**
	 * Computes a short value key for entry caching.
	 * @param header header object.
	 * @param target etalon descriptor.
	 * @param ints output message-id segments.
	 * @return 32-bit header key value.
	 */
	public static int computeKey(ArticleHeader header, Target target, int[] ints) {
		// Short ids hold the bare 20-byte digest, so its hashCode serves as the key.
		if (target.isShort())
			return header.messageId.hashCode();
		byte[] id = header.messageId.getBytes();
		int r = 0;
		// Five 4-byte reads cover bytes 0 to 19, the mixed digest, and skip the trailing count;
		// the id must hold at least 20 bytes, as writeLong leaves it.
		r ^= ints[0] = ByteCodec.readInt(id, 0);
		r ^= ints[1] = ByteCodec.readInt(id, 4);
		r ^= ints[2] = ByteCodec.readInt(id, 8);
		r ^= ints[3] = ByteCodec.readInt(id, 12);
		r ^= ints[4] = ByteCodec.readInt(id, 16);
		return r;
	}

	public synchronized ArticleStatus readEntry(ArticleHeader header, Target target, Newsgroup group, int hash) throws IOException {
		ArticleStatus result = null;
		ArrayList matches;
		if (target.isShort()) {
			matches = scratch;
			// Different ids can share a hash, so each candidate with this hash is matched against
			// the full message id.
			readCache.collectByKey(hash, matches);
			if (matches.size() > 0)
				result = store.findRecord(matches, header.messageId);
			if (result == null) {
				// The collection flag is set only for short targets whose count is at least 1 and
				// whose flag is 0.
				result = loadEntry(header, target, group, hash, false, target.count >= 1 && target.flag == 0);
				readCache.addIfAbsent(result);
			}
		}
		else {
			matches = scratch;
			writeCache.collectByKey(hash, matches);
			if (matches.size() > 0)
				result = store.findRecord(matches, header.messageId);
			if (result == null) {
				result = loadEntry(header, target, group, hash, true, false);
				writeCache.addIfAbsent(result);
			}
		}
		assert result != null;
		return result;
	}

	/**
	 * Drops the cached entries that are no longer in use.
	 */
	public synchronized void reload() {
		readCache.compact();
		writeCache.compact();
	}

	/**
	 * Returns current cached entries as array.
	 */
	public synchronized ArticleStatus[] snapshot() {
		// Read entries fill the array first; with 3 read and 2 write entries the result has length
		// 5 and the write entries sit at indices 3 and 4.
		int size1 = readCache.size();
		ArticleStatus[] result = new ArticleStatus[size1 + writeCache.size()];
		readCache.copyInto(result, 0);
		writeCache.copyInto(result, size1);
		return result;
	}

	/**
	 * Removes all cached entries.
	 */
	public synchronized void clear() {
		readCache.clear();
		writeCache.clear();
	}

	private ArticleStatus loadEntry(
		ArticleHeader header,
		Target target,
		Newsgroup group,
		int hash,
		boolean writing,
		boolean collection) throws IOException {
		boolean isUnrated = isRemoteKind(target.key.classify(true));
		boolean remote = isRemoteKind(header.from.classify(true));
		boolean isExtra = target.isCounted();
		// Unrated keys get no name; counted targets are formatted with their count, or 0 for
		// collections; others use the decoded key text.
		String name = (isUnrated ? null : (isExtra ? nameFormatter.format(target.key, null, !collection ? target.count : 0) : TextUtils.toDecodedString(target.key)));
		// Ratings are looked up only for senders whose kind is not remote.
		Rating rating = (remote ? null : keyCodec.getForRequest(header.from, null));
		boolean isThreaded = header.getReferences().size() > 0;
		long date = 0L;
		try {
			date = header.parseDate(); }
		catch (NumberFormatException ex) {}
		ArticleStatus result = new ArticleStatus(hash, name, rating, date, writing, isUnrated, remote, collection, isExtra, group, isThreaded);
		// Records with an unrated key or a remote sender are stored with the key, sender and count
		// buffers; the rest store only the message id.
		if (isUnrated || remote)
			store.storeWithBuffers(result, header.getMessageId(), target.key, header.from, target.count);
		else store.storeData(result, header.getMessageId());
		return result;
	}

	private static boolean isRemoteKind(int type) {
		switch (type) {
			case 0:
			case 3: return true;
			case 1:
			case 2: return false;
			default:
				// An unexpected kind fails the assert when assertions are on and otherwise counts
				// as remote, like 0 and 3.
				assert false : type;
				return true;
		}
	}
}
