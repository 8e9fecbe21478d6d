package app.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Remembers the senders of the downloaded posts: when each was first seen,
 * how many files were downloaded from it, its rating, and the pictures of its
 * "X-Face" and "Face" headers.
 * <p>
 * The entries are kept in the two files of a {@link DualFileStore}, so that
 * senders not seen for the configured number of days are forgotten; the
 * pictures are kept in a data file beside each of them.
 */
public class AuthorCache extends DualFileStore {

	/** The length of an entry: time, count, rating, flags, two picture positions. */
	private static final int ENTRY_LENGTH = 30;

	private static final int HAS_BITMAP = 1;

	private static final int HAS_IMAGE = 2;

	private final ChunkedFile primaryFaces;

	private final ChunkedFile secondaryFaces;

	private final ByteArray key = new ByteArray(64);

	private final ByteArray value = new ByteArray(ENTRY_LENGTH);

	private final byte[] entryBytes = new byte[ENTRY_LENGTH];

	private final OffsetTable record = new OffsetTable(512);

	private final ByteArray scratch = new ByteArray(512);

	private final IntervalSettings entry = new IntervalSettings();

	private final ImageDecoder decoder = new ImageDecoder();

	private final ByteBitSet bitmap = new ByteBitSet();

	public AuthorCache(AppContext context) throws IOException {
		super(context, "authors", context.getTempDir(), 2048,
			context.getFilterManager().getAuthorDays());
		primaryFaces = new ChunkedFile(facesFile(primaryName), 2048, 16 * 1024);
		secondaryFaces = new ChunkedFile(facesFile(secondaryName), 2048, 16 * 1024);
	}

	/**
	 * Reads the entry of the sender into the settings: the time first seen
	 * (millis), the download count (limit), the rating (level), whether a
	 * bitmap (active, at start time) or an image (paused, at end time) is kept.
	 *
	 * @return false if the sender has no entry.
	 */
	public synchronized boolean readEntry(TextBuffer label, IntervalSettings settings)
		throws IOException {
		TextUtils.encodeUtf8Into(label.toString(), key);
		return readValue(primaryFile, settings);
	}

	/**
	 * Writes the entry of the sender.
	 */
	public synchronized void writeEntry(TextBuffer label, IntervalSettings settings)
		throws IOException {
		TextUtils.encodeUtf8Into(label.toString(), key);
		writeValue(primaryFile, settings);
		writeValue(secondaryFile, settings);
	}

	/**
	 * Counts a download from the sender.
	 */
	public synchronized void add(Rating rating) {
		TextUtils.encodeUtf8Into(rating.getLabel(), key);
		try {
			countDownload(primaryFile, rating);
			countDownload(secondaryFile, rating);
		}
		catch (IOException e) {
			// the count is lost
		}
	}

	/**
	 * Decodes and keeps the "X-Face" bitmap given from the start to the end
	 * of the line.
	 */
	public synchronized void storeImage(byte[] line, int start, int end, Rating rating) {
		decoder.decode(line, start, end, bitmap);
		record.resize(1);
		record.putBytes(0, bitmap.getBytes(), 0, bitmap.getBytes().length);
		storePicture(false, rating);
	}

	/**
	 * Decodes and keeps the base64 "Face" image given from the start to the
	 * end of the line.
	 */
	public synchronized void storeFace(byte[] line, int start, int end, Rating rating) {
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(
				new String(line, start, end - start, StandardCharsets.ISO_8859_1).trim());
		}
		catch (IllegalArgumentException e) {
			return;
		}
		record.resize(1);
		record.putBytes(0, image, 0, image.length);
		storePicture(true, rating);
	}

	/**
	 * Reads the image kept at the position into the buffer.
	 */
	public synchronized void readRecord(long position, ByteArray buffer) throws IOException {
		primaryFaces.read(position, record);
		record.getEntry(0, buffer);
	}

	/**
	 * Reads the bitmap kept at the position.
	 */
	public synchronized void readFace(long position, ByteBitSet target) throws IOException {
		primaryFaces.read(position, record);
		record.getEntry(0, scratch);
		byte[] bytes = target.getBytes();
		System.arraycopy(scratch.getBytes(), 0, bytes, 0, Math.min(bytes.length, scratch.length()));
	}

	public synchronized void closeFiles() {
		super.closeFiles();
		primaryFaces.close();
		secondaryFaces.close();
	}

	protected void removeStore(String name) {
		super.removeStore(name);
		ChunkedFile.delete(facesFile(name));
	}

	private void storePicture(boolean image, Rating rating) {
		TextUtils.encodeUtf8Into(rating.getLabel(), key);
		try {
			storePicture(primaryFile, primaryFaces, image, rating);
			storePicture(secondaryFile, secondaryFaces, image, rating);
		}
		catch (IOException e) {
			// the picture is lost
		}
	}

	private void storePicture(LogStructuredCache file, ChunkedFile faces, boolean image,
		Rating rating) throws IOException {
		long position = faces.append(record);
		readOrCreate(file, rating);
		if (image) {
			entry.setPaused(true);
			entry.setEndTime(position);
		}
		else {
			entry.setActive(true);
			entry.setStartTime(position);
		}
		writeValue(file, entry);
	}

	private void countDownload(LogStructuredCache file, Rating rating) throws IOException {
		readOrCreate(file, rating);
		entry.setLimit(entry.getLimit() + 1);
		writeValue(file, entry);
	}

	private void readOrCreate(LogStructuredCache file, Rating rating) throws IOException {
		if (!readValue(file, entry)) {
			entry.reset();
			entry.setMillis(System.currentTimeMillis());
			entry.setLevel(rating.getRating());
		}
	}

	private boolean readValue(LogStructuredCache file, IntervalSettings settings)
		throws IOException {
		file.get(key, value);
		if (value.length() != ENTRY_LENGTH)
			return false;
		byte[] bytes = value.getBytes();
		settings.reset();
		settings.setMillis(ByteCodec.readLong(bytes, 0));
		settings.setLimit(ByteCodec.readInt(bytes, 8));
		settings.setLevel(bytes[12]);
		settings.setActive((bytes[13] & HAS_BITMAP) != 0);
		settings.setPaused((bytes[13] & HAS_IMAGE) != 0);
		settings.setStartTime(ByteCodec.readLong(bytes, 14));
		settings.setEndTime(ByteCodec.readLong(bytes, 22));
		return true;
	}

	private void writeValue(LogStructuredCache file, IntervalSettings settings)
		throws IOException {
		byte[] bytes = entryBytes;
		ByteCodec.writeLong(settings.getMillis(), bytes, 0);
		ByteCodec.writeInt(settings.getLimit(), bytes, 8);
		bytes[12] = (byte) settings.getLevel();
		bytes[13] = (byte) ((settings.isActive() ? HAS_BITMAP : 0)
			| (settings.isPaused() ? HAS_IMAGE : 0));
		ByteCodec.writeLong(settings.getStartTime(), bytes, 14);
		ByteCodec.writeLong(settings.getEndTime(), bytes, 22);
		file.put(key, bytes);
	}

	private File facesFile(String storeName) {
		return new File(directory, "faces" + storeName.substring(baseName.length()) + ".data");
	}
}
