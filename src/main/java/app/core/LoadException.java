package app.core;

/**
 * Exception for signalling problems while loading.
 */
public class LoadException extends Exception {
}
