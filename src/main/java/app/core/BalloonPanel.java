/*
 * Draws a speech-balloon overlay beside a grid table cell. renderModel places the panel next to
 * the cell's content and picks which side it opens to. paintComponent then draws the balloon to
 * match, reading the arrowY and mirrored values that renderModel set. The 25-pixel arrow column
 * drawn in paintComponent is the same 25 that renderModel adds to the border on the arrow side.
 * setContent fills the panel with a wrapping label for text, or with a given component.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.UIManager;

public class BalloonPanel extends OverlayPanel implements UiConstants {
	
	private final Insets borderInsets = new Insets(6, 6, 6, 6);
	private Object content = null;
	private int arrowOffset = 6;
	private int arrowY = arrowOffset;
	private final Dimension scratchSize = new Dimension();
	private boolean mirrored = true;
	private AffineTransform mirrorTransform = null;
	/**
	 * A transform moving the effect in the lower right corner.
	 */
	private AffineTransform shadowOffset = AffineTransform.getTranslateInstance(1, 1);
	
	public BalloonPanel() {
		super();
	}
	
	/**
	 * Strings and Titled objects become a label wrapped at 200 with the tooltip font, and other
	 * Components are added as they are. Any other type clears the panel without adding anything.
	 */
	public void setContent(Object content) {
		assert content != null;
		String text = null;
		Component comp = null;
		if (content instanceof String)
			text = (String) content;
		else if (content instanceof Titled)
			text = ((Titled) content).getTitle();
		else if (content instanceof Component)
			comp = (Component) content;
		if (text != null) {
			WrappingLabel label = new WrappingLabel(text, 200);
			label.setOverrideAscent(5);
			label.setFont(UIManager.getFont("ToolTip.font"));
			comp = label;
		}
		// remove existing content
		removeAll();
		// add new content
		if (comp != null)
			add(comp, BorderLayout.CENTER);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		int width = getWidth(), height = getHeight();
		// if enabled, reckon effect
		if (enabled) {
			// Leaves 4 pixels to the right and below for the shadow, which is drawn four times
			// with each copy shifted one more pixel.
			width -= 4;
			height -= 4;
		}
		// nothing to paint?
		if (width <= 0 || height <= 0) {
			return;
		}
		// caluclate outline
		float arrowHeight = height / 6f;
		// The arrow tip sits at (0, arrowY) and joins a base on the body's left edge at x 25. The
		// body runs from x 25 to width-1 with corners of radius 6. For a height of 60, arrowHeight
		// is 10 and the base runs from y 20 to y 30.
		GeneralPath outline = new GeneralPath(GeneralPath.WIND_NON_ZERO, 32);
		outline.moveTo(0, arrowY);
		outline.lineTo(25, height / 2f - arrowHeight);
		outline.lineTo(25, 6);
		outline.quadTo(25, 0, 25 + 6, 0);
		outline.lineTo(width - 6 - 1, 0);
		outline.quadTo(width - 1, 0, width - 1, 6);
		outline.lineTo(width - 1, height - 6 - 1);
		outline.quadTo(width - 1, height - 1, width - 6 - 1, height - 1);
		outline.lineTo(25 + 6, height - 1);
		outline.quadTo(25, height - 1, 25, height - 6 - 1);
		outline.lineTo(25, height / 2f);
		outline.closePath();
		// mirror?
		if (mirrored) {
			if (mirrorTransform == null)
				mirrorTransform = new AffineTransform();
			// Maps x to width - x, flipping the balloon so the arrow points right.
			mirrorTransform.setTransform(-1, 0, 0, 1, width, 0);
			outline.transform(mirrorTransform);
		}
		// reckon effect
		Graphics2D g2d = (Graphics2D) g;
		Object antiAliasing = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		try {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// paint shadow
			if (enabled) {
				Composite composite = g2d.getComposite();
				try {
					g2d.setColor(Color.black);
					GeneralPath shadow = new GeneralPath(outline);
					for (int i = 0; i < 4; i++) {
						g2d.setComposite(composites[i]);
						shadow.transform(shadowOffset);
						g2d.draw(shadow);
					}
				} finally {
					g2d.setComposite(composite);
				}
			}
			// paint content
			g2d.setColor(getBackground());
			g2d.fill(outline);
			g2d.setColor(getForeground());
			g2d.draw(outline);
		} finally {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAliasing);
		}
		super.paintComponent(g);
	}

	@Override
	public void renderModel(GridTable table, FlaggedValue row, int start, int position) {
		// store parameters
		this.setStartIndex(start);
		this.setEndIndex(position);
		this.setModel(table);
		// show
		JLayeredPane layeredPane = table.getRootPane().getLayeredPane();
		// The offset that computeOffset leaves in location is added to the cell position here and
		// subtracted again for setEndPoint.
		this.computeOffset(table, layeredPane, location);
		int offsetX = location.x;
		int offsetY = location.y;
		Point cellPos = table.getCellLocation(start, position, firstScreenPoint);
		cellPos.translate(offsetX, offsetY);
		int tableX = cellPos.x;
		int tableY = cellPos.y;
		// look for renderer
		GridColumn column = table.getColumn2(position);
		int maxWidth = column.getWidth(), maxHeight = table.getRowHeight();
		CellPainter renderer = column.getRenderer();
		int width, height;
		if (renderer != null) {
			Dimension size = renderer.getCellSize(table, row, start, column, position, row.getValues()[position], scratchSize);
			width = size.width;
			height = size.height;
		} else
			width = maxWidth;
		// reckon alignment
		switch (column.getAlignment()) {
		case JLabel.CENTER:
			tableX += (maxWidth - width) / 2;
			break;
		case JLabel.LEFT:
			tableX += table.getCellPadding();
			break;
		case JLabel.RIGHT:
			tableX += maxWidth - width - table.getCellPadding();
			break;
		default:
			break;
		}
		// True when the space left of the content is at least the space to its right. For a pane
		// 800 wide, tableX 500 and width 60, this is 500 >= 240, so the balloon opens to the left.
		mirrored = (tableX >= layeredPane.getWidth() - tableX - width);
		// create border
		int top = borderInsets.top, left = borderInsets.left,
			bottom = borderInsets.bottom, right = borderInsets.right;
		if (mirrored)
			right += 25;
		else
			left += 25;
		if (getEnabled()) {
			bottom += 4;
			right += 4;
		}
		this.setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
		// Read only after setBorder, since the border widths are part of the preferred size.
		Dimension pref = getPreferredSize();
		if (mirrored)
			tableX -= pref.width;
		else
			tableX += width;
		arrowY = arrowOffset;
		// Puts the arrow tip level with the middle of the row.
		tableY += maxHeight / 2 - arrowY;
		int containerHeight = layeredPane.getHeight();
		// If the balloon would run past the pane's bottom, it moves up by the overflow and the
		// arrow moves down by the same amount, so the tip stays on the row. For example, tableY
		// 700, height 120 and pane height 780 give a delta of 40, so tableY becomes 660 and arrowY
		// grows by 40.
		if (tableY + pref.height > containerHeight) {
			int delta = tableY + pref.height - containerHeight;
			tableY -= delta;
			arrowY += delta;
		}
		this.setBounds(tableX, tableY, pref.width, pref.height);
		this.setStartPoint(table.getX(), table.getY());
		this.setEndPoint(tableX - offsetX, tableY - offsetY);
	}

}
