package app.core;

/** A task that asks the fetcher's source to reconnect the connection at an index. */
class ReconnectTask implements Runnable {
   /** The fetcher owning the connection. */
   final ArticleFetcher owner;
   /** The index of the connection supplied during its initialization. */
   private final int index;

   /** Creates a task for the connection at the index specified.
    * @param  owner  the fetcher owning the connection.
    * @param  index  the index of the connection in the connection array of the parent class. */
   public ReconnectTask(ArticleFetcher owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   /** Passes the fetcher and the connection index to the source. */
   public void run() {
      owner.source.reportProgress(owner, index);
   }
}
