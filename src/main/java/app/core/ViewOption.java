package app.core;

/**
 * An option of how the article lists show their rows.
 */
public enum ViewOption {
}
