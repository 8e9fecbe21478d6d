/*
 * Provides the shared lifecycle of a background unpack job: a state value, progress, status text,
 * the current entry name and the list of produced files, with each change reported as a property
 * change on the event dispatch thread. The event thread calls start2 to launch a worker thread
 * once the state is READY_TO_UNPACK, and calls it again to wake a worker that is waiting for more
 * input. The worker's run loop calls the subclass's doWork, then, under the object's lock, waits,
 * continues or exits according to the state doWork left. cancel and fail move the state toward
 * CANCELED or ERROR from outside the worker.
 */
package app.core;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;

/**
 * Runnable base class for unpack tasks.
 */
public abstract class FileTask implements Runnable
{

    public static String PROP_STATE = "s0";
    public static String PROP_PROGRESS = "p1";
    public static String PROP_FILE_NAME = "pfn2";
    public static String PROP_UNPACK_NAME = "uf3";

    /** Full scale of the progress value. */
    public static int PERCENT_SCALE = 100;


    private final String name;

    private final File file;

    private final PropertyChangeSupport changeSupport;

    private final int maxNameLength;

    /**
     * Volatile so that the event thread and the worker see each other's writes, since getState and
     * cancel read it outside any lock.
     */
    private volatile UnpackState state;

    private volatile String statusText;

    private volatile int progress;

    private volatile String currentName = null;

    /**
     * Files produced so far, guarded by the lock on this; getFiles hands out a copy as an array
     * rather than the list itself.
     */
    private final ArrayList files = new ArrayList(2);

    private String uniqueId = null;

    /**
     * Shared by all tasks and incremented without a lock; the assertion in getUniqueId that it
     * runs on the event thread is its only guard.
     */
    private static int idCounter = 0;

    /**
     * Set when start2 launches the worker and cleared by run on DONE or ERROR; guarded by the lock
     * on this, it keeps a second worker thread from being started.
     */
    private boolean unpackScheduled = false;


    public FileTask(String name, File file)
    {
        // Uses 255 as the name length limit.
        this(name, file, 255);
    }

    public FileTask(String name, File file, int maxNameLength)
    {
        this.name = name;
        this.file = file;
        this.maxNameLength = maxNameLength;

        changeSupport = new PropertyChangeSupport(this);
        state = UnpackState.WAITING;
        progress = 0;
    }

    public String getName()
    {
        return name;
    }

    public int getFileCount()
    {
        synchronized (this)
        {
            return files.size();
        }
    }

    public File[]getFiles()
    {
        synchronized (this)
        {
            final File[] result = new File[files.size()];
            files.toArray(result);
            return result;
        }
    }

    protected void addFile(File added)
    {
        synchronized (this)
        {
            files.add(added);
        }
        // Fired outside the lock; the old value is always null, so every added file reaches
        // listeners.
        firePropertyChange(PROP_UNPACK_NAME, null, added);
    }

    public int getProgress()
    {
        return progress;
    }

    public int getPercentComplete()
    {
        // Rescales progress to a 0–100 percentage; with PERCENT_SCALE at 100 this equals progress,
        // so 37 stays 37.
        return (100 * getProgress()) / PERCENT_SCALE;
    }

    protected void setProgress(int newProgress)
    {
        final int oldProgress = progress;
        progress = newProgress;
        // Only actual changes are reported, so repeated calls with the same value send no events.
        if (oldProgress != newProgress)
        {
            firePropertyChange(PROP_PROGRESS,
                               Integer.valueOf(oldProgress),
                               Integer.valueOf(newProgress));
        }
    }

    public UnpackState getState()
    {
        return state;
    }

    protected void setState(UnpackState newState)
    {
        final UnpackState oldState = state;
        state = newState;
        if (oldState != newState)
        {
            firePropertyChange(PROP_STATE, oldState, newState);
        }
    }

    protected boolean isStopping()
    {
        final UnpackState status = getState();
        return status == UnpackState.CANCELING ||
               status == UnpackState.CANCELED;
    }

    public String getStatusText()
    {
        return statusText;
    }

    protected void setStatusText(String newText)
    {
        statusText = newText;
    }

    protected void setCurrentName(String newName)
    {
        final String oldName = currentName;
        currentName = newName;
        // The null-safe comparison lets the name be cleared to null and fires only when the value
        // really changes.
        if (!TextUtils.equalsNullSafe(oldName, newName))
        {
            firePropertyChange(PROP_FILE_NAME, oldName, newName);
        }
    }

    public String getUniqueId()
    {
        assert EventQueue.isDispatchThread(): Thread.currentThread();
        if (uniqueId == null)
        {
            // Assigned lazily, so a task keeps the same id across calls; the first task asked gets
            // upt0.
            uniqueId = "upt" + idCounter++;
        }
        return uniqueId;
    }

    protected File getDirectory()
    {
        return file;
    }

    public static boolean isSupportedFile(String name)
    {
        return RarExtractor.isRarVolume(name) ||
               ArchiveFileHandler.isArchiveName(name) ||
               ZipExtractor.isZipName(name);
    }

    protected int getMaxNameLength()
    {
        return maxNameLength;
    }

    protected int scaleProgress(long part, long total)
    {
        // Guards division by zero and clamps overshoot: total 0, or part 300 of total 200, both
        // give the full scale. Otherwise the product is formed in long arithmetic before dividing,
        // so part 50 of total 200 gives 100*50/200 = 25.
        if (total == 0 || part >= total)
        {
            return PERCENT_SCALE;
        }
        return (int)(PERCENT_SCALE * part / total);
    }

    public void cancel()
    {
        switch (state)
        {
        case UNPACKING:
            // A running worker is only flagged here; run turns CANCELING into CANCELED once doWork
            // returns.
            setState(UnpackState.CANCELING);
            break;
        case WAITING:
            // A waiting task is canceled at once; the woken loop calls doWork again and then
            // returns on the CANCELED case.
            setState(UnpackState.CANCELED);
            // wake up the unpacker thread that is waiting for input
            synchronized (this)
            {
                notify();
            }
            break;
        default:
            break;
        }
    }

    public void fail(String error)
    {
        setStatusText(error);
        // A failure during or after cancellation keeps the cancel state and only replaces the
        // status text.
        if (!isStopping())
        {
            setState(UnpackState.ERROR);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.removePropertyChangeListener(listener);
    }

    final void firePropertyChange(String name, Object oldValue, Object newValue)
    {
        // Listeners always receive events on the event dispatch thread; calls from the worker are
        // posted to the event queue in call order.
        if (EventQueue.isDispatchThread())
        {
            changeSupport.firePropertyChange(name, oldValue, newValue);
        }
        else
        {
            EventQueue.invokeLater(new RunnableCall(this, name,
                                                    oldValue, newValue));
        }
    }

    /**
     * This can be called repeatedly from the event dispatch thread.
     */
    public void start2(AppContext app)
    {
        // A canceled task is never scheduled or woken again.
        if (isStopping())
        {
            return;
        }
        boolean schedule = false;
        synchronized (this)
        {
            // Checked and set under the same lock that run uses to clear the flag and to wait, so
            // a notify here cannot be lost between run's state check and its wait.
            if (!unpackScheduled && getState() == UnpackState.READY_TO_UNPACK)
            {
                schedule = true;
                unpackScheduled = true;
            }
            else if (unpackScheduled)
            {
                // wake up a thread that was waiting for another input file.
                notify();
            }
        }
        if (schedule)
        {
            // The thread is created and started outside the lock and is identified by the task's
            // unique id.
            app.startThread(this, getUniqueId()).start();
        }
    }

    protected static boolean isDigit(char test)
    {
        return test >= '0' && test <= '9';
    }

    protected static int digitValue(char test)
    {
        // Maps '7' to 7; the result is meaningful only when isDigit is true.
        return test - '0';
    }

    public abstract boolean acceptName(String name);

    public abstract void processFile(File file);

    protected abstract void doWork();

    public abstract String getOutputName();

    public void run()
    {
        try
        {
            while (true)
            {
                doWork();
                synchronized (this)
                {
                    // The state is read under the lock so that a notify from start2 or cancel
                    // cannot slip in between this check and wait().
                    assert unpackScheduled;
                    final UnpackState action = getState();
                    switch (action)
                    {
                    case WAITING:
                        // Released by notify in start2 or cancel; the loop then calls doWork again
                        // before rechecking the state.
                        wait();
                        break;
                    case READY_TO_UNPACK:
                        // more files available
                        continue;
                    case DONE:
                    case ERROR:
                        // Clearing the flag lets a later start2 schedule a new thread for this
                        // task.
                        unpackScheduled = false;
                        return;
                    case CANCELING:
                        setState(UnpackState.CANCELED);
                        return;
                    case CANCELED:
                        return;
                    default:
                        assert false: action;
                        break;
                    }
                }
            }
        }
        catch (Throwable e)
        {
            // Any exception or error, including an interrupt during wait, ends the worker through
            // fail, which sets ERROR unless the task is stopping.
            fail(e.getMessage());
        }
    }

}
