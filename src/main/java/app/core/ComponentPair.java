/*
 * Holds two AWT components as a fixed pair, set once by the constructor and read back unchanged.
 */
package app.core;

import java.awt.Component;

public class ComponentPair
{
	private final Component first;
	private final Component second;

	/**
	 * Neither argument is checked, so either slot may hold null.
	 */
	public ComponentPair( Component first, Component second ) {
		this.first  = first;
		this.second = second;
	}
	public Component getFirst() {
		return first;
	}
	public Component getSecond() {
		return second;
	}
}
