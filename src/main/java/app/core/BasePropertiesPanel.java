package app.core;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Base of the panel that shows the header lines of an item's article, read
 * from the news server by a shared worker.
 */
public abstract class BasePropertiesPanel extends JPanel {

	/** The worker that reads the headers; started on first use. */
	private static ConnectionWorker worker = null;

	protected final LocaleProperties messages;
	protected final BundleLoader formatter;
	protected final JTextPane textPane;

	public BasePropertiesPanel(AppContext ctx, ArticleStatus item) {
		super(new BorderLayout());
		formatter = ctx.getBundles();
		messages = formatter.getBundle("/bundles/zenrero");

		textPane = new JTextPane();
		textPane.setEditable(false);
		// appendField looks these style names up. Renaming "label" or "value" leaves the text
		// unstyled.
		Style label = textPane.addStyle("label", null);
		StyleConstants.setBold(label, true);
		textPane.addStyle("value", null);

		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setPreferredSize(new Dimension(480, 320));
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		add(scrollPane, BorderLayout.CENTER);

		// The class lock lets only one worker be created and started. It keeps the context of the
		// first panel for all later ones.
		synchronized (BasePropertiesPanel.class) {
			if (worker == null) {
				worker = new ConnectionWorker(ctx);
				ctx.startThread(worker, worker.getName()).start();
			}
		}
		// Enqueued only after the text pane and its styles exist, since the callback writes into
		// them.
		worker.enqueue(item, new TextPaneCallback(this, textPane));
	}

	/** Appends a line of the given label and value to the document. */
	public static void appendField(StyledDocument doc, String label, String value) throws BadLocationException {
		// Label, value and line break are each appended at the current end of the document.
		doc.insertString(doc.getLength(), label, doc.getStyle("label"));
		doc.insertString(doc.getLength(), value, doc.getStyle("value"));
		doc.insertString(doc.getLength(), "\n", doc.getStyle("value"));
	}
}
