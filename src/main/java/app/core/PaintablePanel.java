/*
 * Opaque panel that paints its normal background and then lets an optional Painter draw over it at
 * the panel's current size.
 */
package app.core;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class PaintablePanel extends JPanel
{
	private Painter painter = null;

	public PaintablePanel()
	{
		this(null, null);
	}

	public PaintablePanel(Painter painter, LayoutManager layoutManager)
	{
		super(layoutManager);
		setPainter(painter);
		setOpaque(true);
	}

	public void setPainter(Painter painter)
	{
		this.painter=painter;
	}

	protected void paintComponent(Graphics g)
	{
		final int w=getWidth();
		final int h=getHeight();
		// A zero-sized panel skips painting entirely, background included.
		if(w==0||h==0) return;

		super.paintComponent(g);
		if(painter!=null)
		{
			painter.paint(this, g, w, h);
		}
	}
}
