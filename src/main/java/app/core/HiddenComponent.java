/*
 * An empty package-private AWT Component subclass that adds no behavior.
 */
package app.core;

import java.awt.Component;

class HiddenComponent extends Component { }
