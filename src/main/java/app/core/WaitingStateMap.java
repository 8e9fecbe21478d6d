/*
 * Lookup table indexed by UnpackState ordinal: WAITING holds 1 and every other state holds 0.
 */
package app.core;

class WaitingStateMap
{
    static final int[] stateIndex =
 new int[ UnpackState.copyValues().length ];

  static
   {
    try {
      stateIndex[ UnpackState.WAITING.ordinal() ] = 1;
    }
    catch( NoSuchFieldError ne )
     {}
  }
}
