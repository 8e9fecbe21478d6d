package app.core;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel for updating groups.
 */
public class GroupUpdatePanel extends BasePanel
                                implements Icons, ValueSink,
                                           UiConstants {

    /** The icon for indicating that a group update is waiting. */
    private final static ImageIcon waitingIcon2 =
        new ImageIcon(UiUtil.loadCachedImage("/resources/waiting.gif"));


    /** The parent application context. */
    protected final AppContext app;

    /** The local resources. */
    protected final LocaleProperties bundle;

    /** The group to update. */
    protected final NewsServer group;

    /** The view that shows the cards for the current stage. */
    protected final JPanel cards;

    /** The panel that shows the search results. */
    protected final SearchResultsPanel browser;

    /** The button for starting the update. */
    protected final JButton updateButton;

    /** The label for showing the new group count of the current query. */
    protected final JLabel statusLabel;


    /**
     * Creates a new group update panel.
     *
     * @param  app       the parent application context
     * @param  group      the group for updating
     * @param  parent    the parent panel
     */
    public GroupUpdatePanel(AppContext app,
                               NewsServer  group,
                               GroupSearchBrowsePanel parent) {
        super(app.getBundles(),
              new BorderLayout(0, 15));
        this.app    = app;
        this.group  = group;
        this.bundle = this.owner.getBundle("/bundles/zenrero");

        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        this.browser = new SearchResultsPanel(app, group, parent);
        add(this.browser, BorderLayout.CENTER);

        // The browser's preferred width is read once and used as the wrap width of every status
        // card, so the text wraps to the width of the results.
        final int width = this.browser.getPreferredSize().width;

        // create the layout for the status cards and the update button
        final JPanel subPanel = new JPanel(new FormLayout("columns=1, padding=0:0:0:0, align=top:left"));
        subPanel.setOpaque(false);
        add(subPanel, BorderLayout.NORTH);

        // create the cards for the different stages
        final CardLayout layout = new CardLayout();
        this.cards = new JPanel(layout);
        this.cards.setOpaque(false);
        subPanel.add(this.cards);

        // card 1 shows the age of the last update in days
        final long updateDate = group.getLastUpdate();
        // This is the age in whole days, truncated, and clamped to 0 for a last update in the
        // future. For example, 36 hours is 129,600,000 ms; divided by 86,400,000 that gives 1.
        final int  calcAge    = (int)Math.max(0L, (System.currentTimeMillis() - updateDate)
	                                         / (24L * 3600L * 1000L));
        final Object[] args1 = {
                new Integer(calcAge) };
        WrappingLabel status = new WrappingLabel(this.owner.format(this.bundle, "dialog.group_update.label.status", args1));
        status.setWrapWidth(width);
        // The card names c0 to c3 are the ones showCard uses: idle, searching, done and error.
        this.cards.add(status, "c0");

        // card 2 is displayed while searching
        JPanel center = new JPanel(new FormLayout("columns=2, padding=0:0:0:0, align=top:left"));
        center.setOpaque(false);
        this.cards.add(center, "c1");
        center.add(new JLabel(GroupUpdatePanel.waitingIcon2),
                   "padding=0:5:0:0");
        status = new WrappingLabel(this.bundle.lookup("dialog.group_update.label.updating"), width);
        center.add(status);

        // card 3 is displayed after completing the update normally
        center = new JPanel(new FormLayout("columns=2, padding=0:0:0:0, align=top:left"));
        center.setOpaque(false);
        this.cards.add(center, "c2");
        center.add(new ImagePanel(UiUtil.loadCachedImage("/resources/check_green.png")),
                   "padding=0:5:0:0");
        status = new WrappingLabel(this.bundle.lookup("dialog.group_update.label.update_ok"), width);
        center.add(status);

        // card 4 is displayed after an update error
        center = new JPanel(new FormLayout("columns=2, padding=0:0:0:0, align=top:left"));
        center.setOpaque(false);
        this.cards.add(center, "c3");
        center.add(new ImagePanel(UiUtil.loadCachedImage("/resources/download_error.png")),
                   "padding=0:5:0:0");
        status = new WrappingLabel(this.bundle.lookup("dialog.group_update.label.update_error"), width);
        center.add(status);
        // The panel starts on the idle card, which shows the age.
        layout.show(this.cards, "c0");

        // create the update button and add a click actionListener
        JPanel flow = new JPanel();
        flow.setLayout(new BoxLayout(flow, BoxLayout.X_AXIS));
        flow.setOpaque(false);
        subPanel.add(flow, "padding=10:0:0:0");
        this.updateButton = new JButton(this.bundle.lookup("dialog.group_update.button.update.name"));
        this.updateButton.addActionListener(new StartUpdateListener(this));
        flow.add(this.updateButton);

        // add a 10 pixel gap and the status label
        this.statusLabel = new JLabel();
        flow.add(Box.createRigidArea(new Dimension(10, 0)));
        flow.add(this.statusLabel);
    }


    /**
     * Obtains the search results browser.
     */
    public SearchResultsPanel getBrowser() {
        return this.browser;
    }


    /**
     * Starts update. This is an event handling implementation method.
     */
    protected void startUpdate() {
        // Old results are cleared before the search. The button stays disabled until onResult or
        // onError enables it again, which keeps a second job from starting.
        this.browser.clearResults();
        showCard("c1");
        this.updateButton.setEnabled(false);
        final ConnectionContext job = new ConnectionContext(this.app,
                                                                       this.group,
                                                                       this, true);
        // The job runs on its own thread. onResult and onError assert the dispatch thread, so
        // results must be handed back there.
        new Thread(job).start();
    }


    /**
     * Shows the card with the specified name. This is a convenience
     * method for any implementation requiring a card switch.
     *
     * @param  card   the name of the card to show
     */
    protected void showCard(String card) {
        ((CardLayout)this.cards.getLayout()).show(this.cards, card);
    }


    /**
     * Obtains the title for displaying this item.
     * This is called by the parent panel.
     *
     * @return  title for this panel
     */
    public String getTitle() {
        return this.bundle.lookup("dialog.group_update.label.title");
    }


    /**
     * Checks whether this item is currently active.
     * This is called by the parent panel.
     *
     * @return  <code>true</code> if the item is active,
     *          <code>false</code> if there is nothing to do
     */
    public boolean isActive() {
        // Always true, so the parent always treats this item as active.
        return true;
    }


    /**
     * Sets a value for the sink to consume. This implementation ignores
     * the value.
     *
     * @param  value  the value to set into the sink
     */
    public void setValue(int value) {
        // no progress display
    }


    /**
     * Notifies this instance of result that have been processed. This is
     * an event handling implementation method.
     *
     * @param  result    the result object, which must be an
     *                   <code>ArrayList</code>
     */
    public void onResult(Object result) {
        assert EventQueue.isDispatchThread() :
               Thread.currentThread();

        // we have valid results
        showCard("c2");

        // set the status label (number of new groups)
        final ArrayList array = (ArrayList)result;
        // The count is shown even when it is zero. The browser list is replaced only for non-empty
        // results, so an empty result leaves the list cleared by startUpdate.
        Object[] msgArgs = new Object[] { new Integer(array.size()) };
        this.statusLabel.setText(this.owner.format(this.bundle, "dialog.group_update.label.new_groups", msgArgs));

        // set the result list if results were found
        if (array.size() > 0)
            browser.setResults(array);
        this.updateButton.setEnabled(true);
    }


    /**
     * Notifies this instance of a failed update.
     */
    public void onError(Throwable t) {
        assert EventQueue.isDispatchThread() :
               Thread.currentThread();

        // show the error card
        showCard("c3");
        // The status label is left unchanged, so it keeps the text of the last successful update.
        this.updateButton.setEnabled(true);
    }

} // class GroupUpdatePanel
