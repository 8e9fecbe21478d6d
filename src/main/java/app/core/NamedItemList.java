package app.core;

import java.util.ArrayList;

/** A list of named button specs bound to this list. */
public class NamedItemList {
    /** Components. */
    protected final ArrayList items = new ArrayList(32);

    /** Removes all items and unbinds them from this list. */
    public void detachAll() {
        for (int i = this.items.size() - 1; i >= 0; i--) {
            ButtonSpec b = (ButtonSpec) this.items.remove(i);
            b.removeBinding(this);
        }
        assert this.items.size() == 0 : this.items.size();
    }

    /** Appends an item and binds it to this list. */
    public void add(final ButtonSpec b) { insertAt(this.items.size(), b); }

    /** Inserts an item at the head of the list. */
    public void addFirst(ButtonSpec b) { insertAt(0, b);; }

    private void insertAt(int index, ButtonSpec b) {
        assert b != null;
        if (this.items.indexOf(b) == -1) {
            this.items.add(index, b);
            b.addBinding(this, index);
        }
    }

    /** Returns the item with the specified name, or null. */
    public ButtonSpec findByName(String s) {
        ArrayList arrayList = this.items;
        ButtonSpec item;
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            item = (ButtonSpec) arrayList.get(i);
            if (TextUtils.equalsNullSafe(s, item.getBaseKey())) {
                return item;
            }
        }
        return null;
    }

    final boolean noneHasChar(char c) {
        if (c == '.') return true;
        ArrayList arrayList = this.items;
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            if (((ButtonSpec) arrayList.get(i)).getSeparator() == c)
                return false;
        }
        return true;
    }

    public int size() { return this.items.size(); }

    public ButtonSpec get(int index) { return (ButtonSpec) this.items.get(index); }
}
