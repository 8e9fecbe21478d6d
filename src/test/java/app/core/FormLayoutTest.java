package app.core;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.Test;

/** FormLayout places components as the two dialects of its spec strings say. */
public class FormLayoutTest {

	private static Component box(int width, int height) {
		JPanel box = new JPanel();
		box.setPreferredSize(new Dimension(width, height));
		return box;
	}

	/** Lays the panel out at its preferred size, or at the given one. */
	private static void layOut(JPanel panel, int width, int height) {
		Dimension size = panel.getPreferredSize();
		panel.setSize(width > 0 ? width : size.width, height > 0 ? height : size.height);
		panel.doLayout();
	}

	@Test
	public void columnsDialectFillsRowsWithPaddingAndAlignment() {
		// Padding adds 2 on every side of each cell. Column widths are 40 and 20 and row heights
		// 30 and 10, so the size is (40+4)+(20+4) by (30+4)+(10+4), and b starts at 44+2 = 46.
		JPanel panel = new JPanel(new FormLayout("columns=2, padding=2:2:2:2, align=top:left"));
		Component a = panel.add(box(10, 10)), b = panel.add(box(20, 30));
		Component c = panel.add(box(40, 10)), d = panel.add(box(5, 5));
		assertEquals(new Dimension(44 + 24, 34 + 14), panel.getPreferredSize());
		layOut(panel, 0, 0);
		assertEquals(new Rectangle(2, 2, 10, 10), a.getBounds());
		assertEquals(new Rectangle(46, 2, 20, 30), b.getBounds());
		assertEquals(new Rectangle(2, 36, 40, 10), c.getBounds());
		assertEquals(new Rectangle(46, 36, 5, 5), d.getBounds());
	}

	@Test
	public void colsDialectUsesPadxPadyHalignValign() {
		// pady=2 adds 2 above and below: 10+4 plus 20+4 gives 38, and b starts at 14+2 = 16.
		// halign=left keeps each width within the 100-wide panel.
		JPanel panel = new JPanel(new FormLayout("cols=1, padx=0, pady=2, halign=left"));
		Component a = panel.add(box(10, 10)), b = panel.add(box(30, 20));
		assertEquals(new Dimension(30, 14 + 24), panel.getPreferredSize());
		layOut(panel, 100, 100);
		assertEquals(new Rectangle(0, 2, 10, 10), a.getBounds());
		assertEquals(new Rectangle(0, 16, 30, 20), b.getBounds());

		// padx=3 makes the first column 3+10+3 = 16 wide, so b starts at 19; a is centred in the
		// 30-high row at y = (30-10)/2 = 10.
		panel = new JPanel(new FormLayout("cols=2, padx=3, pady=0, halign=left, valign=center"));
		a = panel.add(box(10, 10));
		b = panel.add(box(20, 30));
		layOut(panel, 0, 0);
		assertEquals(new Rectangle(3, 10, 10, 10), a.getBounds());
		assertEquals(new Rectangle(19, 0, 20, 30), b.getBounds());
	}

	@Test
	public void cellSpecOverridesPaddingAlignmentFillAndExpand() {
		JPanel panel = new JPanel(new FormLayout("columns=2, padding=0:0:0:0, align=top:left"));
		Component icon = box(10, 10), label = box(50, 20), button = box(8, 10);
		// Padding runs top:right:bottom:left, so the icon's cell is 10+5 = 15 wide and the label
		// starts at x = 15.
		panel.add(icon, "padding=0:5:0:0");
		panel.add(label);
		// align is vertical:horizontal. Right-aligned in the 15-wide first column, the button
		// starts at x = 15-8 = 7, in the second row, which starts at the label's height of 20.
		panel.add(button, "align=center:right");
		layOut(panel, 0, 0);
		assertEquals(new Rectangle(0, 0, 10, 10), icon.getBounds());
		assertEquals(new Rectangle(15, 0, 50, 20), label.getBounds());
		assertEquals(new Rectangle(7, 20, 8, 10), button.getBounds());

		panel = new JPanel(new FormLayout("cols=1, padx=0, pady=0, halign=left"));
		Component field = box(50, 20), plain = box(30, 10);
		panel.add(field, "halign=fill, expand=x");
		panel.add(plain);
		layOut(panel, 200, 100);
		assertEquals(new Rectangle(0, 0, 200, 20), field.getBounds());
		assertEquals(new Rectangle(0, 20, 30, 10), plain.getBounds());

		// Spec-wide fill and expand apply to every cell; the tree also expands in y and takes the
		// 90-10 = 80 left below the header.
		panel = new JPanel(new FormLayout("columns=1, padding=0, align=top:left, fill=x, expand=x"));
		Component header = panel.add(box(50, 10)), tree = box(50, 20);
		panel.add(tree, "expand=xy, fill=xy");
		layOut(panel, 120, 90);
		assertEquals(new Rectangle(0, 0, 120, 10), header.getBounds());
		assertEquals(new Rectangle(0, 10, 120, 80), tree.getBounds());
	}

	@Test
	public void colspanAndRowspanTakeSeveralCells() {
		JPanel panel = new JPanel(new FormLayout("columns=2, padding=0, align=top:left"));
		Component wide = box(50, 10), a = box(10, 10), b = box(10, 10);
		// The 50-wide span is shared evenly by the two columns, so b starts at x = 25.
		panel.add(wide, "colspan=2");
		panel.add(a);
		panel.add(b);
		layOut(panel, 0, 0);
		assertEquals(new Rectangle(0, 0, 50, 10), wide.getBounds());
		assertEquals(new Rectangle(0, 10, 10, 10), a.getBounds());
		assertEquals(new Rectangle(25, 10, 10, 10), b.getBounds());

		panel = new JPanel(new FormLayout("columns=2, padding=0, align=top:left"));
		Component tall = box(10, 40), c = box(20, 10), d = box(20, 10), e = box(5, 5);
		// The 40-high span gives each of its two rows 20, so d starts at y = 20 and e at y = 40 in
		// the next row.
		panel.add(tall, "rowspan=2");
		panel.add(c);
		panel.add(d);
		panel.add(e);
		layOut(panel, 0, 0);
		assertEquals(new Rectangle(0, 0, 10, 40), tall.getBounds());
		assertEquals(new Rectangle(10, 0, 20, 10), c.getBounds());
		assertEquals(new Rectangle(10, 20, 20, 10), d.getBounds());
		assertEquals(new Rectangle(0, 40, 5, 5), e.getBounds());
	}

	@Test
	public void uniformGivesAllCellsTheLargestSize() {
		// Every cell gets the largest size, 50x20, plus the right padding of 5: two cells make 110
		// by 20. Without an align, content is centred, so edit sits at (50-30)/2 = 10, (20-10)/2 =
		// 5.
		JPanel panel = new JPanel(new FormLayout("columns=2, uniform=xy, padding=0:5:0:0"));
		Component edit = panel.add(box(30, 10)), unsub = panel.add(box(50, 20));
		assertEquals(new Dimension(110, 20), panel.getPreferredSize());
		layOut(panel, 0, 0);
		assertEquals(new Rectangle(10, 5, 30, 10), edit.getBounds());
		assertEquals(new Rectangle(55, 0, 50, 20), unsub.getBounds());
	}
}
