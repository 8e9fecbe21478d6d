/*
 * Callback contract that receives a byte count as a long.
 */
package app.core;

public interface ByteCountConsumer
{
  void onBytes( long count );
}
