/*
 * Static helpers for Swing and AWT code. They load and decode images, blocking on a shared
 * MediaTracker until each one is ready, and keep decoded images in a cache keyed by path or caller
 * key and guarded by cacheLock. Other helpers find enclosing frames and dialogs, clamp window
 * bounds to the screen, and reach the system tray by reflection. Static field order matters:
 * tracker and nextImageId are declared before defaultImage, because its initializer already
 * decodes an image through the tracker.
 */
package app.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class UiUtil implements EmptyArrays {

    /**
     * A MediaTracker needs a component; this one is never shown.
     */
    private static final Component trackerParent = new HiddenComponent();
    public static final MediaTracker tracker = new MediaTracker(trackerParent);
    /**
     * Read and incremented only while the tracker lock is held.
     */
    private static int nextImageId = 0;

    /**
     * Maps a path or key to its Image; every access happens inside a block synchronized on
     * cacheLock.
     */
    private static final WeakValueMap imageCache = new WeakValueMap(64);
    private static final Object cacheLock = new Object();

    private static final String DEFAULT_IMAGE_PATH = "/resources/default.gif";
    /**
     * Fallback image for null paths and for paths that fail to load.
     */
    private static final Image defaultImage = loadImage(DEFAULT_IMAGE_PATH);

    private UiUtil() {
        // utility
    }


    // -------- Image Cache


    public static Image loadCachedImage(String path) {
        // Looks up the cache under the lock, then loads outside it, so two threads can both load
        // one path and the later put wins. A failed load returns the default image and is not
        // cached, so the same bad path is tried again on each call.
        if (path == null || DEFAULT_IMAGE_PATH.equals(path))
            return defaultImage;

        Image image;
        synchronized (cacheLock) {
            image = (Image) imageCache.get(path);
        }

        if (image != null)
            return image;

        image = loadImage(path);
        if (image != null) {
            synchronized (cacheLock) {
                imageCache.put(path, image);
            }
            return image;
        }

        return defaultImage;
    }

    /**
     * Null or empty bytes return null at once, without checking the cache.
     */
    public static Image loadCachedImageBytes(
        String key, byte[] bytes, int offset, int length
    ) {
        if (bytes == null || bytes.length == 0)
            return null;

        Image image;

        synchronized (cacheLock) {
            // Only the key is checked, so an image cached under the same key is returned even if
            // different bytes are passed.
            image = (Image) imageCache.get(key);
        }

        if (image != null)
            return image;

        image = decodeImage(bytes, offset, length);
        if (image != null) {
            synchronized (cacheLock) {
                imageCache.put(key, image);
            }
            return image;
        }

        // A decode failure is neither cached nor replaced with the default image.
        return null;
    }


    // -------- Image Loading


    public static Image loadImage(String path) {
        // Reads the whole resource into memory before decoding it. A missing resource, an
        // IOException or any other Throwable gives null, and the stream is closed in every case.
        InputStream in = null;
        try {
            in = ResourceLoader.open(path);
            if (in == null)
                return null;

            ByteArray bytes = new ByteArray(2048);
            bytes.readFrom(in);

            return decodeImage(bytes.getBytes(), 0, bytes.size());
        } catch (IOException e) {
            return null;
        } catch (Throwable e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                    // ignore
                }
            }
        }
    }

    /**
     * Blocks until the image has finished loading or the wait is interrupted.
     */
    public static Image decodeImage(byte[] bytes, int offset, int length) {
        Image image = Toolkit.getDefaultToolkit().createImage(
            bytes, offset, length
        );

        return waitForImage(image);
    }

    /**
     * Holding the tracker lock for the whole wait makes callers wait one at a time and gives each
     * image an id of its own. An interruption ends the wait early and the image is returned as is.
     * The image is removed from the tracker afterwards so the tracker does not keep it.
     */
    public static Image waitForImage(Image image) {
        if (image != null) {
            synchronized (tracker) {
                int id = nextImageId();
                tracker.addImage(image, id);
                try {
                    tracker.waitForID(id);
                } catch (InterruptedException ignore) {
                    // skip
                } finally {
                    tracker.removeImage(image, id);
                }
            }
        }

        return image;
    }

    private static int nextImageId() {
        // Callers must hold the tracker lock, as waitForImage does.
        assert Thread.holdsLock(tracker);
        return nextImageId++;
    }


    // -------- Windows


    public static Frame getParentFrame(Component c) {
        // Returns c itself if it is a Frame. Otherwise it returns the nearest Frame among its
        // parents, or null when c is null or has none.
        if (c == null || c instanceof Frame)
            return (Frame)c;

        Container p = c.getParent();
        while (p != null && !(p instanceof Frame)) {
            p = p.getParent();
        }

        return (Frame)p;
    }

    /**
     * Same walk as getParentFrame, but it stops at the first Dialog.
     */
    public static Dialog getParentDialog(Component c) {
        if (c == null || c instanceof Dialog)
            return (Dialog)c;

        Container p = c.getParent();
        while (p != null && !(p instanceof Dialog)) {
            p = p.getParent();
        }

        return (Dialog)p;
    }

    /**
     * Clamps rect in place before applying it. For example, on a 1280-wide screen, x 1000 with
     * width 400 becomes x 880, and width 1500 becomes width 1280 at x 0.
     */
    public static void fitWindowToScreen(Window w, Rectangle rect) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        if (rect.x < 0) rect.x = 0;
        if (rect.width > screen.width) rect.width = screen.width;
        if (rect.x + rect.width > screen.width) {
            rect.x = screen.width - rect.width;
        }
        if (rect.y < 0) rect.y = 0;
        if (rect.height > screen.height) rect.height = screen.height;
        if (rect.y + rect.height > screen.height) {
            rect.y = screen.height - rect.height;
        }
        w.setBounds(rect);
    }


    // -------- System Tray


    // the tray classes are reached through reflection
    public static boolean isTraySupported() {
        // Reaching SystemTray only by reflection lets this run without compile-time references to
        // the tray classes; a missing class or any other exception gives false.
        try {
            Class trayClass = Class.forName("java.awt.SystemTray");
            Method isSupported = trayClass.getMethod("isSupported", EMPTY_CLASSES);
            Boolean result = (Boolean) isSupported.invoke(null, EMPTY_OBJECTS);
            return result.booleanValue();
        } catch (Exception ignore) {
            // ignore
        }

        return false;
    }

    // adds a tray icon that restores the frame, then hides the frame
    public static void addTrayIcon(
        final Frame frame, int frameState, Image image, String tooltip
    ) {
        // A null frame does nothing. The TrayRestoreListener gets the frame, the state, the tray
        // and the icon, and the frame is hidden only after the icon has been added. Any exception
        // along the way leaves the frame visible.
        if (frame == null)
            return;

        try {
            Class trayClass = Class.forName("java.awt.SystemTray");

            boolean supported = false;
            Method isSupported = trayClass.getMethod("isSupported", EMPTY_CLASSES);
            Boolean result = (Boolean) isSupported.invoke(null, EMPTY_OBJECTS);
            supported |= result.booleanValue();

            if (supported) {
                Method getTray = trayClass.getMethod("getSystemTray", EMPTY_CLASSES);
                Object tray = getTray.invoke(null, EMPTY_OBJECTS);

                Class iconClass = Class.forName("java.awt.TrayIcon");
                Constructor ctor = iconClass.getConstructor(
                    new Class[]{ Image.class, String.class }
                );
                Object icon = ctor.newInstance(new Object[]{ image, tooltip });

                Method addMouseListener = iconClass.getMethod(
                    "addMouseListener", new Class[]{ MouseListener.class }
                );
                // Final copies of the values handed to the restore listener.
                final int state = frameState;
                final Object t = tray;
                final Object i = icon;

                addMouseListener.invoke(icon, new TrayRestoreListener(
                    frame, state, t, i
                ));

                Method addTrayIcon = trayClass.getMethod(
                    "add", new Class[]{ iconClass }
                );
                addTrayIcon.invoke(tray, new Object[]{ icon });

                // found system tray, minimize to it
                frame.setVisible(false);
            }
        } catch (Exception ignore) {
            // ignore, no tray support
        }
    }
}
