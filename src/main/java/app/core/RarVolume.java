package app.core;

import java.io.File;

import de.innosystec.unrar.NativeStorage;

/**
 * A RAR volume as java-unrar reads it. The library asks the parent folder of a volume for
 * the next volume by the full path of that volume, so only its file name is kept here.
 */
class RarVolume extends NativeStorage {

	RarVolume(File file) {
		super(file);
	}

	public NativeStorage getParent() {
		return new RarVolume(f.getParentFile());
	}

	public NativeStorage open(String name) {
		return new RarVolume(new File(f, new File(name).getName()));
	}
}
