/*
 * Lists subdirectories on a background thread and hands the result back on the Swing event thread.
 * startListing stores one request under the object's monitor and starts a single worker thread on
 * the first call. run waits for a request, takes it and clears it, then lists the directory
 * through the FileSystemView, or the file-system roots when the directory is null. It keeps only
 * directories and posts either a NotifyTask with the array or an ErrorReporter with an IOException
 * to the event queue. A request may only be made while idle is true, and startListing clears that
 * flag.
 */
package app.core;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

public class DirectoryLister implements Runnable {

    protected boolean idle = true;

    private File directory = null;
    private ResultCallback callback = null;
    private boolean showHidden;
    private Thread worker = null;

    /**
     * Shared by all instances to number worker thread names, so the first worker is named "dir0",
     * the next "dir1".
     */
    private static int threadCount = 0;
    protected final FileSystemView fileSystemView;

    public DirectoryLister(FileSystemView view) {
        fileSystemView = view;
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * Throws IllegalStateException unless idle, so only one request is pending at a time.
     */
    public void startListing(File dir, ResultCallback cb, boolean showHidden) {
        if (!idle)
            throw new IllegalStateException("not idle");

        synchronized (this) {
            idle = false;
            directory = dir;
            callback = cb;
            this.showHidden = showHidden;
            // Wakes the worker if it is blocked in run waiting for callback to become non-null.
            notifyAll();
        }

        // The worker is created once and reused for every later request.
        if (worker == null) {
            worker = new Thread(this, "dir" + (threadCount++));
            worker.start();
        }
    }

    /**
     * Interrupting makes run return, either from the InterruptedException in wait or at the loop's
     * interrupted check.
     */
    public void cancel() {
        if (worker != null) {
            worker.interrupt();
        }
    }

    public void run() {
        while (!Thread.interrupted()) {
            File dir;
            ResultCallback cb;

            synchronized (this) {
                // Loops because a wakeup does not guarantee that a request is present.
                while (callback == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }

                dir = directory;
                cb = callback;

                // Cleared so the same request is not listed twice on the next loop.
                directory = null;
                callback = null;
            }

            // A null directory means list the roots, which is treated as readable.
            boolean accessible = (dir == null || dir.canRead());
            File[] files = null;

            if (accessible) {
                // The second argument to getFiles turns file hiding on, so hidden files are
                // dropped unless showHidden was requested.
                files = (dir != null) ?
                    fileSystemView.getFiles(dir, !showHidden) :
                    fileSystemView.getRoots();
            }

            if (files != null) {

                // exclude files

                int count = 0;
                // A first pass counts directories so the result array can be sized exactly: five
                // entries holding three directories give an array of three.
                for (int i = files.length - 1; i >= 0; i--) {
                    if (files[i].isDirectory())
                        count++;
                }

                // When every entry is a directory, the original array is passed on unchanged.
                if (count != files.length) {
                    File[] dirs = new File[count];

                    for (int o = 0, i = 0, length = files.length; i < length; i++) {
                        if (files[i].isDirectory())
                            dirs[o++] = files[i];
                    }

                    files = dirs;
                }

                EventQueue.invokeLater(new NotifyTask(this, cb, files));
            } else {
                EventQueue.invokeLater(new ErrorReporter(
                    this, cb, new IOException(
                        "Error: " + dir.getPath()
                    )
                ));
            }
        }
    }
}
