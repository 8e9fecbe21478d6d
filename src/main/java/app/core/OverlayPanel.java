package app.core;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Abstract superclass of the overlay panels, which are drawn over table rows
 * between a start and an end point. The panel color can be computed by
 * different means in each implementation.
 */

public abstract class OverlayPanel extends JPanel {

    protected static final AlphaComposite[] composites = new AlphaComposite[4];

    static {

        float af = 0.45f;

        for (int i = 0; i < composites.length; i++) {

            composites[i] = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, af);

            af *= 1.6f * af;
        }
    }

    public final Color foreground;

    protected Color currentColor;

    protected boolean enabled = true;

    protected GridTable model = null;

    private final Point startPoint = new Point(), endPoint = new Point();

    private int startIndex = -1, endIndex = -1;

    protected final Point location = new Point(), firstScreenPoint = new Point(), secondScreenPoint = new Point();

    public OverlayPanel() {

        foreground = UIManager.getColor("ToolTip.foreground");

        currentColor = foreground;

        setBackground(UIManager.getColor("ToolTip.background"));
        setForeground(foreground);
        setOpaque(false);

        setLayout(new BorderLayout(0, 0));
    }

    // must be overridden by each subclass
    public abstract void renderModel(GridTable model, FlaggedValue value, int startIndex, int endIndex);

    // checks whether the panel is 'enabled'
    public boolean getEnabled() {

        return this.enabled;
    }

    // enables or disables the panel
    public void setOverlayEnabled(boolean flag) {

        this.enabled = flag;
    }

    // returns the current table model in use
    public GridTable getModel() {

        return this.model;
    }

    // sets the current table model in use
    public void setModel(GridTable model) {

        this.model = model;
    }

    // sets the starting point
    public void setStartPoint(int x, int y) {

        startPoint.setLocation(x, y);
    }

    // returns the starting point
    public Point getStartPoint() {

        return startPoint;
    }

    // sets the ending point
    public void setEndPoint(int x, int y) {

        endPoint.setLocation(x, y);
    }

    // returns the end point
    public Point getEndPoint() {

        return endPoint;
    }

    // sets the start index
    public void setStartIndex(int index) {

        this.startIndex = index;
    }

    // returns the start index
    public int getStartIndex() {

        return this.startIndex;
    }

    // sets the end index
    public void setEndIndex(int index) {

        this.endIndex = index;
    }

    // returns the end index
    public int getEndIndex() {

        return this.endIndex;
    }

    // computes the offset between two components
    protected void computeOffset(JComponent first, JComponent second, Point point) {

        Point pt = firstScreenPoint;
        pt.setLocation(0, 0);

        SwingUtilities.convertPointToScreen(pt, first);

        Point qt = secondScreenPoint;
        qt.setLocation(0, 0);

        SwingUtilities.convertPointToScreen(qt, second);

        point.x = pt.x - qt.x;
        point.y = pt.y - qt.y;
    }
}
