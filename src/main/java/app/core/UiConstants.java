/*
 * Shared Swing constants: small padding insets, lowered etched borders, a shared placeholder and
 * close-button icons in four shades. The images load from classpath resources through UiUtil's
 * cache when the interface is first initialized, and classes that implement it also inherit the
 * SwingConstants values.
 */
package app.core;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public interface UiConstants extends SwingConstants {

	/**
	 * Insets of 1 pixel at the top and bottom and 4 pixels at the left and right.
	 */
	public static final Insets insets = new Insets(1, 4, 1, 4);

	public static final Border etchedBorder = BorderFactory
			.createEtchedBorder(EtchedBorder.LOWERED);

	/**
	 * Built the same way as etchedBorder, but as a separate instance.
	 */
	public static final Border etchedBorderAlt = BorderFactory
			.createEtchedBorder(EtchedBorder.LOWERED);

	public static final Placeholder placeholder = new Placeholder();

	public static final Icon closeIcon = new ImageIcon(UiUtil
			.loadCachedImage("/resources/close.png"));

	public static final Icon closeLightIcon = new ImageIcon(UiUtil
			.loadCachedImage("/resources/close_light.png"));

	public static final Icon closeDarkIcon = new ImageIcon(UiUtil
			.loadCachedImage("/resources/close_dark.png"));

	public static final Icon closeGreyIcon = new ImageIcon(UiUtil
			.loadCachedImage("/resources/close_grey.png"));

}
