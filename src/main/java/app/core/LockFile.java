package app.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Lock file that lets only one program instance use a data directory.
 */
public class LockFile {
	private final File file;
	private final RandomAccessFile raf;
	private final FileLock lock;

	/**
	 * Locks the given file.
	 *
	 * @throws IllegalStateException if another instance holds the lock.
	 */
	public LockFile(File file) throws IOException {
		this.file = file;
		this.raf = new RandomAccessFile(file, "rw");
		FileLock l;
		try {
			l = raf.getChannel().tryLock();
		} catch (IOException e) {
			l = null;
		}
		if (l == null) {
			raf.close();
			throw new IllegalStateException("locked: " + file);
		}
		this.lock = l;
	}

	/** Releases the lock and deletes the lock file. */
	public void unlockAndDelete() {
		try {
			lock.release();
			raf.close();
		} catch (IOException e) {
			// the lock goes with the process anyway
		}
		file.delete();
	}
}
