/*
 * Receives text through a single write method that implementations define.
 */
package app.core;

public interface TextSink {
   void write(String text);
}
