/*
 * Runnable that, when run, reports its stored text and owning task to the owner's source through
 * onSearchFailed.
 */
package app.core;

/** Wrapper for deferred hand-overs. */
class DeferredCall implements Runnable {
   final String text;
   final StreamTask owner;

   DeferredCall(StreamTask owner, String text) {
      this.owner = owner;
      this.text  = text;
   }

   public void run() { owner.source.onSearchFailed(owner, text); }
}
