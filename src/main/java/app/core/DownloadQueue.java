/*
 * Keeps an ordered list of Download groups and a map from each group's source to the group.
 * Event-thread callers use it to add, remove, reorder and cancel downloads, and worker threads use
 * it to claim article tasks. The list, the map and the paused flag are read and changed only under
 * this queue's monitor. Changes that can create work call notifyAll, so workers blocked in
 * takeNextTask scan again. Workers report results through markDownloaded, onTaskFailed, markError
 * and markAssembled, which raise part states and then the group state.
 */
package app.core;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DownloadQueue
{
    /**
     * Manager whose worker receives parts from markDownloaded, and parts that end up MISSING in
     * onTaskFailed.
     */
    private final NzbDownloadManager owner;
    /**
     * Groups in scheduling order; takeNextTask scans from index 0, so groups nearer the front are
     * served first.
     */
    private final ArrayList queue = new ArrayList( 512 );
    /**
     * Maps Download.getSource() to the queued group; addItems uses it to spot duplicates and
     * cancel uses it to resolve keys, and entries are removed together with their list entries.
     */
    private final HashMap itemsByKey = new HashMap( 2048 );
    /**
     * ListObserver instances, read and written only on the event dispatch thread, so they are not
     * guarded by the monitor.
     */
    private final ArrayList listeners = new ArrayList( 2 );
    /**
     * While true, takeNextTask waits instead of handing out work; only the change back to false
     * wakes waiting workers.
     */
    private boolean paused = false;


    public DownloadQueue( final NzbDownloadManager owner )
    {
        this.owner = owner;
    }

    /**
     * Returns true as soon as one group is DOWNLOADING; an empty queue gives false.
     */
    public boolean isDownloading()
    {
        synchronized( this )
        {
            for( Iterator it = queue.iterator(); it.hasNext(); )
            {
                if( ((Download)it.next()).getState() == GroupStatus.DOWNLOADING )
                    return true;
            }

            return false;
        }
    }

    public void enqueue( final ArrayList downloads )
    {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        addItems( downloads, true );
    }

    public void enqueueAtEnd( final ArrayList downloads )
    {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        addItems( downloads, false );
    }

    /**
     * A group whose source is already indexed is not added again: it gets the new file and is
     * rescheduled. New groups are scheduled, indexed and inserted as one block, at the front when
     * first is true, otherwise at the back.
     */
    private void addItems( final ArrayList downloads, final boolean first )
    {
        assert EventQueue.isDispatchThread() : Thread.currentThread();

        // Null or empty input returns before locking, and no observer is notified.
        if( downloads == null || downloads.size() == 0 )
            return;

        final ArrayList selection = new ArrayList( downloads.size() );

        synchronized( this )
        {
            for( Iterator it = downloads.iterator(); it.hasNext(); )
            {
                final Download item = (Download)it.next();
                final Download existing = (Download)itemsByKey.get( item.getSource() );

                if( existing != null )
                {
                    // The existing instance stays in both list and map; only its file is replaced.
                    existing.setFile( item.getFile() );

                    // A group already downloading keeps its state so the worker that holds it is
                    // not disturbed.
                    if( existing.getState() != GroupStatus.DOWNLOADING )
                        existing.setState( GroupStatus.SCHEDULED_FOR_DOWNLOAD );

                    continue;
                }

                item.setState( GroupStatus.SCHEDULED_FOR_DOWNLOAD );
                itemsByKey.put( item.getSource(), item );
                selection.add( item );
            }

            if( selection.size() > 0 )
            {
                // addAll at index 0 keeps the order of selection, e.g. queue [A,B] plus new [C,D]
                // gives [C,D,A,B].
                if( first )
                    queue.addAll( 0, selection );
                else
                    queue.addAll( selection );
            }

            // Runs even when only existing groups were rescheduled, because their new state may
            // make them pending.
            notifyAll();
        }

        // Observers hear only about newly inserted groups, and only after the monitor is released.
        if( selection.size() > 0 )
            notifyAdded( selection, first );
    }

    /**
     * Drops a given group from list and map only when DownloadQueueStateMap.statusMap maps its
     * state to 1, 2 or 3; other groups stay queued.
     */
    public void removeFinished( final ArrayList downloads )
    {
        assert EventQueue.isDispatchThread() : Thread.currentThread();

        if( downloads == null || downloads.size() == 0 )
            return;

        final ArrayList selection = new ArrayList( downloads.size() );

        synchronized( this )
        {
            for( Iterator it = downloads.iterator(); it.hasNext(); )
            {
                final Download item = (Download)it.next();
                final boolean remove;

                switch( DownloadQueueStateMap.statusMap[ item.getState().ordinal() ] )
                {
                    case 1:
                    case 2:
                    case 3:
                        remove = true;
                        break;

                    default:
                        remove = false;
                        break;
                }

                if( remove )
                {
                    selection.add( item );
                    itemsByKey.remove( item.getSource() );
                }
            }

            if( selection.size() > 0 )
            {
                // A single removeAll call covers the whole selection.
                queue.removeAll( selection );
            }
        }

        if( selection.size() > 0 )
            notifyRemoved( selection );
    }

    /**
     * Removes from at its index, then inserts it at the index downTo had before that removal. E.g.
     * [A,B,C]: move(A,C) removes index 0 and inserts at 2, giving [B,C,A]; move(C,A) removes index
     * 2 and inserts at 0, giving [C,A,B].
     */
    public void move( final Download from, final Download downTo )
    {
        assert EventQueue.isDispatchThread() : Thread.currentThread();

        // Moving a group onto itself changes nothing and sends no notification.
        if( from == downTo )
            return;

        synchronized( this )
        {
            int sourceAt = queue.indexOf( from );
            int targetAt = queue.indexOf( downTo );
            queue.remove( sourceAt );
            queue.add( targetAt, from );
        }

        notifyMoved( from, downTo );
    }

    /**
     * Looks for the last scheduled group whose name contains filter and moves it to the position
     * of the first scheduled group. E.g. [X downloading, A, B, C] with C matching gives up=C,
     * below=A, and move yields [X,C,A,B].
     */
    public void prioritizeByName( final String filter )
    {
        if( TextUtils.isEmpty( filter ) )
            return;

        Download up = null;
        Download below = null;

        synchronized( this )
        {
            for( int i = queue.size() - 1; i >= 0; i-- )
            {
                final Download item = (Download)queue.get( i );

                // The backward scan stops at the first group from the end that is not scheduled,
                // so matches above that group are never considered.
                if( item.getState() != GroupStatus.SCHEDULED_FOR_DOWNLOAD )
                    break;

                final String filename = item.getName();
                // Groups without a name are skipped, not matched.
                if( filename == null )
                    continue;

                if( filename.contains( filter ) )
                {
                    up = item;
                    break;
                }
            }

            if( up != null )
            {
                for( Iterator it = queue.iterator(); it.hasNext(); )
                {
                    final Download item = (Download)it.next();

                    if( item.getState() == GroupStatus.SCHEDULED_FOR_DOWNLOAD )
                    {
                        below = item;
                        break;
                    }
                }
            }
        }

        // move is called after the monitor is released because it locks again and asserts the
        // event dispatch thread, so with assertions on this method must run there.
        if( up != null && below != null && up != below )
            move( up, below );
    }

    /**
     * items holds source keys, not Download objects. Unknown keys are skipped. A group whose state
     * maps to 4 is reset to NONE and removed. A group mapping to 5 is marked DOWNLOAD_CANCELED and
     * stays queued; its final status is computed at once if no part is pending.
     */
    public void cancel( final ArrayList items )
    {
        // items must not be null; its size is read before any check.
        final ArrayList removed = new ArrayList( items.size() );

        synchronized( this )
        {
            for( Iterator it = items.iterator(); it.hasNext(); )
            {
                final Object source = it.next();
                final Download item = (Download)itemsByKey.get( source );
                if( item == null )
                    continue;

                switch( DownloadQueueStateMap.statusMap[ item.getState().ordinal() ] )
                {
                    case 4:
                        item.setState( GroupStatus.NONE );
                        removed.add( item );
                        itemsByKey.remove( source );
                        break;

                    case 5:
                        item.setState( GroupStatus.DOWNLOAD_CANCELED );
                        if( !hasPendingParts( item ) )
                            updateStatus( item );
                        break;
                }
            }

            if( removed.size() > 0 )
                queue.removeAll( removed );
        }

        if( removed.size() > 0 )
            notifyRemoved( removed );
    }

    /**
     * Only the change back to unpaused wakes workers. Pausing takes effect the next time a worker
     * looks for work; tasks already handed out are unaffected.
     */
    public void setPaused( final boolean paused )
    {
        synchronized( this )
        {
            if( this.paused != paused )
            {
                this.paused = paused;

                if( !paused )
                    notifyAll();
            }
        }
    }

    /**
     * Blocks under the monitor until a task for the worker's server can be handed out. Each pass
     * takes the first pending group, then its pending part, then that part's next pending task. On
     * success the group and the part become DOWNLOADING and the task is marked done before it is
     * returned. Interruption during wait surfaces as InterruptedException.
     */
    public DownloadTask takeNextTask( final DownloadWorker worker ) throws InterruptedException
    {
        final ArrayList queue = this.queue;

        Download current;
        DownloadItem task;

        synchronized( this )
        {
            while( true )
            {
                // While paused the scan is skipped and control falls through to wait.
                if( !paused )
                {
                    final int size = queue.size();
                    // find any downloads awaiting
                    current = null;

                    for( int i = 0; i < size; i++ )
                    {
                        if( ((Download)queue.get( i )).isPending() )
                        {
                            current = (Download)queue.get( i );
                            break;
                        }
                    }

                    if( current != null )
                    {
                        assert current.isPending();

                        task = current.findPendingPart();
                        assert task.getState() == DownloadState.NOT_DOWNLOADED : task.getState();
                        DownloadTask downloadTask = task.nextPending();

                        if( downloadTask != null )
                        {
                            assert !downloadTask.isDone();

                            if( !downloadTask.getServer().isUseForArticles() )
                            {
                                // A task whose server is not used for articles is marked done, and
                                // the loop scans again without waiting.
                                downloadTask.setDone( true );
                                continue;
                            }
                            else if( downloadTask.getServer() != worker.getServer() )
                            {
                                // the task belongs to another worker group
                                this.wait();
                                continue;
                            }

                            current.setState( GroupStatus.DOWNLOADING );
                            task.setState( DownloadState.DOWNLOADING );
                            downloadTask.setDone( true );
                        }
                        else
                        {
                            // A part with no task left is marked MISSING, and the loop scans again
                            // at once.
                            task.setState( DownloadState.MISSING );
                            continue;
                        }

                        return downloadTask;
                    }
                }

                // Reached when paused or when no group is pending; the worker resumes only after a
                // notifyAll.
                this.wait();
            }
        }
    }

    /**
     * Sets the task's part to DOWNLOADED and wakes workers, then hands the part to the owner's
     * worker after the monitor is released.
     */
    void markDownloaded( final DownloadTask task )
    {
        final DownloadItem part = task.getOwner();

        synchronized( this )
        {
            part.setState( DownloadState.DOWNLOADED );
            notifyAll();
        }

        owner.getWorker().finishItem( part );
    }

    /**
     * Moves a DOWNLOADED part to ASSEMBLED and leaves a MISSING part as it is. When isComplete
     * reports that the group has nothing left to wait for, it computes the group's final status.
     */
    void markAssembled( final DownloadItem part )
    {
        synchronized( this )
        {
            if( part.getState() == DownloadState.DOWNLOADED )
                part.setState( DownloadState.ASSEMBLED );
            else
                assert part.getState() == DownloadState.MISSING;

            if( isComplete( part ) )
                updateStatus( part.getFile() );
        }
    }

    /**
     * Counts the failure on the task. The task is reopened while its count is at most 2 and the
     * error is not a DecodeException, so a task whose count reaches 3 stays done. The part goes
     * back to NOT_DOWNLOADED if it still has a pending task. Otherwise it becomes MISSING and is
     * handed to the worker like a finished part.
     */
    void onTaskFailed( final DownloadTask task, final Throwable e )
    {
        if( task == null )
            return;

        final DownloadItem part = task.getOwner();
        boolean retry = false;

        synchronized( this )
        {
            task.increment();

            if( task.getCount() <= 2 && !(e instanceof DecodeException) )
                task.setDone( false );

            DownloadTask next = part.nextPending();

            if( next != null )
                part.setState( DownloadState.NOT_DOWNLOADED );
            else
            {
                part.setState( DownloadState.MISSING );
                retry = true;
            }

            // Each failure overwrites the group's tag with the latest message.
            part.getFile().setTag( e.getMessage() );
            notifyAll();
        }

        if( retry )
            owner.getWorker().finishItem( part );
    }

    /**
     * Marks the part ERROR and the group DOWNLOAD_ERROR with the tag, then resets the group. No
     * workers are woken.
     */
    void markError( final DownloadItem item, final String tag )
    {
        if( item == null )
            return;

        synchronized( this )
        {
            item.setState( DownloadState.ERROR );
            final Download msg = item.getFile();
            msg.setTag( tag );
            msg.setState( GroupStatus.DOWNLOAD_ERROR );
            msg.reset();
        }
    }

    /**
     * For a canceled group, part is complete when no later part has a state that downloadStateMap
     * maps to 1 or 2. Otherwise only the last part completes the group, e.g. part number 4 of 5.
     */
    private boolean isComplete( final DownloadItem part )
    {
        assert Thread.holdsLock( this );

        final Download file = part.getFile();
        final int total = file.getPartCount();

        if( file.getState() == GroupStatus.DOWNLOAD_CANCELED )
        {
            for( int i = part.getNumber() + 1; i < total; i++ )
            {
                switch( DownloadQueueStateMap.downloadStateMap[ file.getPart( i ).getState().ordinal() ] )
                {
                    case 1:
                    case 2:
                        return false;
                }
            }

            return true;
        }

        return part.getNumber() == total - 1;
    }

    /**
     * Uses the same downloadStateMap test as isComplete, but over every part, scanning from the
     * last.
     */
    private boolean hasPendingParts( final Download file )
    {
        assert Thread.holdsLock( this );

        for( int i = file.getPartCount() - 1; i >= 0; i-- )
        {
            switch( DownloadQueueStateMap.downloadStateMap[ file.getPart( i ).getState().ordinal() ] )
            {
                case 1:
                case 2:
                    return true;
            }
        }

        return false;
    }

    /**
     * The group becomes DOWNLOADED unless some part is still NOT_DOWNLOADED, in which case it
     * becomes PARTIALLY_DOWNLOADED. The assertion expects that partial result only for canceled
     * groups.
     */
    private void updateStatus( final Download file )
    {
        assert Thread.holdsLock( this );

        // calculate state
        GroupStatus downloadState = GroupStatus.DOWNLOADED;

        for( int i = file.getPartCount() - 1; i >= 0; i-- )
        {
            if( file.getPart( i ).getState() == DownloadState.NOT_DOWNLOADED )
            {
                downloadState = GroupStatus.PARTIALLY_DOWNLOADED;
                break;
            }
        }

        assert downloadState != GroupStatus.PARTIALLY_DOWNLOADED || file.getState() == GroupStatus.DOWNLOAD_CANCELED : file.getState();
        file.setState( downloadState );
        file.reset();
    }

    /**
     * Nothing checks for duplicates, so an observer added twice gets every event twice.
     */
    public void addListener( final ListObserver observer )
    {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        this.listeners.add( observer );
    }

    /**
     * first is passed on so observers can tell a front insertion from a back insertion.
     */
    private void notifyAdded( final ArrayList items, final boolean first )
    {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        final ArrayList listeners = this.listeners;

        for( Iterator it = listeners.iterator(); it.hasNext(); )
        {
            ((ListObserver)it.next()).onListChanged( items, first );
        }
    }

    private void notifyRemoved( final ArrayList items )
    {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        final ArrayList listeners = this.listeners;

        for( Iterator it = listeners.iterator(); it.hasNext(); )
        {
            ((ListObserver)it.next()).onItemsRemoved( items );
        }
    }

    private void notifyMoved( final Download item1, final Download item2 )
    {
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        final ArrayList listeners = this.listeners;

        for( Iterator it = listeners.iterator(); it.hasNext(); )
        {
            ((ListObserver)it.next()).onItemMoved( item1, item2 );
        }
    }

}
