package app.core;

import java.io.IOException;

/**
 * A base class for fetching single-line header data from nntp
 * servers.
 */
public abstract class StringCommand
    extends ArticleFetcher {
    /** The argument passed to the XHDR command */
    protected final String command;

    public StringCommand(AppContext context,
		       TaskRunner runner,
		       NewsServer server,
                       Newsgroup newsgroup,
                       TaskProgress model,
                       CacheKey listener,
                       int batchSize, int maxQueued,
		       String threadName,
		       String command) {
        super(context, runner, server, newsgroup, model, listener,
	      batchSize, maxQueued, threadName);
	this.command = command;
    }

    /** @return true */
    protected boolean isCheckingGaps() {
	return true;
    }

    /** @return 5 */
    protected int getBatchSize() {
	return 5;
    }

    /**
     * Wraps the matching method of the NntpConnection.
     * @param connection the target server
     * @exception IOException if an error occurred
     * @see NntpConnection#readXhdr
     */
    protected int fetchBatch(NntpConnection connection,
			  RangeMap range, int high, ResultList out)
	throws IOException {
	return connection.readXhdr(range, command, high, out);
    }

    protected void prepareBatch(NntpConnection connection)
 	throws StorageException, DecodeException {
	connection.finishXhdr();
    }
}
