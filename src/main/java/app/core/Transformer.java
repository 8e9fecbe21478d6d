/*
 * Pairs a forward value conversion with its backward counterpart.
 */
package app.core;

public interface Transformer {
	
	Object forward(Object value);
	Object backward(Object result);
}
