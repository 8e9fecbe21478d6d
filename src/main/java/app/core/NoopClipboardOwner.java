/*
 * Clipboard owner that ignores loss of ownership, for setting contents needing no follow-up.
 */
package app.core;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

class NoopClipboardOwner implements ClipboardOwner {
    // ClipboardOwner
    public void lostOwnership(Clipboard clipboard, Transferable contents) { }
}
