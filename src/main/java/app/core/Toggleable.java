/*
 * Something with an on/off state that can be read and set.
 */
package app.core;

public interface Toggleable
{
	public boolean isOn();

	public void setOn(boolean on);
}
