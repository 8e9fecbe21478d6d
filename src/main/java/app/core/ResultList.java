/*
 * Holds a reusable list of segments with a cursor. clear resets both, and get casts each entry
 * back to Segment.
 */
package app.core;

import java.util.ArrayList;

public class ResultList
    implements Icons {
    public int cursor;

    public final ArrayList
        items=new ArrayList(128);

    public ResultList() {
        clear();
    }
    
    public void clear() {
        cursor=0;
        items.clear();
    }

    public void add(Segment s) {
        items.add(s);
    }

    public Segment get(int index) {
        return (Segment)items.get(index);
    }

}
