/*
 * Doubly linked node carrying a value and a reference to its owning pool, with methods to walk,
 * detach and re-place it.
 */
package app.core;

class ListNode
{
    final BoundedPool list;

    /**
     * Puts the new node in front of next by pointing next back at it; the new node starts with no
     * predecessor.
     */
    public ListNode(final BoundedPool list, Object value, ListNode next)
    {
        this.list = list;
        previous = null;
        this.next = null;
        this.value = value;
        this.next = next;
        if (next != null)
            next.previous = this;
    }

    public boolean hasNext()
    {
        return (next != null);
    }

    public ListNode getNext()
    {
        return next;
    }

    public boolean hasPrevious()
    {
        return (previous != null);
    }

    public ListNode getPrevious()
    {
        return previous;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    /**
     * First joins the current neighbours so they skip this node, then links this node directly in
     * front of node with no predecessor.
     */
    public void insertAfter(ListNode node)
    {
        if (previous != null)
            previous.next = next;
        if (next != null)
            next.previous = previous;
        previous = null;
        next = node;
        node.previous = this;
    }

    /**
     * Only the neighbours are rejoined; this node keeps its own previous and next references.
     */
    public void unlink()
    {
        if (previous != null)
            previous.next = next;
        if (next != null)
            next.previous = previous;
    }

    private ListNode previous;
    private ListNode next;
    private Object value;
}
