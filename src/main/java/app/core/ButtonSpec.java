/*
 * Holds a button's cleaned-up label and optional mnemonic, built either from bundle keys base.name
 * and base.mnemonic or from text given directly. It also records the NamedItemList owners it is
 * bound to, with one index per owner. The label goes through TextBuffer normalization before it is
 * stored.
 */
package app.core;

import java.util.ArrayList;

import javax.swing.AbstractButton;

public class ButtonSpec {

    private final String baseKey;
    private final String label;
    private final char mnemonic;
    private final AbstractButton button;
    private char separator = '.';
    /**
     * bindingList and indexes are parallel lists: entry i of indexes belongs to owner i, and
     * addBinding and removeBinding keep them the same length.
     */
    private final ArrayList bindingList = new ArrayList(4);
    private final IntList indexes = new IntList(4);

    public ButtonSpec(LocaleProperties bundle, String base) {
	this(base, bundle.lookup(base + ".name"), bundle.lookup(base + ".mnemonic"), null);
    }

    public ButtonSpec(LocaleProperties bundle, String base, AbstractButton button) {
	this(base, bundle.lookup(base + ".name"), bundle.lookup(base + ".mnemonic"), button);
    }

    /**
     * The coordinate becomes the label, with no base key and no button, so the mnemonic falls back
     * to '.'.
     */
    public ButtonSpec(String coordinate) {
	this(null, coordinate, null, null);
    }

    public ButtonSpec(String base, String label, String mnemonic, AbstractButton button) {
	this.baseKey = base;
	this.button = button;

	TextBuffer buf = new TextBuffer(label);
	buf.normalize();
	buf.retainChars("AZ09");
	buf.finish();
	this.label = buf.toString();

	// The mnemonic is kept only if it is a single character that, uppercased, is A–Z or 0–9 and
	// appears in the cleaned label. For example, "e" becomes 'E' if the label contains 'E'. Null,
	// "ee" or "-" give '.', which means no mnemonic.
	if (mnemonic != null && mnemonic.length() == 1) {
	    char c = Character.toUpperCase(mnemonic.charAt(0));
	    if (isValidMnemonic(c) && this.label.lastIndexOf(c) >= 0) {
		this.mnemonic = c;
	    }
	    else {
		this.mnemonic = '.';
	    }
	}
	else {
	    this.mnemonic = '.';
	}
    }

    public String getBaseKey() {
	return baseKey;
    }

    public AbstractButton getButton() {
	return button;
    }

    public String getLabel() {
	return label;
    }

    public char getSeparator() {
	return separator;
    }

    public void setSeparator(char separator) {
	this.separator = separator;
    }

    public char getMnemonic() {
	return mnemonic;
    }

    int getBindingCount() {
	return bindingList.size();
    }

    NamedItemList getBinding(int n) {
	return (NamedItemList)bindingList.get(n);
    }

    void addBinding(NamedItemList owner, int index) {
	// A duplicate owner is ignored, so the index recorded first is kept.
	if (bindingList.indexOf(owner) == -1) {
	    bindingList.add(owner);
	    indexes.add(index);
	    assert(bindingList.size() == indexes.getSize()) : bindingList.size() + " " + indexes.getSize();
	}
    }

    /**
     * Removing an owner that is not bound does nothing.
     */
    void removeBinding(NamedItemList owner) {
	int i = bindingList.indexOf(owner);
	if (i != -1) {
	    bindingList.remove(i);
	    indexes.removeAt(i);
	}
    }

    private static boolean isValidMnemonic(char c) {
	return (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }
}
