package app.core;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens the links of the About text in the browser.
 */
class LinkListener implements HyperlinkListener {
	final AboutPanel2 owner;

	LinkListener(AboutPanel2 owner) {
		this.owner = owner;
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
			owner.context.registerListener(e.getURL().toString(), null);
		}
	}
}
