/*
 * Builds Swing menu entries for a charset registry: one top-level item per encoding, radio buttons
 * in a shared group when isRadio is set, followed by one submenu per non-empty category. The
 * assertions reject building both a menu and a popup menu from one instance. A click parses the
 * item's action command as an encoding id, passes that encoding to every listener, newest first,
 * and in radio mode marks it selected.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * An EncodingMenuBuilder lays out encodings grouped by category into (JPopup)Menus
 */
public class EncodingMenuBuilder implements ActionListener {

    protected final CharsetRegistry source;
    private final ButtonGroup group;
    private final ArrayList listeners = new ArrayList(2);
    private Article selected = null;

    private final ArrayList items = new ArrayList(8);
    private final ArrayList menus = new ArrayList(8);
    private JMenu menu = null;
    private JPopupMenu popupMenu = null;

    protected EncodingMenuBuilder(CharsetRegistry source, boolean isRadio) {
	this.source = source;
	this.group = isRadio ? new ButtonGroup() : null;
	populate(source.getEncodings());
    }

    /** @param set the new selection */
    public void setSelected(Article set) {
	if (set == selected)
	    return;	

	selected = set;
	String s = set.getKey();
	ArrayList items = this.items;
	for (int i = items.size() - 1; i >= 0; --i) {
	    JRadioButtonMenuItem item = (JRadioButtonMenuItem)
		items.get(i);
	    // The action command is compared with == against the key, so a match needs the same String
	    // object that createItem stored.
	    if (item.getActionCommand() == s) {
		item.setSelected(true);
		break;
	    }
	}
    }

    public JMenu getMenu() {
	assert popupMenu == null;
	if (menu == null) {
	    menu = new JMenu();
	    addItemsTo(new MenuBuilder(menu));
	}
	return menu;
    }

    public JPopupMenu getPopupMenu() {
	assert menu == null;
	if (popupMenu == null) {
	    popupMenu = new JPopupMenu();
	    addItemsTo(new MenuBuilder(popupMenu));
	}
	return popupMenu;
    }

    public void addListener(ArticleHandler l) { listeners.add(l); }

    protected void populate(List encodings) {
	ArrayList items = this.items;
	items.clear();
	for (Iterator i = encodings.iterator(); i.hasNext(); ) {
	    Article encoding = (Article) i.next();
	    items.add(createItem(encoding, group));
	}

	ArrayList menus = this.menus;

	ArrayList u = new ArrayList(16);
	ArrayList v = new ArrayList(8);
	Comparator comparator = source.getComparator();
	for (Iterator i = source.getCategories().iterator();
	     i.hasNext(); ) {
	    NamedIntArray category = (NamedIntArray) i.next();
	    u.clear();
	    u.addAll(source.encodingsForCategory(category));
	    if (u.size() == 0)
		continue;

	    JMenu menu = new JMenu(category.getName());
	    menus.add(menu);
	    // Each pass takes the sub-category of the first remaining encoding, moves all its
	    // encodings from u to v scanning backward so removals keep indices valid, sorts them and
	    // adds them after a separator; sub-categories 1, 2, 1 give the first and third together,
	    // then the second.
	    do {
		int subCategory = ((Article) u.get(0)).getCategory();
		v.clear();
		for (int m = u.size(); --m >= 0; ) {
		    Article encoding = (Article) u.get(m);
		    if (encoding.getCategory() == subCategory) {
			v.add(encoding);
			u.remove(m);
		    }
		}
		Collections.sort(v, comparator);

		if (menu.getItemCount() > 0) {
		    menu.addSeparator();
		}
		assert v.size() > 0;
		for (Iterator j = v.iterator(); j.hasNext(); ) {
		    // Submenu items get no button group, so they stay plain items even in radio mode.
		    menu.add(createItem((Article) j.next(), null));
		}
	    } while (u.size() > 0);
	}
    }

    protected void addItemsTo(MenuBuilder b) {
	ArrayList items = this.items;
	for (int n = items.size(), m = 0; m < n; ++m) {
	    b.add((JMenuItem) items.get(m));
	}
	// The separator appears only when there are top-level items, keeping the submenus apart from
	// them.
	if (b.getItemCount() > 0)
	    b.addSeparator();

	int m = 0;
	ArrayList menus = this.menus;
	for (int n = menus.size(); m < n; ++m) {
	    b.add((JMenuItem) (JMenu) menus.get(m));
	}
    }

    private JMenuItem createItem(Article e,
				       ButtonGroup g) {
	JMenuItem item;
	if (g != null) {
	    item = new JRadioButtonMenuItem(e.getName());
	    g.add(item);
	}
	else {
	    item = new JMenuItem(e.getName());
	}
	item.setActionCommand(e.getKey());
	item.addActionListener(this);
	return item;
    }

    /** @param e the Encoding. @param index the target position */
    void insertItem(Article e, int index) {
	JMenuItem jmi = createItem(e, group);
	items.add(index, jmi);
	if (menu != null) {
	    // Top-level items come first in the built menu, so an index into items is also the menu
	    // position.
	    menu.add(jmi, index);
	}
	else if (popupMenu != null) {
	    popupMenu.add(jmi, index);
	}
    }
    
    public void actionPerformed(final ActionEvent event) {
	// Keys must be decimal integers, since the action command holds the key and is parsed here as
	// the encoding id.
	int id = Integer.parseInt(event.getActionCommand());
	Article e = source.getEncoding(id);
	assert e != null;
	ArrayList listeners = this.listeners;
	for (int i = listeners.size() - 1; i >= 0; --i) {
	    ArticleHandler l = (ArticleHandler)
		listeners.get(i);
	    l.onEvent(e);
	}
	if (group != null)
	    setSelected(e);
    }
}
