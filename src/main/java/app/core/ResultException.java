package app.core;

/**
 * Exception that carries the download manager it originates from.
 *
 */
class ResultException extends Exception {

    /** The download manager that caused this exception. */
    final DownloadManager source;

    /**
     * Creates a new exception from a download manager.
     *
     * @param  source    the originating download manager
     * @param  message   the error message
     */
    public ResultException(DownloadManager source, String message) {
        super(message);
        this.source = source;
    }

} // class ResultException
