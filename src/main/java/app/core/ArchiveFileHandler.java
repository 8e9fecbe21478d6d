package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeMap;

/**
 * Joins a file that was split into numbered parts (foo.avi.001, foo.avi.002, ...).
 * A missing part makes the task wait until the part is there; parts that come later
 * are appended.
 */
public class ArchiveFileHandler extends FileTask {

	/** The name of the parts without the number, e.g. "foo.avi.". */
	private final String baseName;

	/** The known parts by their number. */
	private final TreeMap parts = new TreeMap();

	/** The number of the next part to join. */
	private volatile int nextPart = 1;

	private long totalLength = 0L;

	private long joinedLength = 0L;

	public ArchiveFileHandler(String name, File targetDir) {
		super(name.substring(0, name.length() - 3) + '*', targetDir);
		baseName = name.substring(0, name.length() - 3);
	}

	/** Tells whether the name ends with a part number: ".001" to ".999". */
	public static boolean isArchiveName(String name) {
		int len = name.length();
		return len > 4 && name.charAt(len - 4) == '.' && isDigit(name.charAt(len - 3))
			&& isDigit(name.charAt(len - 2)) && isDigit(name.charAt(len - 1));
	}

	public static boolean isSameArchive(String name1, String name2) {
		int len = name1.length();
		return len == name2.length() && isArchiveName(name1) && isArchiveName(name2)
			&& name1.regionMatches(0, name2, 0, len - 3);
	}

	private static int partNumber(String name) {
		int len = name.length();
		return 100 * digitValue(name.charAt(len - 3)) + 10 * digitValue(name.charAt(len - 2))
			+ digitValue(name.charAt(len - 1));
	}

	@Override
	public boolean acceptName(String name) {
		return name.length() == baseName.length() + 3 && name.startsWith(baseName) && isArchiveName(name);
	}

	@Override
	public void processFile(File file) {
		int number = partNumber(file.getName());
		synchronized (this) {
			if (parts.put(Integer.valueOf(number), file) != null) {
				return;
			}
			totalLength += file.length();
			UnpackState state = getState();
			if (state == UnpackState.WAITING || state == UnpackState.DONE) {
				// a part that arrives after the others were joined continues the file
				if (number == nextPart) {
					setState(UnpackState.READY_TO_UNPACK);
					notify();
				} else if (number > nextPart) {
					setState(UnpackState.WAITING);
				}
			}
		}
	}

	@Override
	public String getOutputName() {
		int number = nextPart;
		return baseName + (char) ('0' + number / 100) + (char) ('0' + number / 10 % 10) + (char) ('0' + number % 10);
	}

	@Override
	protected void doWork() {
		if (isStopping()) {
			return;
		}
		setState(UnpackState.UNPACKING);
		File output = new File(getDirectory(), FileUtils.sanitizeFileName(
			baseName.substring(0, baseName.length() - 1), getMaxNameLength()));
		OutputStream os = null;
		byte[] buf = new byte[65536];
		try {
			os = new FileOutputStream(output, nextPart > 1);
			if (nextPart == 1) {
				addFile(output);
			}
			File part;
			while (!isStopping() && (part = getPart(nextPart)) != null) {
				setCurrentName(part.getName());
				InputStream in = new FileInputStream(part);
				try {
					for (int n; (n = in.read(buf)) != -1 && !isStopping(); ) {
						os.write(buf, 0, n);
						joinedLength += n;
						setProgress(scaleProgress(joinedLength, totalLength));
					}
				} finally {
					FileUtils.closeQuietly(in);
				}
				if (!isStopping()) {
					nextPart++;
				}
			}
			os.close();
			os = null;
			if (isStopping()) {
				setState(UnpackState.CANCELED);
			} else {
				synchronized (this) {
					if (getPart(nextPart) != null) {
						setState(UnpackState.READY_TO_UNPACK);
					} else {
						setState(((Integer) parts.lastKey()).intValue() > nextPart ? UnpackState.WAITING : UnpackState.DONE);
					}
				}
			}
		} catch (IOException ex) {
			fail(ex.getMessage());
		} finally {
			FileUtils.closeQuietly(os);
		}
	}

	private synchronized File getPart(int number) {
		return (File) parts.get(Integer.valueOf(number));
	}
}
