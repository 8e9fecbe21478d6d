package app.core;

import java.awt.EventQueue;
import java.io.IOException;
import java.net.SocketException;

public class DownloadWorker implements Runnable {

	// --- Internal Constants ---
	/**
	 * <p>
	 * The application context that starts this worker's thread.
	 * </p>
	 */
	final AppContext owner;

	/**
	 * <p>
	 * The server this worker downloads from.
	 * </p>
	 */
	private final NewsServer server;

	/**
	 * <p>
	 * Supplies the pools and queues this worker uses.
	 * </p>
	 */
	private final NzbDownloadManager connectionFactory;

	/* Shared resources. */
	private final HandlePool handlePool;

	private final DownloadQueue taskQueue;

	private final ConnectionPool connectionPool;

	private final StorageManager imageCache;

	// --- Runtime state ---
	private volatile ConnectionState state = ConnectionState.NOT_STARTED;

	// set to true to request thread termination
	private volatile boolean stopRequested = false;

	/**
	 * <p>
	 * Unique identifier for the execution thread.
	 * </p>
	 */
	private final String threadName;

	/**
	 * <p>
	 * The number of workers created so far, used for thread names.
	 * </p>
	 */
	private static int threadCount = 0;

	// --- Statistics ---
	/**
	 * <p>
	 * Number of bytes this worker has read.
	 * </p>
	 */
	private long bytesRead = 0;

	// --- Decoders ---
	private final MimeDecoder mimeDecoder;

	private final YencDecoder yencDecoder;

	private final UuDecoder uuDecoder;

	// --- Constructor ---
	/**
	 * <p>
	 * Initialize all handles and constants in this thread handler.
	 * </p>
	 * 
	 * @param owner
	 *            the application context.
	 * @param account
	 *            the server this worker downloads from.
	 * @param connectionFactory
	 *            supplies the pools and queues.
	 */
	public DownloadWorker(AppContext owner,
						  NewsServer account,
						  NzbDownloadManager connectionFactory) {
		super();

		this.owner = owner;
		this.server = account;
		this.connectionFactory = connectionFactory;

		handlePool = connectionFactory.getTasks();
		taskQueue = connectionFactory.getEventHandler();

		connectionPool = account.getConnection();
		imageCache = owner.getStorageManager();

		// set up decoders
		mimeDecoder = new MimeDecoder(this);
		yencDecoder = new YencDecoder(this);
		uuDecoder = new UuDecoder(this);

		// Workers are named PL0, PL1 and so on in construction order, from a counter shared by all
		// workers.
		threadName = "PL" + Integer.toString(threadCount++);
	}

	// --- Queries ---
	/**
	 * <p>
	 * Return the server this worker downloads from.
	 * </p>
	 * 
	 * @return the server.
	 */
	public NewsServer getServer() {
		return server;
	}

	// --- Entry point ---
	public void run() {
		// This clears any stop requested before the thread got here, so a cancel issued before run
		// starts does not take effect.
		stopRequested = false;

		/* Set the initial thread state. */
		state = ConnectionState.IDLE;

		for (;;) {

			// break out of loop on termination
			if (stopRequested) {
				break;
			}

			// exit loop on interruption
			state = ConnectionState.IDLE;
			DownloadTask currentTask;
			try {
				currentTask = taskQueue.takeNextTask(this);
				// Checked again because cancel may arrive while blocked in takeNextTask. The task
				// taken then is neither downloaded nor reported as failed.
				if (stopRequested) {
					break;
				}
			} catch (InterruptedException e) {
				break;
			}

			// register a new task is running
			state = ConnectionState.DOWNLOADING;

			NntpConnection nntpChannel = null;
			try {
				// try to get a connection three times
				for (int n = 0;; n++) {
					try {
						nntpChannel = connectionPool.acquire(3,
								currentTask.getTarget());

						// note in the current task
						currentTask.send(nntpChannel);

						// got a good connection; exit the loop
						break;
					} catch (SocketException e) {
						if (n >= 2) {
							throw e;
						}

						// close the failed connection
						closeConnection(nntpChannel);
						nntpChannel = null;
					}
				}

				// got our connection: do the decode
				assert nntpChannel != null;
				processArticle(currentTask, nntpChannel);

				// The connection goes back to the pool only after the article has been read up to
				// its final dot.
				returnConnection(nntpChannel);
				nntpChannel = null;

				// note when the task is complete
				taskQueue.markDownloaded(currentTask);

			} catch (InterruptedException e) {
				// return the connection and stop
				returnConnection(nntpChannel);
				nntpChannel = null;
				// An interrupt ends the worker without reporting the task as failed or downloaded.
				break;
			} catch (StorageException e) {
				taskQueue.onTaskFailed(currentTask, e);
				closeConnection(nntpChannel);
				nntpChannel = null;
			} catch (DecodeException e) {
				// failure when decoding the response data
				taskQueue.onTaskFailed(currentTask, e);
				// A decode failure keeps the connection in the pool, while storage and I/O
				// failures close it.
				returnConnection(nntpChannel);
				nntpChannel = null;
			} catch (IOException e) {
				taskQueue.onTaskFailed(currentTask, e);
				closeConnection(nntpChannel);
				nntpChannel = null;
			} catch (Throwable t) {
				// Catching Throwable keeps the run loop going after any other failure, Errors
				// included.
				taskQueue.onTaskFailed(currentTask, t);
				closeConnection(nntpChannel);
				nntpChannel = null;
			}
		} // end main run loop
	}

	// --- Commands ---
	/**
	 * <p>
	 * Start the retrieval process in a new thread.
	 * </p>
	 */
	public void start3() {
		// run leaves NOT_STARTED for good, so a second call trips this assertion when assertions
		// are enabled.
		assert state == ConnectionState.NOT_STARTED : state;
		Thread thread;

		// create thread for the new worker
		thread = owner.startThread (this, threadName);
		thread.start();
	}

	/**
	 * <p>
	 * Requests that the worker thread stop.
	 * </p>
	 */
	public void cancel() {
		stopRequested = true;
		// Only states mapped to 1 interrupt the thread. For 2, the flag set above is picked up at
		// the next check in the run loop.
		switch (StateOrdinalMap.stateOrdinals[state.ordinal ()]) {
		case 1:
			// interrupt the worker thread if it is still running
			Thread lastRequest = owner.startTask(threadName);
			// The thread is looked up by name, and a missing or finished thread is not
			// interrupted.
			if (lastRequest != null && lastRequest.isAlive()) {
				lastRequest.interrupt();
			}
			break;
		case 2:
			break;
		default:
			// unexpected state
			assert false : state;
			break;
		}
	}

	/**
	 * <p>
	 * Reads the article of the task from the connection, parsing its headers
	 * and passing the body to the matching decoder.
	 * </p>
	 * 
	 * @param task
	 *            the task to process.
	 * @param conn
	 *            the connection to read from.
	 * 
	 * @throws IOException
	 *             if reading or writing fails.
	 */
	private void processArticle(DownloadTask task, NntpConnection conn) throws IOException, InterruptedException {
		ByteSegment response;
		BufferedRandomAccessFile out;
		DownloadsPanel downloadsPanel;

		DownloadItem item = task.getOwner();
		Download post = item.getFile();
		BufferedLineReader reader = conn.getReader();
		response = conn.getResponse();

		Article art = post.createSource();
		if (art != null) {
			// Without a source article, the response keeps whatever charset it had from earlier
			// use.
			response.setCharset(art.getCharsetName());
		} // end if

		// get the MIME decoder's headers and clear existing settings
		PartHeader opt = mimeDecoder.getHeaders();
		// The header holder belongs to the MIME decoder that this worker reuses, so values from
		// the previous article must be cleared.
		opt.reset();

		// Each article gets its own file handle, and the item must not already hold one.
		assert item.getInfo() == null;
		out = handlePool.acquireRandomAccessFile();
		item.setInfo(out);

		// obtain our reference to the downloads panel
		if (owner.getTabbedPane() != null) {
			downloadsPanel = owner.getTabbedPane().getDownloadsPanel();
		} else {
			downloadsPanel = null;
		}

		// The finally removes both listeners even on failure, since the reader belongs to a
		// connection that goes back to the pool.
		try {
			reader.addListener (downloadsPanel);
			reader.addListener (post.getSink ());

			/*
			 * Header loop: read lines until the blank line ending the
			 * headers.
			 */
			for (;;) {

				readChunk(reader, response);
				out.write(response);

				// A blank line ends the headers only when the part is not partial. Every header
				// line, this blank one included, has already been written to out.
				if (response.isBlank() && !opt.isPartial()) {
					break;
				} else if (response.startsWith ("Content-Type:")) {
					opt.parseContentType(response);
				} else if (response.startsWith ("Content-Transfer-Encoding:")) {
					opt.parseTransferEncoding(response);
				} else if(response.startsWith ("Content-Disposition:")) {
					opt.parseDisposition(response);
				} else if (response.startsWith ("X-Face:")) {
					Rating flag = post.getCategory ();
					// The image data starts after the 7-byte "X-Face:" prefix. For "Face:" the
					// offset is 5.
					imageCache.getPool ().storeImage 
						(response.getBytes (),
							 "X-Face:".length (), response.getSize (), flag);

					// notify the user interface
					Runnable postUpdate = new DeferredUpdate (this, flag);
					// The image is stored on this worker thread, and the UI notice is posted to
					// the Swing event thread.
					EventQueue.invokeLater (postUpdate);
				} else if (response.startsWith("Face:")) {
					Rating flag = post.getCategory();
					imageCache.getPool ().storeFace
						(response.getBytes(), 
						 "Face:".length(), 
						 response.getSize (), flag);

					// notify the user interface
					Runnable postUpdate = new DeferredUpdate (this, flag);
					EventQueue.invokeLater(postUpdate);
				}
			} // end loop: header lines

			out.loadHeader(opt);

			// a MIME payload is handled by the MIME decoder
			if (opt.hasPayload()) {
				mimeDecoder.reset();
				mimeDecoder.parse(item, conn);
				// skip the remaining lines
				while (!response.isDot()) {
					readRawChunk(reader, response);
				}
				return;
			} // end if

			/*
			 * Otherwise look through the body for yEnc or uuencode data.
			 */
			YencDecoder yencDecoder = this.yencDecoder;
			UuDecoder uuDecoder = this.uuDecoder;

			yencDecoder.reset ();
			uuDecoder.reset ();
			while (true) {
				readRawChunk(reader, response);
				if (response.isDot()) {
					break;
				} else if (yencDecoder.parseHeader(response)) {
					yencDecoder.decode(item, conn);

					// copy the remaining lines
					while (!response.isDot()) {
						readRawChunk(reader, response);
						out.update(response);
					}
					return;
				} // end if

				else if (uuDecoder.acceptLine(response, item)) {
					uuDecoder.decode(item, conn);
					uuDecoder.reset();

					// exit the loop if the final dot was detected
					if (response.isDot()) {
						break;
					} else {
						continue;
					} // end if

				} // end if

				// copy plain lines
				else {
					out.update(response);
				} // end if
			} // end loop
		} // end try
		finally {
			reader.removeListener (downloadsPanel);
			reader.removeListener (post.getSink ());
		} // end finally
	}

	// --- Helper Methods ---
	/**
	 * <p>
	 * Reads a line into the buffer and adds its length to the byte count.
	 * </p>
	 * 
	 * @param reader
	 *            the reader to read from.
	 * @param buffer
	 *            the line buffer to read into.
	 */
	final void readChunk(BufferedLineReader reader, ByteSegment buffer) {
		// Header lines are not dot-unstuffed. bytesRead counts bytes as read.
		int byteCount = reader.readLine(buffer);
		assert byteCount > 0 : byteCount;
		bytesRead += byteCount;
	}

	final void readRawChunk(BufferedLineReader reader,
			ByteSegment buffer) {
		int byteCount = reader.readInto (buffer);
		assert byteCount > 0 : byteCount;
		bytesRead += byteCount;
		// undo the doubling of a leading dot in the body
		if (buffer.size > 2 && buffer.startsWith((byte) '.', (byte) '.')) {
			System.arraycopy(buffer.bytes, 1, buffer.bytes, 0, --buffer.size);
		}
	}

	final SpoolingOutputStream createBody(DownloadItem item)
			throws IOException {
		SpoolingOutputStream dst;
		// The first stream becomes the item's header and later ones are added to it. Every call
		// acquires a new stream from the pool.
		if (item.getHeader() == null) {
			// cache initial part
			dst = handlePool.acquireSpoolingStream();
			item.setHeader(dst);
		} // end if
		else {
			dst = handlePool.acquireSpoolingStream();
			item.addHeader(dst);
		} // end if

		return dst;
	}

	// --- Connection helpers ---
	private void closeConnection(NntpConnection resource) {
		// The null checks let the catch blocks pass a channel that was never acquired.
		if (resource != null) {
			connectionPool.close(resource);
		} // end if
	}

	private void returnConnection(NntpConnection resource) {
		if (connectionPool != null && resource != null) {
			connectionPool.returnConnection(resource);
		} // end if
	}
}
