/*
 * Base panel that gets the zenrero message bundle from the context's bundle loader. It puts a
 * MatchTypePanel, built from the same context and level, in the center inside a 10-pixel empty
 * border. Subclasses read and validate that panel through contentPanel.
 */
package app.core;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The basis class for search config dialogues.
 */
public class ZenreroPanel extends JPanel implements Icons {

    protected final AppContext context;
    protected final BundleLoader resources;
    protected final LocaleProperties messages;
    protected final MatchTypePanel contentPanel;
    protected int level;
    protected boolean initialized;

    public ZenreroPanel(AppContext context, int level) {
        super(new BorderLayout(0, 0));

        this.context = context;
        this.level = level;
        this.initialized = initialized;

        this.resources = context.getBundles();
        // Set during construction, so subclass methods can look up strings through messages.
        this.messages = this.resources.getBundle("/bundles/zenrero");

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Created once per panel, and the field is final, so subclasses always work with this
        // instance.
        this.contentPanel = new MatchTypePanel(context, level);

        add(this.contentPanel, BorderLayout.CENTER);
    }
}
