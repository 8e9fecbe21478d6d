/*
 * Tracks bytes per second over a ring of samples. Each onBytes call adds to the current slot and,
 * if the Swing Timer is idle, starts it with a one-second period; the timer is built with a
 * PanelActionListener holding this object. tick, which must run on the event dispatch thread,
 * moves to a fresh zeroed slot, or stops the timer when the slot just finished received nothing.
 * getAverage sorts the finished slots and averages the middle of them, dropping the lowest and
 * highest fifth.
 */
package app.core;

import java.awt.EventQueue;
import java.util.Arrays;

import javax.swing.Timer;

public class RollingAverage implements ByteCountListener {

    /**
     * Ring of per-tick byte totals; samples[index] is the slot still being filled.
     */
    private final long[] samples;
    private int index = 0;
    /**
     * Number of slots that hold finished totals, capped at the capacity.
     */
    private int count = 0;

    /**
     * Scratch array for getAverage, so no array is allocated per call.
     */
    private final long[] sortBuffer;

    // guarded by this
    private final Timer timer;
    // true indicates that the timer is running
    private boolean running;

    // guarded by this
    // start millis
    private long startTime;

    public RollingAverage() {
        // Ten one-second slots by default.
        this(10);
    }

    public RollingAverage(int capacity) {
        // A positive capacity is needed for the ring arithmetic and for the buffers.
        if (capacity <= 0)
            throw new IllegalArgumentException(Integer.toString(capacity));

        samples = new long[capacity];
        sortBuffer = new long[capacity];

        timer = new Timer(1000, new PanelActionListener(this));
        running = false;
    }

    /**
     * Returns 0 when nothing has finished yet. For example, with n = 5 finished samples, offset is
     * 1 and extent 4, so the three middle values are averaged; with n = 1 or 2, offset is 0 and
     * all of them count.
     */
    public long getAverage() {
        if (count == 0)
            return 0L;

        int n = 0;
        for (int i = 0; i < count; i++) {
            // The slot still being filled is skipped. Before the ring wraps, index equals count,
            // so no finished slot is lost.
            if (i != index) {
                sortBuffer[n++] = samples[i];
            }
        }

        if (n == 0)
            return 0L;

        Arrays.sort(sortBuffer, 0, n);

        long sum = 0L;
        int offset = n / 5;
        int extent = n - offset;
        int num = 0;
        for (int i = offset; i < extent; i++) {
            sum += sortBuffer[i];
            num++;
        }

        assert num > 0 : num;
        return sum / num;
    }

    /**
     * Advances the ring by one slot, or stops the timer after an idle second.
     */
    final void tick() {
        assert EventQueue.isDispatchThread() : Thread.currentThread();

        synchronized (this) {
            // A second with no bytes stops the timer and leaves index and count unchanged; the
            // next onBytes call starts it again.
            if (samples[index] == 0L) {
                timer.stop();
                running = false;
                return;
            }

            // Wraps around once the last slot is reached.
            if (++index == samples.length) {
                index = 0;
            }

            // Clears the oldest slot so it can be reused as the new current one.
            samples[index] = 0L;

            if (count < samples.length) {
                count++;
            }
        }
    }

    public void onBytes(long bytes) {
        synchronized (this) {
            // Adds to whatever slot tick last opened.
            samples[index] += bytes;

            // Only the first call after an idle stop restarts the timer, because running stays
            // true until tick stops it again.
            if (!running) {
                startTime = System.currentTimeMillis();
                timer.start();
                running = true;
            }
        }
    }
}
