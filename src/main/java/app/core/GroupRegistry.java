package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The newsgroups known to the program, stored in newsgroups.ini; each has a
 * unique id that other records refer to.
 */
public class GroupRegistry implements ItemConsumer {

	protected final AppContext app;

	private final HashMap groupsByName = new HashMap(64);
	private final HashMap groupsById = new HashMap(64);
	private int maxGroupId = 0;

	public GroupRegistry(AppContext app) {
		this.app = app;
	}

	/** Loads the newsgroups from the configuration. */
	public synchronized void init() {
		// Config 8 is the same one that save asks to be written back.
		IniConfig config = app.getIconCache().loadConfig(8);
		// maxId is read before any group is added, so add can only raise it.
		maxGroupId = config.getSection("Newsgroups").getInt("maxId", 0);
		ArrayList sections = config.getSectionList("Newsgroup");
		if (sections != null) {
			for (Iterator i = sections.iterator(); i.hasNext(); ) {
				Newsgroup group = Newsgroup.fromConfig(app, (SettingsStore) i.next());
				// A null result is skipped, and for a repeated name only the first section is
				// kept.
				if (group != null && !groupsByName.containsKey(group.getName())) {
					add(group);
				}
			}
		}
	}

	private void add(Newsgroup group) {
		groupsByName.put(group.getName(), group);
		groupsById.put(new Integer(group.getId()), group);
		// Keeps maxGroupId at or above every registered id, so nextGroupId never repeats one. For
		// example, maxId 5 with a group of id 9 makes the next id 10.
		if (maxGroupId < group.getId()) maxGroupId = group.getId();
	}

	/** Returns the encodings the newsgroups use. */
	public synchronized Collection getEncodings() {
		ArrayList result = new ArrayList(8);
		// Encoding 0 always comes first; every other encoding is listed once, in the order it is
		// met.
		result.add(app.getCharsetRegistry().getEncoding(0));
		for (Iterator i = groupsByName.values().iterator(); i.hasNext(); ) {
			Article encoding = ((Newsgroup) i.next()).getGroupView();
			if (encoding != null && !result.contains(encoding)) result.add(encoding);
		}
		return result;
	}

	/** Returns the newsgroup of the given name, or null. */
	public synchronized Newsgroup findGroup(String name) {
		return (Newsgroup) groupsByName.get(name);
	}

	/** Returns the newsgroup of the given id, or null. */
	public synchronized Newsgroup findGroup(int id) {
		return (Newsgroup) groupsById.get(new Integer(id));
	}

	/** Creates and registers a newsgroup of the given name. */
	public synchronized Newsgroup createGroup(String name) {
		// A known name returns the existing group without creating a second one.
		Newsgroup group = findGroup(name);
		if (group == null) {
			SettingsStore store = new SettingsStore();
			store.setValue("name", name);
			group = Newsgroup.fromConfig(app, store);
			add(group);
		}
		return group;
	}

	/** Returns a new unique newsgroup id. */
	public synchronized int nextGroupId() {
		return ++maxGroupId;
	}

	/** Forgets the newsgroups that no server uses any more. */
	public synchronized void trimIdle() {
		// Removing through the iterator and then from groupsById keeps both maps holding the same
		// groups.
		for (Iterator i = groupsByName.values().iterator(); i.hasNext(); ) {
			Newsgroup group = (Newsgroup) i.next();
			if (group.getRefCount() == 0) {
				i.remove();
				groupsById.remove(new Integer(group.getId()));
			}
		}
		// A save is requested even when no group was removed.
		save();
	}

	/** Saves the newsgroups soon. */
	public void save() {
		app.getIconCache().requestSave(8);
	}

	public synchronized void handle(ConfigWriter out) throws IOException {
		out.beginSection("Newsgroups");
		// maxId is written before the groups so that init can restore it.
		out.write("maxId", maxGroupId);
		for (Iterator i = groupsByName.values().iterator(); i.hasNext(); ) {
			((Newsgroup) i.next()).handle(out);
		}
	}
}
