/*
 * Adds up byte counts reported from any thread and, on a one-second Swing timer, reports the
 * running total to progress listeners. It can also report a bytes-per-second rate to speed
 * listeners. onBytes starts the timer on the first bytes after the meter goes idle. tick takes a
 * snapshot under the object lock and then notifies listeners outside it on the dispatch thread.
 * The counter fields are guarded by the lock, while the listener lists are touched only on the
 * dispatch thread.
 */
package app.core;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.Timer;

public class TransferMeter implements ByteCountConsumer {

	private final boolean reportSpeed;

	private long total = 0L;

	private long lastTotal = 0L;

	/**
	 * Time of the previous tick, or of the onBytes call that restarted the timer, so the first
	 * rate is measured from when transfer actually resumed.
	 */
	private long lastTime;

	private long lastDelta = 0L;

	private final Timer timer;

	private boolean running;

	private ArrayList speedListeners = new ArrayList(1);

	private ArrayList progressListeners = new ArrayList(1);

	public TransferMeter() {
		this(false);
	}

	public TransferMeter(boolean reportBytesPerSecond) {
		reportSpeed = reportBytesPerSecond;
		timer = new Timer(1000, new TickListener(this));
		running = false;
	}

	//	MUST be called from dispatch.
	public void addProgressListener(ProgressListener observer) {
		assert EventQueue.isDispatchThread() : Thread.currentThread();
		progressListeners.add(observer);
	}

	//	MUST be called from dispatch.
	public void addSpeedListener(ByteCountListener observer) {
		assert EventQueue.isDispatchThread() : Thread.currentThread();
		speedListeners.add(observer);
	}

	public void setCount(long bytesTransfered) {
		synchronized (this) {
			total = bytesTransfered;
			// Setting lastTotal as well stops this jump from counting as transferred bytes in the
			// next rate.
			lastTotal = total;
		}
	}

	public void reset() {
		boolean wasRunning;
		synchronized (this) {
			wasRunning = running;
			if (running) {
				timer.stop();
				running = false;
			}
		}
		if (wasRunning) {
			//	Report one last tick before the counters are cleared.
			if (EventQueue.isDispatchThread()) {
				tick();
			}
			else {
				try {
					EventQueue.invokeAndWait(new TickTask(this));
				}
				catch (InvocationTargetException e) { // may have errored out in tick()
				}
				catch (InterruptedException e) {
				}
			}
		}
		synchronized (this) {
			total = 0L;
			lastTotal = 0L;
		}
	}

	final void tick() {
		assert EventQueue.isDispatchThread() : Thread.currentThread();
		long transferCount;
		long prevTransferCount;
		long prevTime;
		long ticks;
		synchronized (this) {
			transferCount = total;
			prevTransferCount = lastTotal;
			long prevDelta = lastDelta;
			long diff = transferCount - prevTransferCount;
			//	The timer stops only after two ticks in a row without any transfer.
			if (diff == 0L && prevDelta == 0L) {
				timer.stop();
				running = false;
			}
			prevTime = lastTime;
			ticks = System.currentTimeMillis();
			lastTime = ticks;
			lastTotal = transferCount;
			lastDelta = diff;
		}

		for (int s = progressListeners.size() - 1; s >= 0; s--) {
			((ProgressListener) progressListeners.get(s)).onProgress(transferCount);
		}

		if (reportSpeed) {
			long elapsed = ticks - prevTime;
			if (elapsed > 0L) {
				// Example: 50000 bytes since a tick 2000 ms ago gives 50000*1000/2000 = 25000
				// bytes per second.
				long speed = ((transferCount - prevTransferCount) * 1000L) / elapsed;
				for (int s = speedListeners.size() - 1; s >= 0; s--) {
					((ByteCountListener) speedListeners.get(s)).onBytes(speed);
				}
			}
			else {
				assert false : ticks + " " + prevTime;
			}
		}
	}

	public void onBytes(long incr) {
		synchronized (this) {
			total += incr;
			// Only the first increment after the timer stopped restarts it; later increments just
			// add to total.
			if (!running) {
				lastTime = System.currentTimeMillis();
				timer.start();
				running = true;
			}
		}
	}
}
