/*
 * Runnable that passes a worker and its stored error to the worker's listener through
 * onTaskFailed.
 */
package app.core;

class FailureNotifier implements Runnable {
   final ReaderWorker worker;

   FailureNotifier(ReaderWorker worker) { this.worker = worker; }

   public void run() { worker.listener.onTaskFailed(worker, worker.error); }
}
