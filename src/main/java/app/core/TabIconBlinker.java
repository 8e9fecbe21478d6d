/*
 * Animates tab icons with a repeating Swing timer, started at construction, that calls
 * actionPerformed every aMillis milliseconds. Each tick replaces every IconRing icon in the tab
 * model with that ring's next icon and leaves other icons alone.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.Timer;

import org.netbeans.swing.tabcontrol.TabDataModel;

public class TabIconBlinker implements ActionListener {
	private final TabDataModel tabModel;
	private final Timer timer;

	public TabIconBlinker(TabDataModel model, int aMillis) {
		tabModel = model;

		timer = new Timer(aMillis, this);
		timer.start();
	}

	/**
	 * A first pass counts the ring icons so the batch arrays can be sized. One ring is updated
	 * through the single-tab setIcon, while several are updated in one batch call.
	 */
	public void actionPerformed(ActionEvent e) {
		int size = tabModel.size();

		int count = 0;

		for (int i=0; i<size; i=i+1) {
			if (tabModel.getTab(i).getIcon() instanceof IconRing) count = count + 1;
		}

		if (count == 1) {
			for (int i=0; i<size; i=i+1) {
				Icon icon = tabModel.getTab(i).getIcon();

				if (icon instanceof IconRing) {
					tabModel.setIcon(i, ((IconRing) icon).getNext());
					break;
				}
			}
		} else if (count > 1) {
			int[] indices = new int[count];
			Icon[] icons = new Icon[count];

			int which = 0;

			for (int i=0; i<size; i=i+1) {
				Icon icon = tabModel.getTab(i).getIcon();

				if (icon instanceof IconRing) {
					indices[which] = i;
					icons[which] = ((IconRing) icon).getNext();
					++which;
				}
			}

			assert(which == count) : which + " " + count;

			tabModel.setIcon(indices, icons);
		}
	}
}
