package app.core;

//checkable labeled item
public class Item
{
	//item label/display name
	private final String label;
	//item name/mask
	private final String name;
	//true is item is enabled
	private boolean enabled;
	//true if item is selected
	private boolean selected = false;
	//optional associated value
	private final Object value;

	public Item( String n, String l, boolean e, Object v ) {
		name    = n;
		label   = l;
		enabled = e;
		value   = v;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected( boolean b ) {
		selected = b;
	}
	public void toggle() {
		selected = !selected;
	}
	public String getLabel() {
		return label;
	}
	public String getName() {
		return name;
	}
	public Object getValue() {
		return value;
	}
}
