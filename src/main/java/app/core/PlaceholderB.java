/*
 * Declares another empty package-private class with no members.
 */
package app.core;

class PlaceholderB {}
