package app.core;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An open segment file of a {@link SegmentedFile}, kept in its pool of open files.
 */
class FileHandle {

	int index;

	RandomAccessFile file;

	FileHandle(int index, RandomAccessFile file) {
		this.index = index;
		this.file = file;
	}

	void close() throws IOException {
		file.close();
	}
}
