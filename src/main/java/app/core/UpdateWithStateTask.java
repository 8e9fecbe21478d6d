/*
 * Runnable that reports the owning fetcher's stored error to its source as a failure.
 */
package app.core;

class UpdateWithStateTask
 implements Runnable
{
  final ArticleFetcher owner;

  UpdateWithStateTask( ArticleFetcher owner )
  {
    this.owner = owner;
  }

  public void run() {
    owner.source.onTaskFailed( owner, owner.error );
  }
}
