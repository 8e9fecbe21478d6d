package app.core;

/**
 * Is told when the reading of a group of files has ended.
 */
public interface GroupListener {

	/** Called when the group has been read completely. */
	void finishGroup(CacheSource group);

	/** Called when reading the group failed. */
	void failGroup(CacheSource group, Throwable error);

	/** Called for each file of the group that has been read. */
	void submitRequest(PieceTracker file);
}
