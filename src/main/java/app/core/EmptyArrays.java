/*
 * Shared zero-length Class and Object arrays, reusable wherever an empty array is needed.
 */
package app.core;

public interface EmptyArrays
{
    static final Class[] EMPTY_CLASSES = new Class[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];
}
