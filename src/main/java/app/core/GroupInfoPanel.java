package app.core;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * A panel for displaying statistics for the download from a group.
 *
 */
public class GroupInfoPanel extends JPanel
                              implements Icons {

    /** The application context. */
    private final AppContext app;

    /** The AppBundle. */
    private final BundleLoader group;

    /** The resources for the Bin/Bot package. */
    private final LocaleProperties bundle;

    /** The formatter for converting timestamps. */
    private final DateFormat dateFormat;

    /** The downloader. */
    private final StorageManager formatter;

    /** The panel below the thumbnail with the details. */
    private final JPanel detailsPanel;

    /** The labels for displaying the rating and its content. */
    private final JLabel ratingLabel, ratingValue,
                         firstPostLabel, firstPostValue,
                         downloadsLabel, downloadsValue;

    /** The view for displaying the avatar. */
    private final BitmapView avatarView;

    /** The view for displaying the banner. */
    private final ImagePanel bannerView;

    /** The current group, or <code>null</code>. */
    private Rating currentGroup;

    /** The buffer for reading the group into. */
    private final IntervalSettings groupInfo;

    /** The buffer for retrieving the group label. */
    private final TextBuffer buffer;

    /** A buffer for timestamps. */
    private final Date date;

    /** A buffer for constructing error messages. */
    private final Object[] args;

    /** A buffer for reading the banner image data. */
    private final ByteArray imageBuffer;


    /**
     * Creates a new group statistics panel.
     *
     * @param app the application context
     */
    public GroupInfoPanel(AppContext app) {
        super(new FormLayout("columns=2, padding=0:2:0:2, align=center:left"));

        // These buffers are created once and reused by every setGroup call, so each call
        // overwrites what the previous one read.
        this.currentGroup = null;
        this.groupInfo    = new IntervalSettings();
        this.buffer       = new TextBuffer(64);
        this.date         = new Date(0L);
        this.args         = new Object[1];
        this.imageBuffer  = new ByteArray();

        this.app          = app;
        this.group        = app.getBundles();
        this.bundle        = this.group.getBundle("/bundles/zenrero");
        this.dateFormat   = this.group.getDateFormat(DateFormat.MEDIUM);
        this.formatter    = app.getStorageManager();

        setOpaque(false);


        // create the details panel
        this.detailsPanel = new JPanel(new FormLayout("columns=2, padding=2:2:2:2, align=top:left"));
        this.detailsPanel.setOpaque(false);
        this.ratingLabel  = new JLabel(this.bundle.lookup("main.label.from.rating"));
        this.ratingValue  = new JLabel();
        this.firstPostLabel  = new JLabel(this.bundle.lookup("main.label.from.first_post"));
        this.firstPostValue  = new JLabel();
        this.downloadsLabel  = new JLabel(this.bundle.lookup("main.label.from.dl"));
        this.downloadsValue  = new JLabel();


        // create the thumbnail and banner views
        this.avatarView = new BitmapView(new ByteBitSet());
        this.avatarView.setOpaque(true);
        this.avatarView.setBackground(Color.white);
        this.bannerView = new ImagePanel();
        this.bannerView.setOpaque(true);
        this.bannerView.setBackground(Color.white);

        // create a compound border for the thumbnail
        final CompoundBorder bdr = BorderFactory.createCompoundBorder(
                                                     new BeveledBorder(0),
                                                     BorderFactory.createEmptyBorder(1,1,1,1));
        // Both views share one border instance.
        this.avatarView.setBorder(bdr);
        this.bannerView.setBorder(bdr);
    }


    /**
     * Sets the currently downloaded group.
     *
     * @param group     the current group for download
     */
    public void setGroup(Rating group) {
        // The group must not be null, because its text is read below.
        this.currentGroup = group;

        // Clearing first drops the banner or avatar from the previous group. The details panel is
        // added back first, so it always comes before any image.
        removeAll();
        this.detailsPanel.removeAll();
        add(this.detailsPanel);

        // set the values in the details panel and add that
        this.ratingValue.setText(group.getLocalizedText(this.bundle));
        this.detailsPanel.add(this.ratingLabel);
        this.detailsPanel.add(this.ratingValue);

        // An IOException from the pool ends this block silently. Rows added before it stay
        // visible, and the layout is still revalidated.
        try {
            this.buffer.setText(group.getLabel());
            AuthorCache data = this.formatter.getPool();
            // If no entry is found, only the rating row is shown and no image is added.
            if (data.readEntry(this.buffer, this.groupInfo)) {
                this.date.setTime(this.groupInfo.getMillis());
                this.firstPostValue.setText(this.dateFormat.format(this.date));
                this.detailsPanel.add(this.firstPostLabel);
                this.detailsPanel.add(this.firstPostValue);
                // The shared one-element argument array carries the limit into the message format.
                this.args[0] = new Integer(this.groupInfo.getLimit());
                this.downloadsValue.setText(this.group.format(this.bundle, "main.label.from.dl_value", this.args));
                this.detailsPanel.add(this.downloadsLabel);
                this.detailsPanel.add(this.downloadsValue);

                // Add either the best thumbnail or the banner to this panel.
                if (this.groupInfo.isPaused()) {
                    final long bannerId = this.groupInfo.getEndTime();
                    data.readRecord(bannerId, this.imageBuffer);
                    // An empty record adds no banner. A null image is skipped as well.
                    if (this.imageBuffer.length() > 0) {
                        // The image cache is keyed by the banner id as a decimal string, so the
                        // same id reuses the cached image.
                        final Image image = UiUtil.loadCachedImageBytes(Long.toString(bannerId),
                                                                this.imageBuffer.getBytes(), 0, this.imageBuffer.length());
                        if (image != null) {
                            this.bannerView.setImage(image);
                            add(this.bannerView);
                        }
                    }
                } else if (this.groupInfo.isActive()) {
                    // The avatar is read into the view's own bitmap in place. The view is added
                    // whenever the entry is active.
                    data.readFace(this.groupInfo.getStartTime(), this.avatarView.getBitmap());
                    add(this.avatarView);
                }
            }
        } catch (IOException iox) {
            // ignored
        }

        // force re-computation of the new layout
        revalidate();
    }

} // class GroupInfoPanel
