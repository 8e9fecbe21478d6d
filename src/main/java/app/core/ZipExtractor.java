/*
 * Unpacks one zip archive into the task's directory. processFile must set the archive before
 * doWork runs. doWork first sums the declared entry sizes through ZipFile to scale progress. It
 * then streams the archive with ZipInputStream, creating directories, writing files and restoring
 * modification times. Any exception fails the task with its message.
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipExtractor extends FileTask {

	private File archive = null;

	public ZipExtractor(final File target, final File directory) {
		super(target.getName(), directory);
	}

	/**
	 * Case-insensitive check for a .zip suffix with at least one character before it. "A.ZIP"
	 * matches, while ".zip" does not.
	 */
	public static boolean isZipName(final String name) {
		final int len = name.length();
		return len < 5 ? false : name.regionMatches(true, len - 4, ".zip", 0, 4);
	}

	public static boolean isIgnored(final String name, final String ignored) {
		return false;
	}

	@Override
	public boolean acceptName(final String name) {
		return false;
	}

	@Override
	public void processFile(final File file) {
		// A second file throws UnsupportedOperationException, which limits the task to one
		// archive.
		if (archive == null) {
			archive = file;
			setState(UnpackState.READY_TO_UNPACK);
		} else {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public String getOutputName() {
		return archive.getName();
	}

	@Override
	protected void doWork() {
		setCurrentName(archive.getName());
		setState(UnpackState.UNPACKING);
		final File dir = getDirectory();
		ZipInputStream archiveStream = null;
		ZipFile archiveFile = null;
		final byte[] buf = new byte[16384];

		try {
			long totalLength = 0;
			archiveFile = new ZipFile(archive);
			Enumeration en = archiveFile.entries();
			while (en.hasMoreElements()) {
				final ZipEntry e = (ZipEntry)en.nextElement();
				final long len = e.getSize();
				// Unknown sizes, reported as -1, are left out of the total.
				if (len > 0) {
					totalLength += len;
				}
			}
			archiveFile.close();
			archiveFile = null;

			long totalBytes = 0;
			setProgress(scaleProgress(0, totalLength));
			archiveStream = new ZipInputStream(new FileInputStream(archive));

			ZipEntry entry;
			while ((entry = archiveStream.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					final File subDir = new File(dir, entry.getName());
					// never create directories outside the target directory
					if (!subDir.getCanonicalPath().startsWith(
							dir.getCanonicalPath() + File.separator)) {
						continue;
					}
					if (!subDir.exists()) {
						subDir.mkdirs();
					}
				} else {
					// File entry names pass through sanitizeFileName with the task's name length
					// limit before being joined to the target directory.
					final String name = FileUtils.sanitizeFileName(entry.getName(),
							getMaxNameLength());
					final File file = new File(dir, name);
					addFile(file);
					RandomAccessFile out = null;
					try {
						out = new RandomAccessFile(file, "rw");
						final long expectedSize = entry.getSize();
						// Preallocates the declared size. The later setLength trims the file to
						// the bytes actually written.
						if (expectedSize > 0) {
							out.setLength(expectedSize);
						}
						out.seek(0);
						int read;
						while ((read = archiveStream.read(buf)) != -1) {
							out.write(buf, 0, read);
							totalBytes += read;
							setProgress(scaleProgress(totalBytes, totalLength));
						}
						out.setLength(out.getFilePointer());
						final long modTime = entry.getTime();
						// getTime returns -1 when the entry has no time, and that case is skipped.
						if (modTime >= 0) {
							file.setLastModified(modTime);
						}
					} finally {
						FileUtils.closeQuietly(out);
					}
				}
			}
			setState(UnpackState.DONE);

		} catch (final IOException e) {
			fail(e.getMessage());
		} catch (final Exception e) {
			fail(e.getMessage());
		} finally {
			// The scanning ZipFile is still open here only if the size scan failed.
			if (archiveFile != null) {
				try {
					archiveFile.close();
				} catch (final IOException ioe) {
					// ignore
				}
			}
			FileUtils.closeQuietly(archiveStream);
		}
	}
}
