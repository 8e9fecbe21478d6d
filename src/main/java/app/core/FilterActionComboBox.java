package app.core;

import javax.swing.JComboBox;

/**
 * Chooses what happens to the articles a filter matches: accept, reject and,
 * for a filter of its own, discard.
 */
public class FilterActionComboBox extends JComboBox implements Icons {

	private final int[] actions;

	public FilterActionComboBox(AppContext context, boolean withDiscard) {
		LocaleProperties bundle = context.getBundles().getBundle("/bundles/zenrero");
		actions = withDiscard ? new int[] { 1, 2, 3 } : new int[] { 1, 2 };
		addItem(new TextOrIcon(acceptedIcon, bundle.lookup("main.button.accepted.name")));
		addItem(new TextOrIcon(rejectedIcon, bundle.lookup("main.button.rejected.name")));
		if (withDiscard)
			addItem(new TextOrIcon(discardIcon, bundle.lookup("main.action.discard.name")));
		setRenderer(new LabeledIconCellRenderer());
	}

	/** Selects the given action, the first one if it is not offered. */
	public void selectAction(int action) {
		int index = 0;
		for (int i = actions.length - 1; i >= 0; i--) {
			if (actions[i] == action)
				index = i;
		}
		setSelectedIndex(index);
	}

	public int getSelectedAction() {
		return actions[getSelectedIndex()];
	}
}
