/*
 * Keeps an ordered, named list of filter items under an id and returns the first enabled filter,
 * in list order, that matches an article status. A list built by fromConfig holds only the raw
 * filter id strings at first. process must then be called with a session to turn those ids into
 * filter objects, after which the pending ids are dropped. handle writes the list back as its id
 * and name, then all member ids as one value, then each member's own section, so a later read
 * finds the ids it will resolve.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;

public class FilterList extends IdentifiedItem {

    private String name = null;
    private final ArrayList filters = new ArrayList(32);

    /**
     * Raw id strings read from configuration, held until process resolves them; null when nothing
     * is pending.
     */
    private ArrayList pendingIds = null;

    /**
     * Uses -1 as the id, the same value fromConfig treats as "no id".
     */
    public FilterList() {
        this(-1);
    }

    public FilterList(int id) {
        super(id);
    }

    /**
     * Returns null when the store has no id entry, so a section without one yields no list at all.
     */
    public static FilterList fromConfig(SettingsStore store) {
        int id = store.getInt("id", -1);

        if (id == -1) {
            return null;
        }

        FilterList item = new FilterList(id);
        item.setName(store.getString("name", (String) null));
        // Filters cannot be looked up at this point, so their ids are parked for process.
        item.pendingIds = store.getList("filter", (ArrayList) null);
        return item;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void addFilter(FilterItem filter) {
        filters.add(filter);
    }

    public void insertFilter(int index, FilterItem filter) {
        filters.add(index, filter);
    }

    public void removeFilter(FilterItem filter) {
        filters.remove(filter);
    }

    public FilterItem getFilter(int index) {
        return (FilterItem) filters.get(index);
    }

    public int getFilterCount() {
        return filters.size();
    }

    /**
     * Does nothing when the indices are equal or either is out of range. The destination is
     * applied after the removal: moving 0 to 2 in [a, b, c] removes a to give [b, c], then inserts
     * at 2 to give [b, c, a].
     */
    public void moveFilter(int srcIndex, int dstIndex) {
        int size = filters.size();

        if (srcIndex != dstIndex) {
            if (srcIndex >= 0 && srcIndex < size) {
                if (dstIndex >= 0 && dstIndex < size) {
                    FilterItem filter = (FilterItem) filters.remove(srcIndex);
                    filters.add(dstIndex, filter);
                }
            }
        }
    }

    /**
     * Resolved filters are appended after any already in the list, in the stored order. Ids that
     * are not numbers, or that the session cannot find, are skipped without error. Because
     * pendingIds is cleared at the end, a second call adds nothing.
     */
    public void process(ChangeSession session) {
        if (pendingIds != null) {
            int size = pendingIds.size();

            for (int i = 0; i < size; i++) {
                try {
                    int itemId = Integer.parseInt((String) pendingIds.get(i));
                    FilterItem filter = session.findById(itemId);

                    if (filter != null) {
                        filters.add(filter);
                    }
                } catch (NumberFormatException nfe) {
                    // skip ids that are not numbers
                }
            }

            pendingIds = null;
        }
    }









    //////////
    // API
    //////////

    public String getName() {
        return name;
    }

    /**
     * The list as a whole is always on; its state cannot be switched.
     */
    public boolean isEnabled() {
        return true;
    }

    public void setEnabled(boolean enabled) {
        throw new UnsupportedOperationException();
    }

    /**
     * First match wins. Disabled filters are skipped, and the first non-null result from a
     * member's apply is returned as is. Returns null for an empty list or when nothing matches.
     */
    public FilterItem apply(ArticleStatus item) {
        ArrayList list = filters;
        int size = list.size();

        for (int i = 0; i < size; i++) {
            FilterItem filter = (FilterItem) list.get(i);

            if (filter.isEnabled()) {
                FilterItem appliedFilter = filter.apply(item);

                if (appliedFilter != null) {
                    return appliedFilter;
                }
            }
        }

        return null;
    }

    public void handle(ConfigWriter s) throws IOException {
        s.beginSection("FilterList");
        s.write("id", id);
        s.write("name", name);

        // With no filters, both the filter key and the member sections are left out.
        if (filters.size() > 0) {
            String[] values;
            ArrayList list = filters;

            int size = list.size();
            values = new String[size];

            for (int i = 0; i < size; i++) {
                FilterItem filter = (FilterItem) list.get(i);
                values[i] = Integer.toString(filter.getId());
            }

            s.write("filter", values);

            for (int i = 0; i < size; i++) {
                FilterItem filter = (FilterItem) list.get(i);
                filter.handle(s);
            }
        }
    }
}
