package app.core;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.Timer;

/**
 * Shows the whole text of a table cell that is cut off, in a balloon beside
 * the cell, while the mouse rests on it. One instance serves all tables.
 */
class TooltipController extends MouseAdapter implements ActionListener {

	private final BalloonPanel balloon = new BalloonPanel();
	/**
	 * Fires once (see the constructor) after the mouse rests 750 ms on a cell.
	 */
	private final Timer timer = new Timer(750, this);
	private GridTable table = null;
	private int row = -1;
	private int column = -1;

	TooltipController() {
		timer.setRepeats(false);
	}

	/** Returns true if the balloon is drawn with its shadow. */
	boolean isEnabled() {
		return balloon.getEnabled();
	}

	void setEnabled(boolean enabled) {
		balloon.setOverlayEnabled(enabled);
	}

	void attach(GridTable table) {
		table.addMouseListener(this);
		table.addMouseMotionListener(this);
	}

	void detach(GridTable table) {
		hidePopup(table);
		table.removeMouseListener(this);
		table.removeMouseMotionListener(this);
	}

	/** Hides the balloon if it belongs to the given table. */
	void hidePopup(GridTable table) {
		// A table other than the balloon's is ignored, so leaving one table cannot hide the
		// balloon of another.
		if (table == null || this.table != table)
			return;
		timer.stop();
		this.table = null;
		row = -1;
		column = -1;
		Container parent = balloon.getParent();
		if (parent != null) {
			Rectangle r = balloon.getBounds();
			parent.remove(balloon);
			parent.repaint(r.x, r.y, r.width, r.height);
		}
	}

	public void mouseMoved(MouseEvent e) {
		GridTable t = (GridTable) e.getComponent();
		int r = t.getRowAt(e.getX(), e.getY());
		int c = t.getColumnAt(e.getX(), e.getY());
		// Moves within the same cell keep the timer running; only a new cell restarts it.
		if (t == table && r == row && c == column)
			return;
		// Hidden before the bounds check, so moving off all cells also hides it.
		hidePopup(table);
		if (r < 0 || c < 0)
			return;
		table = t;
		row = r;
		column = c;
		timer.restart();
	}

	public void mousePressed(MouseEvent e) {
		hidePopup((GridTable) e.getComponent());
	}

	public void mouseExited(MouseEvent e) {
		hidePopup((GridTable) e.getComponent());
	}

	/** Shows the balloon when the mouse has rested long enough. */
	public void actionPerformed(ActionEvent e) {
		GridTable t = table;
		// The table may have lost rows or columns while the timer ran.
		if (t == null || !t.isShowing() || row >= t.getRowCount() || column >= t.getColumnCount())
			return;
		JRootPane rootPane = t.getRootPane();
		FlaggedValue value = t.getRow(row);
		Object cell = value.getValues()[column];
		if (rootPane == null || !(cell instanceof String || cell instanceof Titled))
			return;
		GridColumn col = t.getColumn2(column);
		CellPainter renderer = col.getRenderer() != null ? col.getRenderer() : t.getDefaultRenderer();
		int needed = renderer.getCellSize(t, value, row, col, column, cell, new Dimension()).width;
		// Shown only if the text plus padding on both sides is wider than the column: 300 + 2*2 =
		// 304 > 303 shows.
		if (needed + 2 * t.getCellPadding() <= col.getWidth())
			return;
		balloon.setContent(cell);
		rootPane.getLayeredPane().add(balloon, JLayeredPane.POPUP_LAYER);
		balloon.renderModel(t, value, row, column);
		balloon.revalidate();
		balloon.repaint();
	}
}
