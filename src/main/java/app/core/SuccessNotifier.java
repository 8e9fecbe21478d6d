/*
 * Runnable that tells a worker's listener through onTaskDone that its task has finished.
 */
package app.core;

class SuccessNotifier implements Runnable {
   final ReaderWorker worker;

   SuccessNotifier(ReaderWorker worker) { this.worker = worker; }

   public void run() { worker.listener.onTaskDone(worker); }
}
