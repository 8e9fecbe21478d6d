/*
 * Declares a single accessor for objects that report a title.
 */
package app.core;

public interface Titled
{
    String getTitle();
}
