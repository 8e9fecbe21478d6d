/*
 * Caches one Rating per normalized key and creates missing ratings from the storage manager's
 * author cache. A key comes from a string, or from raw bytes decoded with an article's charset.
 * One AddressParser parses and reformats it into a reused buffer before lookup, so different
 * spellings of a key share an entry. rekey moves an entry when the decoding changes, and
 * retainEntries prunes the map to a given set of ratings. Every public method is synchronized
 * because the buffers, parser and interval record are shared scratch state.
 */
package app.core;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Cache for rated messages.
 */
public class ResultCache implements Icons {

    private final AppContext owner;
    private final HashMap entries;
    private final TextBuffer keyBuffer = new TextBuffer(64);
    private final TextBuffer valueBuffer = new TextBuffer(64);
    private final AddressParser normalizer = new AddressParser();
    /**
     * Reused record for reads from and writes to the author cache; only valid while this object's
     * lock is held.
     */
    private final IntervalSettings interval = new IntervalSettings();

    public ResultCache(AppContext owner) {
        this(owner, 2048);
    }

    public ResultCache(AppContext owner, int limit) {
        this.owner = owner;
        // The limit is only the HashMap's initial capacity; no size bound is enforced here.
        this.entries = new HashMap(limit);
    }

    public synchronized Rating get(String key) {
        final TextBuffer buffer = this.keyBuffer;
        buffer.setText(key);
        normalizer.parse(buffer);
        normalizer.format(buffer);
        return loadEntry(buffer);
    }

    public synchronized Rating getForRequest(ByteArray buf, Article article) {
        // Without an article the bytes are decoded with a null charset name.
        final String id = article != null ? article.getCharsetName() : null;
        TextBuffer buffer;
        buffer = buf.toChars(this.keyBuffer, id);
        normalizer.parse(buffer);
        normalizer.format(buffer);
        return loadEntry(buffer);
    }

    private Rating loadEntry(TextBuffer buffer) {
        assert Thread.holdsLock(this);
        Rating rating = (Rating) this.entries.get(buffer);
        if (rating == null) {
            rating = new Rating(buffer.toString());
            try {
                final AuthorCache cache = owner.getStorageManager().getPool();
                // A stored record supplies level, active and paused, copied into the rating as
                // rating, excluded and marked.
                if (cache.readEntry(buffer, this.interval)) {
                    rating.setRating(this.interval.getLevel());
                    rating.setExcluded(this.interval.isActive());
                    rating.setMarked(this.interval.isPaused());
                } else {
                    // Unknown keys get a new record with limit 0, the current time and level 4,
                    // which is written back.
                    this.interval.reset();
                    this.interval.setLimit(0);
                    this.interval.setMillis(System.currentTimeMillis());
                    this.interval.setLevel(4);
                    cache.writeEntry(buffer, this.interval);
                }
            } catch (IOException ex) {
            }
            // Reached also after an IOException, so the rating is cached with its defaults. A new
            // TextBuffer is the key because keyBuffer is overwritten by the next call.
            entries.put(new TextBuffer(buffer), rating);
        }
        assert rating != null;
        return rating;
    }

    public synchronized void rekey(ByteArray buf, Article oldArticle, Article newArticle) {

        String key = oldArticle != null ? oldArticle.getCharsetName() : null;
        TextBuffer oldKey;
        oldKey = buf.toChars(this.keyBuffer, key);
        normalizer.parse(oldKey);
        oldKey = normalizer.format(oldKey);

        Rating rating = (Rating) this.entries.get(oldKey);
        if (rating == null) {
            return;
        }

        key = newArticle != null ? newArticle.getCharsetName() : null;
        TextBuffer newKey;
        // valueBuffer holds the second decoding so both keys exist at once.
        newKey = buf.toChars(this.valueBuffer, key);
        normalizer.parse(newKey);
        newKey = normalizer.format(newKey);

        if (!oldKey.equals(newKey)) {
            this.entries.remove(oldKey);
            rating.setLabel(newKey.toString());
            this.entries.put(new TextBuffer(newKey), rating);
        }
    }

    public synchronized void retainEntries(Set labels) {
        if (labels == null || labels.size() == 0) {
            this.entries.clear();
        } else {
            // labels holds Rating objects. With 100 entries, 50 or more labels prune the map in
            // place, while 49 or fewer rebuild it from the set alone.
            if (labels.size() >= this.entries.size() / 2) {
                this.entries.values().retainAll(labels);
            } else {
                this.entries.clear();
                Rating rating;
                for (Iterator it = labels.iterator(); it.hasNext();) {
                    rating = (Rating) it.next();
                    this.entries.put(new TextBuffer(rating.getLabel()), rating);
                }
            }
        }
    }

    public synchronized void clear() {
        this.entries.clear();
    }

    /** Keeps the rating of a poster, for instance after its picture was stored. */
    public synchronized void addEntry(Rating rating) {
        this.entries.put(new TextBuffer(rating.getLabel()), rating);
    }
}
