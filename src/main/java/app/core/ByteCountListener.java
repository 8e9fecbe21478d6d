/*
 * Callback contract that receives a byte-count value as a long.
 */
package app.core;

public interface ByteCountListener
{
  void onBytes( long value );
}
