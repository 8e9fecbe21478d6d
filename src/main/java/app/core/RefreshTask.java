/*
 * Runnable that reports the owning fetcher to its source as done.
 */
package app.core;

class RefreshTask
 implements Runnable
{
  final ArticleFetcher owner;

  RefreshTask( ArticleFetcher owner )
  {
    this.owner = owner;
  }

  public void run() {
    owner.source.onTaskDone( owner );
  }
}
