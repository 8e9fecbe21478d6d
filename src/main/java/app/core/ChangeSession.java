package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The filters of the program: the default filter list and the lists of the
 * newsgroups, stored in filters.ini. Filters, lists and list references share
 * one range of ids.
 */
public class ChangeSession implements ItemConsumer {

	protected final AppContext app;

	/** The filter items by id. */
	private final HashMap items = new HashMap(64);

	private FilterList defaultList = null;
	private int maxId = 0;

	public ChangeSession(MainApplication app) {
		this.app = app;
	}

	/** Loads the filters from the configuration. */
	public synchronized void start() {
		IniConfig config = app.getIconCache().loadConfig(32);
		ArrayList sections = config.getSectionList("Filter");
		// A missing section list counts as empty.
		for (int i = 0; sections != null && i < sections.size(); i++) {
			add(ArticleFilter.fromConfig((SettingsStore) sections.get(i)));
		}
		sections = config.getSectionList("FilterListRef");
		for (int i = 0; sections != null && i < sections.size(); i++) {
			add(FilterListRef.fromConfig((SettingsStore) sections.get(i)));
		}
		sections = config.getSectionList("FilterList");
		for (int i = 0; sections != null && i < sections.size(); i++) {
			add(FilterList.fromConfig((SettingsStore) sections.get(i)));
		}
		// Items are processed only after all three kinds are loaded. The loop runs over a copy, so
		// process may add or remove items.
		for (Iterator i = new ArrayList(items.values()).iterator(); i.hasNext(); ) {
			((FilterItem) i.next()).process(this);
		}

		// If the default list id is missing (-1) or does not name a list, a new default list takes
		// the next free id.
		FilterItem item = findById(config.getSection("Filters").getInt("defaultList", -1));
		if (item instanceof FilterList) {
			defaultList = (FilterList) item;
		} else {
			defaultList = new FilterList(nextId());
			defaultList.setName(app.getBundles().getBundle("/bundles/zenrero").lookup("dialog.filter_list.label.title_default"));
			add(defaultList);
		}
	}

	private void add(FilterItem item) {
		if (item != null) {
			items.put(new Integer(item.getId()), item);
			// maxId is the highest id seen and is never lowered. After loading ids 3, 7 and 5, the
			// next id is 8, and removed ids are not reused.
			if (maxId < item.getId()) maxId = item.getId();
		}
	}

	private int nextId() {
		return ++maxId;
	}

	/** Returns the filter item of the given id, or null. */
	public synchronized FilterItem findById(int id) {
		return (FilterItem) items.get(new Integer(id));
	}

	/** Returns the filter list that applies to the default filters. */
	public synchronized FilterList getDefaultFilterList() {
		return defaultList;
	}

	/**
	 * Returns the filter list of a newsgroup. A newsgroup without one gets a
	 * list that refers to the default filters.
	 */
	public synchronized FilterList getFilterList(Newsgroup group) {
		FilterItem item = findById(group.getFilters());
		if (item instanceof FilterList) {
			return (FilterList) item;
		}
		// Uses two ids. With maxId 8, the list gets 9 and its reference to the default filters
		// gets 10.
		FilterList list = new FilterList(nextId());
		list.setName(group.getName());
		FilterListRef ref = new FilterListRef(nextId(), defaultList);
		list.addFilter(ref);
		add(list);
		add(ref);
		// The group is pointed at the new list, and a save is requested.
		group.setFilters(list.getId());
		group.refresh();
		refresh();
		return list;
	}

	/** Gives a new filter its id. */
	public synchronized void addFilter(ArticleFilter filter) {
		filter.setId(nextId());
		add(filter);
		refresh();
	}

	/** Forgets a deleted filter. */
	public synchronized void removeFilter(ArticleFilter filter) {
		// Removing a filter does not lower maxId.
		items.remove(new Integer(filter.getId()));
	}

	/** Saves the filters soon. */
	public void refresh() {
		app.getIconCache().requestSave(32);
	}

	public synchronized void handle(ConfigWriter writer) throws IOException {
		writer.beginSection("Filters");
		writer.write("defaultList", defaultList.getId());

		ArrayList lists = new ArrayList(items.size());
		for (Iterator i = items.values().iterator(); i.hasNext(); ) {
			Object item = i.next();
			if (item instanceof FilterList) lists.add(item);
		}
		// Sorted with IdComparator so the output does not follow the HashMap's unspecified order.
		Collections.sort(lists, new IdComparator(this));
		for (int i = 0; i < lists.size(); i++) {
			((FilterList) lists.get(i)).handle(writer);
		}
	}
}
