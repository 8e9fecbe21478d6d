package app.core;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/** A scrolling list of items. Each row shows a label, a check box, an icon
 *   and a name. A gradient column on the left marks the newest end (top) and
 *   the oldest end (bottom) of the list.
 */
public class DownloadListView extends javax.swing.JComponent
implements javax.swing.Scrollable, Icons, app.core.UiConstants {

  //Instance Data
  private final BundleLoader resources;            //loads the resource bundles
  protected final LocaleProperties bundle;         //the string bundle
  private final java.awt.Dimension viewportSize    //preferred viewport size
    = new java.awt.Dimension();
  private int rowHeight = -1;                      //cached row height
  protected final ArrayList items                  //list of items
    = new ArrayList(64);
  private byte[] rowFlags = null;                   //see computeRowFlags for info
  private final java.awt.Rectangle clipRect        //stash for clip rects
    = new java.awt.Rectangle();
  private final java.awt.Rectangle columnBounds    //stash for col bounds
    = new java.awt.Rectangle();
  protected final int[] columnWidths               //column widths; calc'd
    = new int[columnOrder.length];                 //in computeColumnWidths
  protected final int[] columnOffsets              //left edge x position of col
    = new int[columnOrder.length];                 //in computeColumnWidths
  private boolean layoutInvalid = true;            //layout recalc required flag
  private java.awt.Font smallFont = null;          //small font for row labels
  protected final NoRepaintCheckBox checkBox;      //check box instance; render
  protected final java.awt.Rectangle checkBounds   //the check box bounds within
    = new java.awt.Rectangle();                    //a row
  protected final javax.swing.CellRendererPane rendererPane     //painter for
    = new javax.swing.CellRendererPane();          //various sundry renderers
  protected int armedRow = -1;  //the currently armed row, >=0 if any
  protected int pressedRow = -1;  //the currently pressed row; >= 0 if any
  protected int rolloverRow = -1; //the rollover row; >= 0 if any
  //Colors
  protected final java.awt.Color evenRowColor; //for painting
  protected final java.awt.Color oddRowColor; //for painting, tint of evenRowColor
  private java.awt.GradientPaint gradient = null; //the label column backdrop
  private final java.awt.Rectangle newestLabelBounds //the bounds for the newest label
    = new java.awt.Rectangle();
  private final java.awt.Rectangle oldestLabelBounds //the bounds for the oldest label
    = new java.awt.Rectangle();
  private final java.awt.geom.AffineTransform labelTransform //for drawing the vert label
    = new java.awt.geom.AffineTransform();
  private java.awt.Color disabledColor; //color to use for disabled text
  private final ItemList selectionListeners //listeners to fire events
    = new ItemList();
  private final String newestLabel; //need a stash so we don't look it up
  private final String oldestLabel;
  private final String headersLabel;

  //Column Order & Padding (end padding only)
  protected static final int[] columnOrder = new int[6]; //the order of columns.
  static {
    columnOrder[0]  = 0; //new/old label  (width = height of the label font)
    columnOrder[1]  = 1; //the row label  (width = longest label)
    columnOrder[2]  = 3; //the check box  (width = checkBox.getPrefSize.width)
    columnOrder[3]  = 2; //the icon     (width = widest of the two icons)
    columnOrder[4]  = 4; //the name label  (width = longest name)
    columnOrder[5]  = 5; //the header label (width = width of headersLabel)
  }
  protected static final int[] columnPadding = new int[columnOrder.length];
  static {
    columnPadding[columnOrder[0]] = 4;
    columnPadding[columnOrder[1]] = 4; //"Alabama" -> "Alabama  "
    columnPadding[columnOrder[4]] = 4; //"Fish.gif" -> "Fish.gif  "
    columnPadding[columnOrder[5]] = 4; //"FishName" -> "FishName  "
  }

  // Icons
  public static final ImageIcon newIcon //icon for items that are not enabled
    = new ImageIcon(UiUtil.loadCachedImage("/resources/range_new.png"));
  public static final ImageIcon downloadIcon2 //icon for enabled items
    = new ImageIcon(UiUtil.loadCachedImage("/resources/range_dl.gif"));

  //==Sizing Variables, Stats
  protected static final java.awt.Color gradientStartColor //the row label colors
    = new java.awt.Color(15,42,111);
  protected static final java.awt.Color gradientEndColor //the row label colors
    = new java.awt.Color(170,205,233);
  protected static final java.awt.Color labelColor //so we can change 'em easily
    = java.awt.Color.white;
  private static final Item[] emptyItems = new Item[0];

//============================================================================
  /** Creates an empty download list. */
  public DownloadListView(BundleLoader resources) {
    this.resources = resources;
    bundle = resources.getBundle("/bundles/zenrero");
    newestLabel = bundle.lookup("main.header_options.label.newest");
    oldestLabel = bundle.lookup("main.header_options.label.oldest");
    headersLabel = bundle.lookup("main.header_options.label.headers");
    java.awt.Color bg = UIManager.getColor("Table.background");
    setForeground(UIManager.getColor("Table.foreground"));
    setBackground(bg); //so that it clears to table bgcolor
    add(rendererPane);
    
    checkBox = new NoRepaintCheckBox();
    checkBox.setOpaque(false);
    
    disabledColor = UIManager.getColor("TextField.inactiveForeground");
    java.awt.Font font = UIManager.getFont("Table.font");
    setFont(font); //for clearing
    smallFont = font.deriveFont(font.getSize2D() - 1.0f);

    //Layout the colors
    evenRowColor = bg; //buffer
    oddRowColor = ColorUtil.tint(evenRowColor);
    
    //Add click and mouse listener
    addMouseListener(new ClickHandler(this));
    addMouseMotionListener(new HoverMotionListener(this));
    
  } //end ctor


//============================================================================
  /** @return the height of each row. This height is computed once and cached
   *   to minimize overhead when drawing.
   */
  public int getRowHeight() {
    if (rowHeight <= 0) {
      rowHeight = Math.max(17, getFontMetrics(getFont()).getHeight());
      rowHeight = Math.max(rowHeight, checkBox.getPreferredSize().height);
    }
    return rowHeight;
  }
  
  /** @return the smaller font for row labels, defaults to the normal font if
   *   not set. */
  public java.awt.Font getLabelFont() {
    return smallFont != null ? smallFont : getFont();
  }
    
  /** Returns the bounds for the cell at the specified row and column in the
   *   given rectangle.
   * @param row the row of the cell to lookup.
   * @param column the column of the cell to lookup.
   * @param dest the rectangle to store the results into; may not be null.
   * @return dest.
   */
  protected java.awt.Rectangle getCellBounds(
    final int row, final int column, final java.awt.Rectangle dest
  ) {
    final int rowHeight = getRowHeight();
    dest.setBounds(columnOffsets[column],
                   row * rowHeight,
                   columnWidths[column],
                   rowHeight);
    return dest;
  } //end getCellBounds

  /** @return the number of items in the list. */
  public int getItemCount() {
    return items.size();
  }
  
  /** @return the item at the specified index.
   * @throws IndexOutOfBoundsException if index < 0 || >= length
   */
  public Item getItem(int index) {
    return (Item)items.get(index);
  }
  
  /** @return the currently selected items; may return a zero length array
   *   but never null.
   */
  public Item[] getSelectedItems() {
    ArrayList list = items; 
    int i = 0, count = 0;
    for (i = list.size() - 1; i >= 0; --i) if (((Item)list.get(i)).isSelected()) ++count;
    if (count == 0) return emptyItems;
    Item[] selectedItems = new Item[count];
    count = 0;
    for (i = list.size() - 1; i >= 0; --i) {
      if (((Item)list.get(i)).isSelected()) {
        selectedItems[count++] = (Item)list.get(i);
      }
    }
    assert count == selectedItems.length;
    return selectedItems;
  }
  
  /** Changes the enabled state of the download list view and of the check
   *   box used to render the rows.
   * @param b whether the view is enabled.
   */
  public void setEnabled(boolean b) {
    if (b != isEnabled())  {
      checkBox.setEnabled(b);
      super.setEnabled(b);
    }
  }

  /** @return the color to use for disabled text. */
  public java.awt.Color getDisabledColor() {
    return disabledColor;
  }
  
  /** @see getRowBounds(int, Rectangle) */
  public java.awt.Rectangle getRowBounds(int rowIndex) {
    return getRowBounds(rowIndex, new java.awt.Rectangle());
  }
  
  /** Computes the bounds for the specified row and stores the result into the
   *   given rectangle. If the rectangle is null, a new one is created.
   */
  public java.awt.Rectangle getRowBounds(int rowIndex, java.awt.Rectangle dest) {
    if (dest == null) dest = new java.awt.Rectangle();
    //Compute
    final int h = getRowHeight();
    dest.x = 0;
    dest.y = rowIndex * h;
    dest.width  = getWidth();
    dest.height = h;
    //All done
    return dest;
  }

  //== Mutator Methods ======================================================
  /** Adds the specified item to the end of the view and marks the layout as
   *   invalid.
   * @param item the item to add; may not be null.
   */
  public void addItem(Item item) {
    items.add(item);
    layoutInvalid = true;
  } //end addItem

  /** Clears all items in the list and repaints the view to reflect those
   *   changes.
   */
  public void clearItems() {
    if (items.size() > 0) {
      items.clear();
      layoutInvalid = true;
      revalidate();
      repaint();
    }
  } //end clearItems

  /** Selects all items in the list. */
  public void selectAll() {
    setAllSelected(true);
  }
  
  /** Deselects all items in the list. */
  public void deselectAll() {
    setAllSelected(false);
  }
  
  /** Sets the selected state of all items in the list. This method will fire a
   *   selection event with the boundary indicies of the first and last item;
   *   nothing happens if the list is empty.
   */
  public void setAllSelected(boolean selected) {
    ArrayList items = this.items;
    final int count = items.size();
    if (count == 0) return;
    //All selected
    for (int i = count - 1; i >= 0; --i) {
      ((Item)items.get(i)).setSelected(selected);
    }
    //Fire the event
    fireSelectionChanged(0, count - 1, false);
    //Repaint the view content
    repaint();
  }
  
  //== Layout Manager =======================================================
  /** Performs a full layout on the view; should be called when ever any of
   *   the states change that may alter the view's layout. Handles:
   * <ul>
   *   <li>@see computeColumnWidths()
   *   <li>@see computeSize()
   *   <li>@see layoutCheckBox()
   *   <li>@see computeRowFlags()
   *   <li>@see layoutHeaderLabels()
   * </ul>
   * @see paintComponent(Graphics)
   */
  protected void updateLayout() {
    computeColumnWidths(); //1
    computeSize(); //2
    layoutCheckBox(); //3
    computeRowFlags(); //4
    layoutHeaderLabels();
    if (items.size() > 0) {
      gradient = new java.awt.GradientPaint(
          0, 0, gradientStartColor, 
          0, items.size() * getRowHeight(), gradientEndColor
      );
    }
  } //end updateLayout

  /** Computes the column width for all colums.
   * @see getPreferredSize()
   * @see updateLayout()
   */
  protected void computeColumnWidths() { //1
    final int[] widths = this.columnWidths;
    final int[] offset = this.columnOffsets; //avoid field decl's
    //The Row Label Width
    widths[columnOrder[0]] = getFontMetrics(getLabelFont()).getHeight();
    //Hunt for the longest label
    final ArrayList items = this.items;
    final java.awt.FontMetrics fm = getFontMetrics(getFont());
    String name, lastName = null;
    {int w, lw = 0;
     for (int i = items.size() - 1; i >= 0; --i) {
      name = ((Item)items.get(i)).getLabel();
      if (!TextUtils.equalsNullSafe(name, lastName)) {
        w = fm.stringWidth(name);
        if (w > lw) lw = w;
        lastName = name;
      }
    } //end for i
    widths[columnOrder[1]] = lw;
    }
    //The Checkbox
    widths[columnOrder[2]] = checkBox.getPreferredSize().width;
    //The Icon
    widths[columnOrder[3]] = Math.max(
        newIcon.getIconWidth(),
        downloadIcon2.getIconWidth()
    );
    //The Item Name Labels
    lastName = null;
    {int w, lw = 0;
     for (int i = items.size() - 1; i >= 0; --i) {
      name = ((Item)items.get(i)).getName();
      if (!TextUtils.equalsNullSafe(name, lastName)) {
        w = fm.stringWidth(name);
        if (w > lw) lw = w;
        lastName = name;
      }
    } //end for i
    widths[columnOrder[4]] = lw;
    }
    //The Header Labels
    widths[columnOrder[5]] = fm.stringWidth(headersLabel);
    //Pad everything
    for (int i = widths.length - 1; i >= 0; --i) {
      widths[columnOrder[i]] += columnPadding[columnOrder[i]];
    }
    //Compute position offsets
    offset[0] = 0;
    for (int i = 1; i < offset.length; ++i) {
      offset[i] = offset[i - 1] + widths[i - 1];
    }
    //Layout is valid again
    layoutInvalid = false;
  } //end computeColumnWidths()
  
  /** Computes the preferred viewport size: the total width of all columns
   *   and the height of three rows.
   * @see getPreferredScrollableViewportSize()
   * @see updateLayout()
   */                                                          
  protected void computeSize() { //2
    int w = 0;
    final int[] widths = this.columnWidths;
    for (int i = widths.length - 1; i >= 0; --i) w += widths[i];
    //
    final int h = 3 * getRowHeight();
    viewportSize.width = w;
    viewportSize.height = h;
    
  } //end computeSize()

  /** Layout the check box; only good when the column model has changed.
   * @see updateLayout()
   */
  protected void layoutCheckBox() { //3
    //Compute x as the sum from 0 to columnOrder
    int x = 0;
    final int[] widths = this.columnWidths;
    for (int i = columnOrder[2] - 1; i >= 0; --i) x += widths[i];
    //Layout
    final java.awt.Dimension sz = checkBox.getPreferredSize();
    x = x + (widths[columnOrder[2]] - sz.width) / 2;
    int y = (getRowHeight() - sz.height) / 2;
    checkBounds.x = x;
    checkBounds.y = y;
    checkBounds.width = sz.width;
    checkBounds.height = sz.height;
    
  } //end layoutCheckBox

  /** Calculates the display flags for each row. This updates the database of
   *   flags for rows so that painting can be done easily; must be called after
   *   insertions and after alterations that could result in adjacent row
   *   labels to change.
   * <pre>
   *   bit  0.....  0 = even row color, 1 = odd row color (toggles per label group)
   *   bits 1..2..  0 = no text; 1 = top (text at row.top - half(rowHeight)), 2 = middle, 3 = bottom (text at row.bottom - half(rowHeight))
   * </pre>
   */
  protected void computeRowFlags() { //4
    final java.util.ArrayList q = this.items; //buffer fields
    final int qCount = q.size();
    byte[] flags = this.rowFlags;
    if (flags == null || flags.length < qCount) {
      flags = this.rowFlags = new byte[qCount];
    }
    //Compute 'em
    boolean tgl = false, stl;
    int i = 0, j;
    String n, nt;
    while (i < qCount) {
      n = ((Item)q.get(i)).getLabel();
      assert !TextUtils.isEmpty(n);
      j = i;
      while (j + 1 < qCount) { //scan ahead
        nt = ((Item)q.get(j + 1)).getLabel();
        //Break if no match
        if (!n.equals(nt)) {
          break;
        }
        else j += 1;
      } //end while
      
      //Now flag them
      stl = tgl;
      if (i == j) { //only one match
        flags[i] = packFlags(stl, (byte)2);
      }
      else { //multiple rows w/ matches
        final int range = j - i + 1; //assumption: range >= 2
        assert range >= 2 : range;
        //If more than two rows, mark all as no text
        if (range > 2) {
          byte burst = packFlags(stl, (byte)0);
          for (int k = i; k <= j; ++k) flags[k] = burst;
        }
        //Place the label in the middle of the group
        final int rDiv2 = range / 2;
        assert rDiv2 > 0 : rDiv2;
        if ((range & 1) == 0) { //even ranges have middle two split
          flags[i + rDiv2 - 1]
            = packFlags(stl, (byte)3);
          flags[i + rDiv2] = packFlags(stl, (byte)1);
        }
        else { //odd ranges have one row in middle that is centered
          final int mdlIndex = i + rDiv2;
          flags[mdlIndex] = packFlags(stl, (byte)2);
        }
      } //end if(sngle match)
      
      //Setup for the next iteration
      i = j + 1;
      tgl = (tgl) ? false : true;
    } //end while(i != qCount)
  } //end computeRowFlags

  /** Lays out the header labels for "Oldest" "Newest" */
  protected void layoutHeaderLabels() {
    //layout gradient
    if (items.size() > 0) {
      gradient = new java.awt.GradientPaint(
          0, 0, gradientStartColor, 
          0, items.size() * getRowHeight(), gradientEndColor
      );
    }
    final java.awt.FontMetrics fm = getFontMetrics(getLabelFont());
    newestLabelBounds.width = fm.getHeight();
    newestLabelBounds.x = columnOffsets[columnOrder[0]]
        + (columnWidths[columnOrder[0]] - newestLabelBounds.width) / 2;
    newestLabelBounds.y = 2;
    newestLabelBounds.height = fm.stringWidth(newestLabel);
    //
    oldestLabelBounds.width = newestLabelBounds.width;
    oldestLabelBounds.x = newestLabelBounds.x;
    oldestLabelBounds.height = fm.stringWidth(oldestLabel);
    oldestLabelBounds.y = items.size() * getRowHeight()
        - oldestLabelBounds.height - 2;
    
  } //end layoutHeaderLabels

//============================================================================
  /** Packs the specified flags into a byte using the format
   *   bit 0: 0 or 1, determines if background is lighter (0) or darker (1)
   *   bits 1..2: 0..3, determines row label location (no text(0),
   *     top(1), center(2), bottom(3) - respective to row bounds)
   * @param isBttm either true or false (1 or 0 in bit flag format)
   * @param cnstnt the row label location, 0..3
   * @return the byte, flags
   */
  private final byte packFlags(boolean isBttm, byte cnstnt) {
    assert ((isBttm ? 1 : 0) << 0 & ~1) == 0 : (isBttm ? 1 : 0);
    assert (cnstnt << 1 & ~6) == 0 : (int)cnstnt;
    byte flags = (byte)(((isBttm ? 1 : 0) << 0) | (cnstnt << 1));
    return flags;
  } //end packFlags

  //== java.awt.Component Overrides =========================================
  /** @inheritDoc}; updates and uses layout */
  public java.awt.Dimension getPreferredSize() {
    if (layoutInvalid) updateLayout();
    final int[] widths = this.columnWidths;
    int w = 0;
    for (int i = widths.length - 1; i >= 0; --i) w += widths[i];
    final int h = items.size() * getRowHeight();
    return new java.awt.Dimension(w, h);
  }

  /** Forces a repaint of the _check_ _box_ and _ONLY_ the check box area of
   *   the specified row.
   * @param row the row to repaint, 0...itemCount-1
   */
  public void repaintRow(int row) {
    repaint(checkBounds.x, 
            checkBounds.y + row * getRowHeight(), 
            checkBounds.width,
            checkBounds.height);
  } //end repaintRow

  /** Renders the entire view. Only the rows intersecting the clip are
   *   painted.
   */
  protected void paintComponent(java.awt.Graphics g_) {
    //Fetch some stuff and abort if we're not inside a viewport
    final javax.swing.JViewport viewport = (javax.swing.JViewport)getParent();
    if (viewport == null) return;
    if (layoutInvalid) updateLayout();
    final java.awt.Dimension vpExtentSize = viewport.getExtentSize();
    //Loop variables
    final java.awt.Rectangle clip = g_.getClipBounds(clipRect);
    final ArrayList items = this.items;
    if (items.size() == 0) { //empty list
      g_.setColor(getBackground());
      g_.fillRect(clip.x, clip.y, clip.width, clip.height);
      return;
    }
    final int length = items.size();
    final int rowHeight = getRowHeight();
    assert rowHeight > 0 : rowHeight;
    final int minRowIndex = Math.max(clip.y / rowHeight, 0);
    final int maxRowIndex = Math.min(
        minRowIndex + (clip.height + (rowHeight - 1)) / rowHeight, 
        length - 1
    );
    java.awt.Color background = getBackground();
    final int columnWidth = getWidth(); //getWidth() >= vp.extent.width
    int y = minRowIndex * rowHeight;
    //Clear it
    g_.setColor(background);
    g_.fillRect(clip.x, clip.y, clip.width, clip.height);
    //Setup fonts and grab FontMetrics
    final java.awt.Font labelFont = getFont(); //(row labels/border)
    final java.awt.FontMetrics fontMetrics = getFontMetrics(labelFont);
    final java.awt.Color textColor
      = isEnabled() ? getForeground() : getDisabledColor();
    
    //Paint the first column
    final java.awt.Graphics2D g = (java.awt.Graphics2D)g_;
    columnBounds.setBounds(
        columnOffsets[columnOrder[0]], 0,
        columnWidths[columnOrder[0]], length * rowHeight
    );
    if (columnBounds.intersects(clip)) {
      java.awt.Paint p = g.getPaint();
      try {
        g.setPaint(gradient);
        g.fillRect(columnOffsets[columnOrder[0]], clip.y, //clip.y == rowY
            columnWidths[columnOrder[0]],
            Math.min(clip.height, columnBounds.height)
        );
      }
      finally {
        g.setPaint(p);
      }
    }
    //Paint the new and old labels if both fit
    if (newestLabelBounds.height
        + oldestLabelBounds.height < getHeight() - 10
    ) {
      java.awt.FontMetrics labelMetrics = getFontMetrics(getLabelFont());
      
      if (newestLabelBounds.intersects(clip)) {
        java.awt.geom.AffineTransform t = g.getTransform();
        {int h = labelMetrics.getHeight();
         labelTransform.setTransform(0, -1, 1, 0, 
                                     (columnWidths[columnOrder[0]] - h) / 2
                                         + fontMetrics.getAscent(),
                                     newestLabelBounds.y + newestLabelBounds.height
         );
        }
        try {
          g.transform(labelTransform);
          g.setColor(labelColor);
          g.setFont(getLabelFont());
          g.drawString(newestLabel, 0, 0);
        }
        finally {g.setTransform(t);}
      } //end if(need to paint new)
      if (oldestLabelBounds.intersects(clip)) {
        java.awt.geom.AffineTransform t = g.getTransform();
        {int h = labelMetrics.getHeight();
         labelTransform.setTransform(0, -1, 1, 0, 
                                     (columnWidths[columnOrder[0]] - h) / 2
                                         + fontMetrics.getAscent(),
                                     oldestLabelBounds.y + oldestLabelBounds.height
         );
        }
        try {
          g.transform(labelTransform);
          g.setColor(labelColor);
          g.setFont(getLabelFont());
          g.drawString(oldestLabel, 0, 0);
        }
        finally {g.setTransform(t);}
      } //end if(need to paint old)
    } //end if
    
    //Paint each visible row
    final byte[] qFlags = this.rowFlags;
    byte flagBuffer = 0;
    for (int i = minRowIndex, j, k; i <= maxRowIndex; ++i, y += rowHeight) {
      final Item item = (Item)items.get(i);
      flagBuffer = qFlags[i];
      
      //Configure and clear
      switch (((flagBuffer & 1) >>> 0)) {
        case 0: background = evenRowColor; break;
        case 1: background = oddRowColor;  break;
        default: assert false : ((flagBuffer & 1) >>> 0);
      } //end switch(stripe)
      g_.setColor(background);
      j = columnOffsets[columnOrder[1]];
      g_.fillRect(j, y, clip.x + clip.width - j, rowHeight);

      //Paint the row label
      if (
        getCellBounds(i, (k = columnOrder[1]), columnBounds).intersects(clip)
      ) do {
        {final int cnstnt = (flagBuffer & 6) >>> 1;
         if (cnstnt == 0) { //no text on this row
           break;
         }
         final String n = item.getLabel();
         j = columnOffsets[k] + columnWidths[k]
             //note that only the right side is padded so only subtract one edge
             - fontMetrics.stringWidth(n)
             - columnPadding[k] / 2;
         //Compute y coord
         int textY;
         switch (cnstnt) {
           case 1: //top: half a row above this row
             textY = y - rowHeight + rowHeight / 2; break;
           case 2: //middle: within this row
             textY = y; break;
           case 3: //bottom: half a row below this row's top
             textY = y + rowHeight / 2; break;
           default: assert false : cnstnt;
             textY = y;
         }
         g_.setColor(textColor);
         g_.setFont(labelFont);
         g_.drawString(n, j, textY + fontMetrics.getAscent());
        }
      } while(false);
      
      //Paint the button
      if (
        getCellBounds(i, columnOrder[2], columnBounds).intersects(clip)
      ) {
        checkBox.getModel().setArmed(armedRow == i);
        checkBox.getModel().setPressed(pressedRow == i);
        checkBox.getModel().setRollover(rolloverRow == i);
        checkBox.getModel().setSelected(item.isSelected());
        rendererPane.paintComponent(g_, checkBox,
                  this, checkBounds.x, checkBounds.y + i * rowHeight, checkBounds.width,
                  checkBounds.height, false);
      }
      
      //Paint the icon
      if (
        getCellBounds(i, (k = columnOrder[3]), columnBounds).intersects(clip)
      ) {
        Icon icon = (item.isEnabled()) ? downloadIcon2 : newIcon;
        icon.paintIcon(this, g_,
            columnOffsets[k] + (columnWidths[k] - icon.getIconWidth()) / 2,
            y + (rowHeight - icon.getIconHeight()) / 2
        );
      }
      
      //Paint the name label
      if (
        getCellBounds(i, (k = columnOrder[4]), columnBounds).intersects(clip)
      ) do {
        //Paint the name if we have one
        final String n = item.getName();
        assert !TextUtils.isEmpty(n);
        j = columnOffsets[k] + (columnWidths[k] - fontMetrics.stringWidth(n))
            //note that only the right side is padded so only subtract one edge
            - columnPadding[k] / 2;
        int x = (rowHeight - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent();
        g_.setColor(textColor);
        g_.setFont(labelFont);
        g_.drawString(n, j, y + x);
      } while (false);
      
      if (i == 0) {
        final int k1 = columnOrder[5];
        j = columnOffsets[k1] + columnPadding[k1] / 2; //just pad the L edge
        int x = (rowHeight - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent();
        g_.setColor(textColor);
        g_.setFont(labelFont);
        g_.drawString(headersLabel, j, y + x);
      }
    } //end for i
  } //end paintComponent

//============================================================================
  /** @return the index of the row at the specified location measured in pixels
   *   from the upper left corner of the table. If no row is located there, -1
   *   is returned.
   */
  public int rowAt(int x, int y) {
    if (items.size() == 0 || y < 0 || y >= items.size() * getRowHeight()) {
      return -1;
    }
    if (x < columnOffsets[columnOrder[3]]
        || x >= columnOffsets[columnOrder[4]] + columnWidths[columnOrder[4]]
    ) {
      return -1;
    }
    return y / getRowHeight();
  }
  
  //== Model Event Listener Methods =========================================  
  public void addSelectionListener(javax.swing.event.ListSelectionListener l) {
    selectionListeners.add(l);
  }
  
  protected void fireSelectionChanged(int rfi, int rli, boolean valueIsAdjusting) {
    final Object[] items = this.selectionListeners.getItems();
    if (items != null && items.length > 0) {
      final javax.swing.event.ListSelectionEvent evt
        = new javax.swing.event.ListSelectionEvent(this, rfi, rli, valueIsAdjusting);
      for (int i = items.length - 1; i >= 0; --i) {
        ((javax.swing.event.ListSelectionListener)items[i]).valueChanged(evt);
      }
    }
  }
  
  //== Scrollable Stuff =====================================================
  public java.awt.Dimension getPreferredScrollableViewportSize() {
    if (layoutInvalid) updateLayout();
    return new java.awt.Dimension(viewportSize);
  } //end getPreferredScrollableViewportSize

  public int getScrollableBlockIncrement(
    java.awt.Rectangle visibleRect, int orientation, int direction
  ) { //whole rows for vertical scrolls
    if (orientation == javax.swing.SwingConstants.VERTICAL) {
      int h = getRowHeight();
      return (h > 0) ? Math.max(h, visibleRect.height - (visibleRect.height % h))
                    : visibleRect.height;
    }
    return visibleRect.width;
  } //end getScrollableBlockIncrement

  public boolean getScrollableTracksViewportWidth() {
    boolean r = false;
    javax.swing.JViewport parent = (javax.swing.JViewport)getParent();
    if (parent != null) {
      int w = parent.getExtentSize().width;
      if (getPreferredSize().width < w) {
        r = true;
      }
    }
    return r;
  } //end getScrollableTracksViewportWidth

  public boolean getScrollableTracksViewportHeight() {
    boolean r = false;
    javax.swing.JViewport parent = (javax.swing.JViewport)getParent();
    if (parent != null) {
      int h = parent.getExtentSize().height;
      if (getPreferredSize().height < h) {
        r = true;
      }
    }
    return r;
  } //end getScrollableTracksViewportHeight

  public int getScrollableUnitIncrement(
    java.awt.Rectangle visibleRect, int orientation, int direction
  ) { //row size for up down
    return getRowHeight();
  }
  
} //end DownloadListView
