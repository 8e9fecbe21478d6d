package app.core;

/**
 * Placeholder class.
 */
class Placeholder {}
