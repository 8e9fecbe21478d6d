/*
 * Orders LazyRecord items by the NewsServer each one resolves through getKind with the shared
 * context. Lower priority comes first, the same server instance compares equal, and priority ties
 * go to the lower id.
 */
package app.core;

import java.util.Comparator;

public class ServerPriorityComparator implements Comparator
{
    private final AppContext context;

    public ServerPriorityComparator(AppContext context)
    {
        this.context = context;
    }

    public int compare(Object o1, Object o2)
    {
        NewsServer server1 = ((LazyRecord) o1).getKind(this.context);
        NewsServer server2 = ((LazyRecord) o2).getKind(this.context);
        if (server1 == server2)
            return 0;
        int priority1 = server1.getPriority();
        int priority2 = server2.getPriority();
        if (priority1 == priority2)
            return server1.getId() < server2.getId() ? -1 : 1;
        return priority1 < priority2 ? -1 : 1;
    }
}
