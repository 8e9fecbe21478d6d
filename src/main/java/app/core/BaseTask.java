/*
 * Abstract base that adds no members of its own to KeyValueStore.
 */
package app.core;

public abstract class BaseTask implements KeyValueStore {
}
