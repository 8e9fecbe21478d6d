/*
 * A Swing tab where the user picks a server, group and options, then downloads article headers
 * into two switchable tables of accepted and rejected articles. startLoad validates the selection
 * and either hands off to downloadArticles, which starts the TaskRunner with this panel as its
 * callback, or parks the tab as waiting while the tabbed pane reports the same feed and category
 * in use elsewhere; resumeDownload later starts it. Progress arrives through setProgress and
 * incrementDropped, and a load ends in onResult or onError, both calling finishDownload to restore
 * the idle status card and icon. Icon changes reach the tab as "pi0" property change events.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;

public class ArticleTabPanel extends JPanel
 implements ResultCallback, Icons, TabContent, UiConstants {

 protected final AppContext context;
 protected final BundleLoader resources;
 protected final LocaleProperties bundle;

 protected final TaskRunner controller;
 private final PropertyChangeSupport changeSupport;

 final SourceSelectionPanel headerOptions;

 private final AcceptedArticlesTable acceptedPanel;
 private final RejectedArticlesTable rejectedPanel;

 private final JPanel cardHolder, statusCards;
 private final JToggleButton acceptedToggle, rejectedToggle;
 private final JLabel downloadedLabel, headerLabel;
 private final JProgressBar progressBar;
 private Icon icon = null;
 /**
  * True while this tab's load is held back behind another tab using the same feed and category;
  * only startLoad sets it and only resumeDownload clears it.
  */
 private boolean waiting = false;

 /** Number of headers dropped during the current download */
 private volatile int droppedCount = 0;

 public ArticleTabPanel(AppContext ctx,
  MnemonicAssigner vCtx, TooltipMouseListener state) {
  super(new BorderLayout(0, 0));
  context = ctx;
  resources = ctx.getBundles();
  bundle = resources.getBundle("/bundles/zenrero");
  // The runner is given this panel, so it can report back through the ResultCallback methods
  // below.
  controller = new TaskRunner(ctx, this);
  changeSupport = new PropertyChangeSupport(this);

  setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));
  setIcon(messageIcon);

  final JPanel optionsPanel =
   new JPanel(new FormLayout(
   "columns=1, padding=0:0:0:0, fill=x, expand=x"));

  add(optionsPanel, BorderLayout.NORTH);
  headerOptions = new SourceSelectionPanel(ctx, state, vCtx, this);
  optionsPanel.add(headerOptions);
  optionsPanel.add(new JSeparator());

  cardHolder = new JPanel(new BorderLayout(0, 0));
  add(cardHolder, BorderLayout.CENTER);
  cardHolder.add(new JSeparator(), BorderLayout.SOUTH);
  final CardLayout cardLayout = new CardLayout();
  final JPanel centCenter = new JPanel(cardLayout);
  cardHolder.add(centCenter, BorderLayout.CENTER);

  acceptedPanel = new AcceptedArticlesTable(ctx, vCtx, state);
  // The card names "0" and "1" are also the action commands of the two toggles created below.
  centCenter.add(acceptedPanel, "0");
  rejectedPanel = new RejectedArticlesTable(ctx, vCtx, state);
  centCenter.add(rejectedPanel, "1");

  // bottom panel
  final JPanel bottomPanel = new JPanel(new BorderLayout(4, 0));
  bottomPanel.setBorder(BorderFactory.createEmptyBorder(2, 1, 1, 1));
  add(bottomPanel, BorderLayout.SOUTH);

  // left toggle panel
  final JPanel left = new JPanel(new GridLayout(1, 2, 4, 0));
  bottomPanel.add(left, BorderLayout.WEST);
  acceptedToggle = new JToggleButton(bundle.lookup("main.button.accepted.name"),
   acceptedIcon);
  acceptedToggle.setActionCommand("0");
  acceptedToggle.setToolTipText(bundle.lookup("main.button.accepted.short_desc"));
  acceptedToggle.addMouseListener(state);
  left.add(acceptedToggle);

  rejectedToggle = new JToggleButton(bundle.lookup("main.button.rejected.name"),
   rejectedIcon);
  rejectedToggle.setActionCommand("1");
  rejectedToggle.setToolTipText(bundle.lookup("main.button.rejected.short_desc"));
  rejectedToggle.addMouseListener(state);
  left.add(rejectedToggle);

  final ButtonGroup bg = new ButtonGroup();
  bg.add(acceptedToggle);
  bg.add(rejectedToggle);
  // Once one toggle is selected the ButtonGroup keeps exactly one of them selected, which
  // getActiveList depends on.
  acceptedToggle.setSelected(true);

  final CardSwitchListener csl =
   new CardSwitchListener(this, centCenter, cardLayout);

  acceptedToggle.addItemListener(csl);
  rejectedToggle.addItemListener(csl);

  // status panel
  final CardLayout layout2 = new CardLayout();
  // Card "0" holds the summary label of the last load; card "1" holds the header label and
  // progress bar shown while a load runs.
  statusCards = new JPanel(layout2);
  statusCards.setBorder(BorderFactory.createCompoundBorder(
   etchedBorderAlt, BorderFactory.createEmptyBorder(0, 5, 0, 5)));

  bottomPanel.add(statusCards, BorderLayout.CENTER);
  downloadedLabel = new JLabel();
  statusCards.add(downloadedLabel, "0");
  final JPanel statusPanel = new JPanel(new BorderLayout(5, 0));
  statusCards.add(statusPanel, "1");
  headerLabel = new JLabel();
  statusPanel.add(headerLabel, BorderLayout.CENTER);

  final JPanel rightStatus = new JPanel(new FormLayout(
   "columns=1, padding=0:0:0:0, align=center, expand=y"));
  statusPanel.add(rightStatus, BorderLayout.EAST);

  progressBar = new WideProgressBar();
  progressBar.setMinimum(0);
  // Only an initial range; setProgress replaces the maximum on each update.
  progressBar.setMaximum(100);
  rightStatus.add(progressBar);
 }

 public NewsServer getSelectedFeed() {
  assert (EventQueue.isDispatchThread()) : Thread.currentThread();
  return (getHeaderOptions().getSelectedItem());
 }

 public Newsgroup getSelectedCategory() {
  assert (EventQueue.isDispatchThread()) : Thread.currentThread();
  return (getHeaderOptions().getSelectedEngine());
 }
 public TaskProgress getSelectedOptions() {
  assert (EventQueue.isDispatchThread()) : Thread.currentThread();
  return (getHeaderOptions().getSelectedProvider());
 }
 public SourceSelectionPanel getHeaderOptions() {
  return (headerOptions);
 }
 public AcceptedArticlesTable getAcceptedPanel() {
  return (acceptedPanel);
 }
 public RejectedArticlesTable getRejectedPanel() {
  return (rejectedPanel);
 }
 private HeaderOptionsPanel dialog() {
  return (getHeaderOptions().getHeaderOptions());
 }
 public TaskRunner getController() {
  return (controller);
 }
 public Iterator iterator() {
  return (new NodeIterator(this));
 }
 public boolean isBusy() {
  // Busy covers both a running controller and a tab parked as waiting, so a parked tab cannot
  // start a second load.
  return (waiting || controller.hasRunning());
 }
 public boolean isWaiting() {
  return (waiting);
 }

 void startLoad() {
  // The asserts mark states the caller should already have ruled out; with assertions disabled
  // these guards just return without a message.
  if (isBusy()) {
   assert(false);
   return;
  }

  final NewsServer feed = getSelectedFeed();
  final Newsgroup category = getSelectedCategory();
  final NzbTabbedPane cfg =
    context.getTabbedPane();
  cfg.updateWindowTitle();
  if (category == null) {
   assert(false);
   return;
  }
  final TaskProgress options = getSelectedOptions();
  if (options.isUnset()) {
   assert(false);
   return;
  }

  final DownloadOptions selState =
   headerOptions.getSelectionState();

  // With no items chosen there is nothing to fetch, so the user gets an error dialog and no
  // download starts.
  if (selState.getItems().size() == 0) {
   JOptionPane.showMessageDialog(getRootPane(),
    bundle.lookup("main.header_options.message.no_sel"),
    bundle.lookup("main.header_options.message.load_err"),
		JOptionPane.ERROR_MESSAGE);
   return;
	}

  final File cacheDir = context.getFileFor(feed.getId(), category.getName());
  // The per-feed, per-category cache directory must already exist and be writable; otherwise its
  // path is put into the error text and loading stops.
  if (!cacheDir.exists() || !cacheDir.canWrite()) {
   final Object[] args = new Object[] {cacheDir.getPath()};
   final String msg =
    resources.format(
    bundle, "main.header_options.message.cache_dir_err", args);

   JOptionPane.showMessageDialog(getRootPane(),
    ComponentUtil.wrapMessage(msg, this),
    bundle.lookup("main.header_options.message.load_err"),
		JOptionPane.ERROR_MESSAGE);
   return;
  }

  // Another tab holds the same feed and category: show the waiting status instead of starting, and
  // leave resumption to resumeDownload.
  if (cfg.isDuplicate(this, feed, category)) {
   waiting = true;
   showDownloadStatus();
   return;
  }

  // continue startup process as normal
  downloadArticles(feed, category, options, selState, true);
 }

 private void downloadArticles(NewsServer feed, Newsgroup category,
		TaskProgress options, DownloadOptions selState, boolean fresh) {
  // Reset so that setProgress and onResult count only headers dropped during this load.
  droppedCount = 0; // reset on download start
  final CacheKey multiQueue = dialog().getView();
  assert(multiQueue != null);
  try {
   // Settings are applied before start so the run uses the current selection; the fresh flag is
   // true from startLoad and false when resuming.
   controller.applySettings(selState, fresh);
   controller.start(feed, category, options, multiQueue, selState, this);

   final NzbTabbedPane simpleCache = context.getTabbedPane();
   simpleCache.refreshJob(category);
   showDownloadStatus();
  }
  catch (IOException x) {
   JOptionPane.showMessageDialog(getRootPane(), x.getMessage(),
    bundle.lookup("main.header_options.message.load_err"),
		JOptionPane.ERROR_MESSAGE);
   // On an IOException no run is going, so the panel returns to its idle state right away.
   finishDownload();
  }
 }

 public void resumeDownload() {
  assert(waiting);
  final NzbTabbedPane simpleCache =
    context.getTabbedPane();
  final NewsServer feed = getSelectedFeed();
  final Newsgroup category = getSelectedCategory();

  // Nothing happens while the duplicate persists; the tab stays waiting and can be resumed later.
  if (!simpleCache.isDuplicate(this, feed, category)) {
   waiting = false;
   downloadArticles(feed, category, getSelectedOptions(),
    headerOptions.getSelectionState(), false);
  }
 }

 void onStop() {
  showWaitIcon();
  // The header label switches to the wait icon before all controller tasks are cancelled.
  controller.cancelAll();
 }

 public void showDownloadStatus() {
  showProgressCard();

  final String header;
  if (waiting)
   header = bundle.lookup("main.label.headers.waiting");
  else
   header = bundle.lookup("main.label.headers.downloading");

  headerLabel.setText(header);
  headerLabel.setIcon(headerIcon);

  // Any load forces the accepted table to the front, swaps the tab icon for the loading animation
  // and suspends updates of the header options panel until finishDownload.
  acceptedToggle.setSelected(true);
  setIcon(loadingAnimation);
  headerOptions.onStateChanged();
  dialog().suspendUpdates();
 }

 public void showWaitIcon() {
  headerLabel.setIcon(waitingIcon);
 }

 public void finishDownload() {
  showHeaderCard();
  setIcon(messageIcon);
  headerOptions.onModelChanged();
  dialog().resumeUpdates();

  // After the UI is restored and header option updates resume, the tabbed pane's retryFailed is
  // called last.
  context.getTabbedPane().retryFailed();
 }

 protected void showProgressCard() {
  headerLabel.setText(null);
  headerLabel.setIcon(null);
  progressBar.setValue(0);
  ((CardLayout) statusCards.getLayout()).show(statusCards, "1");
 }

 protected void showHeaderCard() {
  ((CardLayout) statusCards.getLayout()).show(statusCards, "0");
 }

 public void showHeaderOptions() {
  final HeaderOptionsPanel dialog = headerOptions.getHeaderOptions();
  // Removing first keeps the options panel from being added twice when this is called again while
  // it is shown.
  cardHolder.remove(dialog);
  cardHolder.add(dialog, BorderLayout.NORTH);
  cardHolder.revalidate();
  // Focus is deferred to a later event so it runs after the revalidated layout is in place.
  EventQueue.invokeLater(new FocusRunner(this));	
 }
 public void hideHeaderOptions() {
  // Focus moves to this panel first, so it is not left on the options panel that is about to be
  // removed.
  requestFocus();
  final HeaderOptionsPanel dialog = headerOptions.getHeaderOptions();
  cardHolder.remove(dialog);
  cardHolder.validate();
 }

 public void setProgress(int portion, int whole) {
  assert (EventQueue.isDispatchThread()) : Thread.currentThread();

  // The maximum must be set before the value, because JProgressBar clamps the value to the current
  // range: with maximum 100, setting 250 before raising the maximum to 500 would store 100.
  progressBar.setMaximum(whole);
  progressBar.setValue(portion);

  final Object[] args = new Object[] {
   Integer.valueOf(portion), Integer.valueOf(whole)};

  headerLabel.setText(resources.format(
   bundle.lookup("main.label.headers.downloading_details"), args));

  // Once any header has been dropped, the header label keeps the error icon for the rest of the
  // load.
  if (droppedCount > 0)
   headerLabel.setIcon(headerErrorIcon);
 }

 public void incrementDropped() {
  ++droppedCount;
 }

 public void setCategory(Newsgroup category) {
  dialog().onItemChanged(category);
 }

 public void reloadHeaders() {
  dialog().refreshView();
 }
 public void refreshLists() {
  acceptedPanel.saveState();
  rejectedPanel.saveState();
 }

	public void onResult(Object result) {
		// The result is expected to be an Integer count of downloaded headers; any other type
		// fails this cast.
		final Integer num = (Integer) result;
  final Object[] args = new Object[] {num};
		String displayCount =
   resources.format(
    bundle.lookup("main.label.headers.downloaded"), args);

  ImageIcon icon = DownloadListView.downloadIcon2;
  if (droppedCount > 0) {
   // The args array is reused for the dropped-count message, so the summary reads as the
   // downloaded text followed by the dropped text, and the error icon replaces the normal one.
   args[0] = Integer.valueOf(droppedCount);
   displayCount += " " + resources.format(
    bundle.lookup("main.label.headers.dropped"), args);
   icon = downloadErrorIcon;
  }
  
		downloadedLabel.setText(displayCount);
		downloadedLabel.setIcon(icon);
		finishDownload();
	}

	public void onError(Throwable x) {
  final Object[] args = new Object[] {x.getMessage()};
  JOptionPane.showMessageDialog(getRootPane(),
    resources.format(bundle.lookup("main.message.err"), args),
    bundle.lookup("main.message.dl_err"), JOptionPane.ERROR_MESSAGE);

			downloadedLabel.setText(
				bundle.lookup("main.label.headers.download_error"));
			downloadedLabel.setIcon(downloadErrorIcon);

			finishDownload();
	}

 protected void setIcon(Icon i) {
  // Comparison is by identity, so an event fires only when a different Icon object is set, and
  // listeners receive both the old and new icon.
  if (icon != i) {
   final Icon old = icon;
   icon = i;
   fireChange("pi0", old, i);
  }
 }

 private void fireChange(String propName, Object old, Object _new) {
  changeSupport.firePropertyChange(propName, old, _new);
 }

 public JComponent asComponent() {
  return (this);
 }
 public void setPaintRowLines(boolean paintRowLines) {
  acceptedPanel.setPaintRowLines(paintRowLines);
  rejectedPanel.setPaintRowLines(paintRowLines);
 }
 public void reload() {
  acceptedPanel.reload();
  rejectedPanel.reload();
 }
 public PdEventHandler getActiveList() {
  // Returns whichever table's toggle is selected; the null after the failed assert is reached only
  // if neither toggle is selected.
  if (acceptedToggle.isSelected())
   return (acceptedPanel);
  else if (rejectedToggle.isSelected())
   return (rejectedPanel);

  assert(false); // neither is selected
  return (null);
 }

 public String getTabTitle() {
  final Newsgroup group = headerOptions.getSelectedEngine();
  return ((group != null) ? group.getName() :
   bundle.lookup("main.articles.label.tab_title"));
 }
 public Icon getTabIcon() {
  return (icon);
 }

 public void addPropertyChangeListener(PropertyChangeListener l) {
  // changeSupport is null only while the JPanel superclass constructor runs, before the field is
  // assigned; those calls go to the inherited listener list instead.
  if (changeSupport == null) super.addPropertyChangeListener(l); else changeSupport.addPropertyChangeListener(l);
 }
 public void removePropertyChangeListener(PropertyChangeListener l) {
  if (changeSupport == null) super.removePropertyChangeListener(l); else changeSupport.removePropertyChangeListener(l);
 }
 public void confirmClose() throws LoadException {
  final Toggle toggle = new Toggle(this);

  // Declining the confirmation is reported by throwing LoadException, which is how TabContent
  // callers learn the close was refused.
  if (!context.getTabbedPane().confirmWithOption(
   toggle, "main.message.confirm_close_art", JOptionPane.YES_OPTION)) {
   throw new LoadException();
  }
 }
 public void refresh() {
  acceptedPanel.refresh();
  rejectedPanel.refresh();
  // Both tables are refreshed first, then every running task of the controller is cancelled.
  controller.cancelAll();
 }
}
