/*
 * Plain settings holder for one table column. The constructors go through the setters, so the
 * width floor applies from the start. The header text is derived from the value, and the title is
 * stored separately.
 */
package app.core;

import java.util.Comparator;

import javax.swing.Icon;

/**
 * Defines column specific settings.
 * 
 */
public class GridColumn implements UiConstants {

	// String, Icon, Titled or TextOrIcon
	protected Object value = null;

	/**
	 * Never below 5 when set through setWidth. Enabling fixed width also sets it to 5.
	 */
	protected int width;

	protected boolean sortable = true;

	protected boolean pressed = false;

	protected boolean clickable = true;

	protected boolean fixedWidth = false;

	/**
	 * Integer.MIN_VALUE until setOrder is called. setOrder accepts only positive values.
	 */
	protected int order = Integer.MIN_VALUE;

	protected int groupLevel = 0;

	protected int alignment = LEFT;

	protected int count = 0;

	protected String title = null;

	protected String tooltip = null;

	private Comparator comparator = null;

	private CellPainter renderer = null;

	private Tagged editor = new TableHeaderStyle();

	public GridColumn(final String title, final int width) {
		this(title, null, width);
	}

	public GridColumn(final Icon icon, final int width) {
		this(icon, null, width);
	}

	/**
	 * getText reads the value, not the title, so the two can differ.
	 */
	public GridColumn(final Object value, final String title, final int width) {
		setValue(value);
		setTitle(title);
		setWidth(width);
	}

	public void setValue(final Object value) {
		this.value = value;
	}

	public Object getValue() {
		return this.value;
	}

	/**
	 * Widths under 5, including negative ones, are raised to 5. For example, setWidth(2) stores 5.
	 */
	public void setWidth(int width) {
		if(width < 5) {
			width = 5;
		}
		this.width = width;
	}

	public int getWidth() {
		return this.width;
	}

	public void setSortable(final boolean sortable) {
		this.sortable = sortable;
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setClickable(final boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isClickable() {
		return clickable;
	}

	/**
	 * Enabling fixed width resets the width to 5. Disabling it leaves the width unchanged.
	 */
	public void setFixedWidth(final boolean fixedWidth) {
		this.fixedWidth = fixedWidth;
		if (fixedWidth) {
			width = 5;
		}
	}

	public boolean isFixedWidth() {
		return fixedWidth;
	}

	public void setOrder(final int order) {
		if (order <= 0) {
			throw new IllegalArgumentException("Order must be > 0.");
		}
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	protected void setGroupLevel(final int groupLevel) {
		this.groupLevel = groupLevel;
	}

	public int getGroupLevel() {
		return groupLevel;
	}

	public void setAlignment(final int alignment) {
		this.alignment = alignment;
	}

	public int getAlignment() {
		return alignment;
	}

	public int getCount() {
		return count;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public Comparator getComparator() {
		return comparator;
	}

	public void setComparator(final Comparator comparator) {
		this.comparator = comparator;
	}

	public CellPainter getRenderer() {
		return renderer;
	}

	public void setRenderer(final CellPainter renderer) {
		this.renderer = renderer;
	}

	/**
	 * Returns null for a null value or for any other type, such as an Icon.
	 */
	public String getText() {
		if (value != null) {
			if (value instanceof String) {
				return (String)value;
			}
			if (value instanceof Titled) {
				return ((Titled)value).getTitle();
			}
			if (value instanceof TextOrIcon) {
				return ((TextOrIcon)value).text;
			}
		}
		return null;
	}

	/**
	 * An explicit tooltip takes precedence. Otherwise the header text is used, which can be null.
	 */
	public String getTooltip() {
		if (tooltip != null) {
			return tooltip;
		} else {
			return getText();
		}
	}

	public void setTooltip(final String tooltip) {
		this.tooltip = tooltip;
	}
}
