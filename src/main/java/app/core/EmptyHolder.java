/*
 * Declares no members; it has only the implicit default constructor.
 */
package app.core;

class EmptyHolder {
}
