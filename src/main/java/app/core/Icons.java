/*
 * Gathers the application's shared images and icons as constants of an interface, so any class can
 * reach them by name or by implementing it. Every field is implicitly public, static and final,
 * including those declared without modifiers. None is a compile-time constant, so the first read
 * of any field initializes them all in declaration order. Base icons are loaded from resources
 * through UiUtil.loadCachedImage. The derived ones further down reuse earlier fields: faded
 * copies, a composite, an animation ring and cell renderers.
 */
package app.core;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public interface Icons {

    /** The application icon image. */
    Image appIcon = UiUtil.loadCachedImage("/resources/zenrero16.png");

    /**
     * These constants hold their icons for as long as the interface stays loaded. Being final,
     * none can be swapped at run time, so changing a picture means changing the resource file it
     * is loaded from.
     */
    public final static ImageIcon checkIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/check.gif"));
    public final static ImageIcon downloadIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/download.png"));
    public final static ImageIcon downloadToIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/download_to.png"));
    public final static ImageIcon downloadAllIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/download_all.png"));
    public final static ImageIcon downloadPreviewIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/downloadPreview.gif"));
    public final static ImageIcon deleteIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/delete.png"));
    public final static ImageIcon clearIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/clear.png"));
    public final static ImageIcon clearAllIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/clear_all.png"));
    public final static ImageIcon cancelIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/cancel.png"));
    public final static ImageIcon upIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/up.gif"));
    public final static ImageIcon downIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/down.gif"));
    public final static ImageIcon topIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/top.gif"));
    public final static ImageIcon bottomIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/bottom.gif"));
    public final static ImageIcon infoIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/information.png"));

    public final static ImageIcon headerIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/hearder_dl.gif"));
    /** A header icon with an error sign. */
    public final static ImageIcon headerErrorIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/downloading_hdr_err.png"));
    public final static ImageIcon messageIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/message.gif"));

    public final static ImageIcon downloadsIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/downloads.gif"));

    public final static ImageIcon nzbIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/nzb.png"));

    public final static ImageIcon fileIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/file.png"));
    public final static ImageIcon discardIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/discard.png"));
    /**
     * The faded variant is derived from discardIcon's already-built image, so it must stay
     * declared after discardIcon; Java rejects a forward reference by simple name in a field
     * initializer. The faded result passes through UiUtil.waitForImage before it is wrapped in an
     * ImageIcon.
     */
    public final static ImageIcon discardIconScaled = new ImageIcon(UiUtil.waitForImage(GrayscaleFilter.fade(discardIcon.getImage())));

    public final static ImageIcon waitingIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/waiting.gif"));

    public final static ImageIcon multiServerIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/multiserver.png"));
    public final static ImageIcon searchIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/search14.png"));

    public final static ImageIcon addNzbIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/add_nzb.png"));
    public final static ImageIcon addAllNzbIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/add_all_nzb.png"));

    /**
     * Typed as the Icon interface rather than ImageIcon, so callers of these six get only the Icon
     * methods unless they cast.
     */
    Icon attachmentIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/attachment.gif"));
    Icon downloadStatusIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/downloadStatus.gif"));
    Icon ratingBwIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/rating_bw.png"));
    Icon ratingIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/rating.png"));
    Icon openFileIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/open_file.png"));
    Icon openFolderIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/open_folder.png"));


    public final static ImageIcon lockIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/lock.png"));
    /**
     * Same pattern as discardIconScaled: a faded copy built from lockIcon's image. The composite
     * below also needs multiServerIcon and lockIcon initialized first, so all three must stay
     * after their base icons.
     */
    public final static ImageIcon lockIconScaled = new ImageIcon(UiUtil.waitForImage(GrayscaleFilter.fade(lockIcon.getImage())));
    /** The multi server icon combined with the lock icon. */
    public final static Icon multiServerLockIcon = new CompositeIcon(multiServerIcon, lockIcon);

    public final static ImageIcon acceptedIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/accepted.png"));
    public final static ImageIcon rejectedIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/rejected.png"));
    /**
     * Each faded variant depends only on its own base icon, so these two lines can move together
     * as long as both base lines stay above them.
     */
    public final static ImageIcon acceptedIconScaled = new ImageIcon(UiUtil.waitForImage(GrayscaleFilter.fade(acceptedIcon.getImage())));
    public final static ImageIcon rejectedIconScaled = new ImageIcon(UiUtil.waitForImage(GrayscaleFilter.fade(rejectedIcon.getImage())));

    public final static ImageIcon goIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/go.png"));
    /**
     * Each of these three action icons is paired with a second image from a separate file, named
     * as its hover variant; the two members of a pair are independent fields.
     */
    public final static ImageIcon goHoverIcon= new ImageIcon(UiUtil.loadCachedImage("/resources/go_r.png"));
    public final static ImageIcon stopIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/stop.png"));
    public final static ImageIcon stopHoverIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/stop_r.png"));
    public final static ImageIcon optionsIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/options.png"));
    public final static ImageIcon optionsHoverIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/options_r.png"));
    public final static ImageIcon options24Icon = new ImageIcon(UiUtil.loadCachedImage("/resources/options24.png"));

    /**
     * The eight frames are passed to IconRing.createRing in file order, so the order of these
     * arguments is the order the ring receives them; adding a frame means adding another argument
     * here.
     */
    public final static IconRing loadingAnimation = IconRing.createRing(
        new ImageIcon(UiUtil.loadCachedImage("/resources/loading1.png")),
        new ImageIcon(UiUtil.loadCachedImage("/resources/loading2.png")),
        new ImageIcon(UiUtil.loadCachedImage("/resources/loading3.png")),
        new ImageIcon(UiUtil.loadCachedImage("/resources/loading4.png")),
        new ImageIcon(UiUtil.loadCachedImage("/resources/loading5.png")),
        new ImageIcon(UiUtil.loadCachedImage("/resources/loading6.png")),
        new ImageIcon(UiUtil.loadCachedImage("/resources/loading7.png")),
        new ImageIcon(UiUtil.loadCachedImage("/resources/loading8.png"))
    );

    /**
     * Icons for the download states of an item; each loads its own file and none is derived from
     * another field.
     */
    public final static ImageIcon scheduledIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/scheduled.png"));
    public final static ImageIcon downloadingIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/downloading.png"));
    public final static ImageIcon notDownloadedIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/not_downloaded.png"));
    public final static ImageIcon downloadedIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/downloaded.png"));
    public final static ImageIcon downloadErrorIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/download_error.png"));
    public final static ImageIcon downloadedPreviewIcon = new ImageIcon(UiUtil.loadCachedImage("/resources/downloaded_preview.png"));

    /**
     * Two separate IconCellRenderer instances are created, so they share no instance state. One is
     * exposed under its own type; the other only as a CellPainter, so code using iconFactory
     * reaches only CellPainter methods without a cast.
     */
    public final static IconCellRenderer iconProvider = new IconCellRenderer();
    public final static CellPainter iconFactory = new IconCellRenderer();

}
