package app.core;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A file found in the headers of a group, as the Accepted and Rejected
 * lists show it: its name, poster, date and size, its file type, the list
 * it belongs to and its download state.
 */
public class ArticleStatus implements Icons {

	private static final Icon videoIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/cat_video.gif"));
	private static final Icon imageIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/cat_photo.gif"));
	private static final Icon audioIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/cat_audio.gif"));

	/** The hash of the key of the entry. */
	public final int key;

	private String name;
	private Rating category;
	private final long date;
	private final boolean unnamed;
	private final boolean remote;
	private final boolean partZero;
	private final boolean counted;
	private final Newsgroup folder;
	private final boolean reply;

	private long size = 0L;
	private int status = 0;
	private int type = 0;
	private int phase = 0;
	private int stage = 0;
	private int locks = 0;
	private int loadState = 0;
	private boolean used = false;
	private PieceTracker[] sources = null;

	/**
	 * Creates the entry of a file found in the overviews of a group.
	 *
	 * @param key  the hash of the key
	 * @param name  the name of the file, null while its raw subject waits to be decoded
	 * @param category  the rating of the poster, null while the poster is kept undecoded
	 * @param date  the date of the post
	 * @param multipart  true if the file is collected from several articles
	 * @param unnamed  true if the subject is kept in raw 8-bit bytes
	 * @param remote  true if the poster is kept undecoded
	 * @param partZero  true for the part 0 of a collection
	 * @param counted  true if the subject names a number of parts
	 * @param folder  the newsgroup
	 * @param reply  true if the article has references
	 */
	public ArticleStatus(int key, String name, Rating category, long date,
			boolean multipart, boolean unnamed, boolean remote, boolean partZero,
			boolean counted, Newsgroup folder, boolean reply) {
		this.key = key;
		this.name = name;
		this.category = category;
		this.date = date;
		this.unnamed = unnamed;
		this.remote = remote;
		this.partZero = partZero;
		this.counted = counted;
		this.folder = folder;
		this.reply = reply;
	}

	/** Creates the entry of a file of an NZB, with the date of its post. */
	public ArticleStatus(int key, String name, Rating category, long date,
			boolean multipart, boolean unnamed, boolean remote, Newsgroup folder) {
		this(key, name, category, date, multipart, unnamed, remote, false, false,
				folder, false);
	}

	/** Returns the icon of a file type. */
	public static Icon defaultIconFor(int type) {
		switch (type) {
		case 1:
			return videoIcon;
		case 3:
			return imageIcon;
		case 6:
			return audioIcon;
		default:
			return fileIcon;
		}
	}

	/** Returns the icon of a download state. */
	public static Icon statusIconFor(int stage) {
		switch (stage) {
		case 1:
			return scheduledIcon;
		case 2:
			return downloadingIcon;
		case 5:
			return downloadedIcon;
		case 6:
			return downloadedPreviewIcon;
		case 7:
			return downloadErrorIcon;
		default:
			return notDownloadedIcon;
		}
	}

	/** Returns the bundle key of the text of a download state. */
	public static String statusTextFor(int stage) {
		switch (stage) {
		case 5:
			return "main.table.row.progress.downloaded";
		case 6:
			return "main.table.row.progress.downloaded_preview";
		default:
			return "main.message.dl_err";
		}
	}

	public String getName() {
		return name;
	}

	/** Sets the name decoded from the raw subject in an encoding. */
	public void setName(String name) {
		this.name = name;
	}

	/** Returns the rating of the poster. */
	public Rating getCategory() {
		return category;
	}

	/** Sets the rating of the poster whose name is decoded in an encoding. */
	public void setCategory(Rating category) {
		this.category = category;
	}

	public Newsgroup getFolder() {
		return folder;
	}

	/** Returns the folder the entry is downloaded to. */
	public File getTargetFile() {
		return folder.getOutputFile();
	}

	public Icon getIcon() {
		return defaultIconFor(status);
	}

	/** Returns the date of the post in seconds. */
	public int getPriority() {
		return (int) (date / 1000L);
	}

	/** Returns the size in bytes. */
	public long getProgress() {
		return size;
	}

	/** Sets the size in bytes, as the overviews of the parts give it. */
	public void setSize(long size) {
		this.size = size;
	}

	public int getSizeKb() {
		return (int) (size / 1024L);
	}

	/** Returns the file type. */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** Returns the id of the encoding of the entry, 0 for the group's. */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** Returns the list of the entry: 0 accepted, 1 rejected, 2 none. */
	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	/**
	 * Returns the download state: 0 not downloaded, 1 scheduled,
	 * 2 downloading, 5 downloaded, 6 partly downloaded, 7 failed.
	 */
	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public boolean isDownloading() {
		return stage == 1 || stage == 2;
	}

	public boolean isFinished() {
		return stage == 5 || stage == 6;
	}

	/** Sets how far the parts are known: 0 nothing, 1 partly, 2 all. */
	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}

	/** Returns true if all parts of the file are known. */
	public boolean isComplete() {
		return loadState == 2;
	}

	/** Returns true for the part 0 of a collection. */
	public boolean isNew() {
		return partZero;
	}

	/** Returns true if the subject names a number of parts. */
	public boolean isDeleted() {
		return counted;
	}

	/** Returns true if the subject gives no name. */
	public boolean isSearching() {
		return unnamed;
	}

	/** Returns true if the article is a reply. */
	public boolean isFileReady() {
		return reply;
	}

	/** Returns true if the entry is kept in undecoded bytes. */
	public boolean isDamaged() {
		return unnamed || remote;
	}

	/** Returns true once a filter has counted the entry. */
	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	/** Returns the pieces of an NZB the entry is made of, null if none. */
	public PieceTracker[] getSources() {
		return sources;
	}

	/**
	 * Returns how many hold the entry: the lists while it is in one, and
	 * the pieces still being read.
	 */
	public int getLockCount() {
		int count = locks + ((phase != 2) ? 1 : 0);
		if (sources != null)
			for (int i = 0; i < sources.length; i++)
				if (sources[i].isLocked())
					count++;
		return count;
	}

	/** Holds the entry while it is in the download queue. */
	public synchronized void lock() {
		locks++;
	}

	public synchronized void unlock() {
		locks--;
	}

	/** Adds a piece of an NZB to the entry and takes its size. */
	public void copyFrom(PieceTracker piece) {
		if (sources == null) {
			sources = new PieceTracker[] { piece };
		} else {
			for (int i = 0; i < sources.length; i++)
				if (sources[i] == piece)
					return;
			PieceTracker[] more = new PieceTracker[sources.length + 1];
			System.arraycopy(sources, 0, more, 0, sources.length);
			more[sources.length] = piece;
			sources = more;
		}
		size = piece.getSum();
	}

	/** Takes the file type from the registry. */
	public void applyCheck(FileTypeRegistry registry) {
		status = registry.getType(this).getType();
	}

	/** Takes the entry out of the lists if its name is excluded. */
	public void applyUpdate(FileTypeRegistry registry) {
		if (name != null && registry.isExcluded(name))
			phase = 2;
	}
}
