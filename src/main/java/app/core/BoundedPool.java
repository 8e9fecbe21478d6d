package app.core;

/**
 * A list of at most 'capacity' objects, most recently used first, with a
 * cursor for walking it. Adding to a full pool drops the least recently
 * used object.
 */
class BoundedPool
{
    private final int capacity;
    private ListNode head;
    private ListNode current;
    private ListNode nextNode;
    private int size;

    public BoundedPool(int capacity)
    {
        this.capacity = capacity;
    }

    public int size()
    {
        return size;
    }

    /**
     * Adds the object in front.
     */
    public void add(Object value)
    {
        head = new ListNode(this, value, head);
        if (++size > capacity)
        {
            ListNode last = head;
            while (last.hasNext())
                last = last.getNext();
            last.unlink();
            --size;
        }
        rewind();
    }

    /**
     * Sets the cursor before the first object.
     */
    public void rewind()
    {
        current = null;
        nextNode = head;
    }

    public boolean hasNext()
    {
        return nextNode != null;
    }

    public Object next()
    {
        current = nextNode;
        nextNode = current.getNext();
        return current.getValue();
    }

    /**
     * Moves the object last returned by next() to the front.
     */
    public void moveToFront()
    {
        if (current != head)
        {
            current.insertAfter(head);
            head = current;
        }
    }

    /**
     * Removes the object last returned by next().
     */
    public void removeCurrent()
    {
        if (current == head)
            head = current.getNext();
        current.unlink();
        current = null;
        --size;
    }

    public void clear()
    {
        head = null;
        size = 0;
        rewind();
    }
}
