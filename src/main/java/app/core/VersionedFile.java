/*
 * Pairs a file with the volume number parsed from its name. Files compare by that number alone, so
 * sorting them yields volume order.
 */
package app.core;

import java.io.File;

class VersionedFile implements Comparable
{
	private final File file;
	private final int version;
	final RarExtractor owner;

	public VersionedFile(RarExtractor owner, File file)
	{
		this.owner = owner;
		this.file = file;
		this.version = RarExtractor.getVolumeNumber(file.getName());
	}


	public File getFile()
	{
		return file;
	}

	public int getVersion()
	{
		return version;
	}


	public int compareVersion(VersionedFile o)
	{
		if(version==o.version) return 0;
		return version<o.version?-1:1;
	}

	public int compareTo(Object o)
	{
		// The cast makes comparison with any other type throw ClassCastException.
		return compareVersion((VersionedFile)o);
	}
}
