/*
 * An abstract unit of download work, tied to one item and one news server and optionally scoped to
 * a newsgroup. Subclasses implement send and receive and can use the protected helpers, which all
 * go through dispatch. dispatch selects the group first when one is set, then asks for an article
 * or a head, by article number or by message id. Tasks sort by server priority first, lower first,
 * and then by the order each subclass defines. A done flag and a counter are kept for callers to
 * set and bump.
 */
package app.core;

public abstract class DownloadTask implements Comparable {

    private final DownloadItem owner;

    private final NewsServer server;

    private final Newsgroup target;

    private boolean done = false;
    private int count = 0;

    public DownloadTask(DownloadItem owner, NewsServer server) {
        this(owner, server, null);
    }

    public DownloadTask(DownloadItem owner, NewsServer server, Newsgroup target) {
        this.owner = owner;
        this.server = server;
        this.target = target;
    }

    protected abstract int getOrder();

    public abstract void send(NntpConnection conn);

    public abstract void receive(NntpConnection conn);

    public void setDone(boolean val) {
        done = val;
    }

    public boolean isDone() {
        return done;
    }

    public DownloadItem getOwner() {
        return owner;
    }

    public NewsServer getServer() {
        return server;
    }

    public Newsgroup getTarget() {
        return target;
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        count++;
    }

    protected void sendAt(NntpConnection conn, long offset) {
        dispatch(conn, getTarget(), offset, null, false);
    }

    protected void sendWith(NntpConnection conn, ByteArray msgId) {
        dispatch(conn, getTarget(), -1, msgId, false);
    }

    protected void receiveAt(NntpConnection conn, long offset) {
        dispatch(conn, getTarget(), offset, null, true);
    }

    protected void receiveWith(NntpConnection conn, ByteArray msgId) {
        dispatch(conn, getTarget(), -1, msgId, true);
    }

    private void dispatch(NntpConnection conn, Newsgroup group, long offset, ByteArray msgId,
                          boolean receive) {
        // Exactly one addressing mode must be given: an offset of -1 means the article is
        // addressed by message id, and any other offset means msgId is null.
        assert (offset == -1) ^ (msgId == null) : offset + " " + msgId;
        if (group != null) {
            // When a group is selected, only number addressing is allowed, since NNTP article
            // numbers are relative to the selected group.
            assert offset != -1;
            conn.selectGroup(group.getName());
        }
        // The "send" helpers fetch the full article, and the "receive" helpers fetch only the
        // head.
        if (offset != -1)
            if (receive)
                conn.fetchHead(offset);
            else
                conn.fetchArticle(offset);
        else
            if (receive)
                conn.fetchHead(msgId);
            else
                conn.fetchArticle(msgId);
    }

    /**
     * Priorities are compared only for distinct server objects. For example, priorities 1 and 3
     * give -1. The same server, or equal priorities, falls through to getOrder, and equal orders
     * give 0.
     */
    public int compareOrder(DownloadTask task) {
        NewsServer server1 = server;
        NewsServer server2 = task.server;
        if (server1 != server2) {
            final int priority1 = server1.getPriority();
            final int priority2 = server2.getPriority();
            if (priority1 != priority2)
                return (priority1 < priority2) ? -1 : 1;
        }
        int order1 = getOrder();
        int order2 = task.getOrder();
        return (order1 != order2) ? (order1 < order2 ? -1 : 1) : 0;
    }

    /**
     * A non-DownloadTask argument fails the cast with ClassCastException.
     */
    public int compareTo(Object obj) {
        return compareOrder((DownloadTask) obj);
    }
}
