/*
 * Runnable that marks the owning directory lister idle and then passes the stored payload to the
 * callback. The flag is set before the callback runs.
 */
package app.core;

public class NotifyTask
 implements Runnable
{
  private final ResultCallback listener;
  private final Object payload;
  final DirectoryLister owner;

  public NotifyTask(
    DirectoryLister owner,
    ResultCallback listener,
    Object payload )
  {
    this.owner = owner;
    this.listener = listener;
    this.payload = payload;
  }

  public void run()
  {
    owner.idle = true;
    listener.onResult( payload );
  }
}
