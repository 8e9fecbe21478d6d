/*
 * Builds a panel that shows a localized explanation naming the given server, with a label for the
 * download size below it. All text comes from the /bundles/zenrero bundle. The size label starts
 * at zero and is kept in a protected field.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class GroupDownloadPanel extends JPanel implements Icons, UiConstants
{
    protected final AppContext app;
    protected final BundleLoader bundles;
    protected final LocaleProperties resourceBundle;
    protected final NewsServer group;
    protected final JLabel sizeLabel;

    public GroupDownloadPanel(AppContext app, NewsServer group)
    {
        super(new BorderLayout(0, 10));
        this.app = app;
        this.group = group;
        bundles = app.getBundles();
        resourceBundle = bundles.getBundle("/bundles/zenrero");
        JPanel pnl = new JPanel();
        pnl.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        add(pnl, BorderLayout.NORTH);
        // The server's string form fills the message's first argument.
        Object[] dt = {group.toString()};
        WrappingLabel help = new WrappingLabel(bundles.format(resourceBundle, "dialog.group_dl.label.info", dt));
        help.setWrapWidth(400);
        pnl.add(help);
        pnl = new JPanel();
        pnl.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        add(pnl, BorderLayout.CENTER);
        pnl.add(new JLabel(resourceBundle.lookup("dialog.group_dl.label.dl")));
        // CardLayout sizes this panel to its largest card and shows the first card added. Card 2's
        // wide formatted value therefore reserves room, while the right-aligned sizeLabel is what
        // is actually seen.
        JPanel sizePanel = new JPanel();
        sizePanel.setLayout(new CardLayout());
        pnl.add(sizePanel);
        sizeLabel = new JLabel(bundles.formatSize(0L));
        sizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        sizePanel.add(sizeLabel, "1");
        sizePanel.add(new JLabel(bundles.formatSize(9999999L)), "2");
    }
}
