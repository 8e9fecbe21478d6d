/*
 * Builds a static table from each UnpackState ordinal to a fixed code from 1 to 7, sized by the
 * number of states that copyValues returns. Each assignment has its own try block that ignores
 * NoSuchFieldError, so a missing constant leaves its slot at 0, as does any state not listed.
 */
package app.core;

class StatusOrdinalMap {
  static final int[] ordinalMap = new int[UnpackState.copyValues().length];

  static {
    try {
      ordinalMap[UnpackState.UNPACKING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {
      // ignore
    }

    try {
      ordinalMap[UnpackState.WAITING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {
      // ignore
    }

    try {
      ordinalMap[UnpackState.READY_TO_UNPACK.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {
      // ignore
    }

    try {
      ordinalMap[UnpackState.DONE.ordinal()] = 4;
    }
    catch (NoSuchFieldError e) {
      // ignore
    }

    try {
      ordinalMap[UnpackState.ERROR.ordinal()] = 5;
    }
    catch (NoSuchFieldError e) {
      // ignore
    }

    try {
      ordinalMap[UnpackState.CANCELING.ordinal()] = 6;
    }
    catch (NoSuchFieldError e) {
      // ignore
    }

    try {
      ordinalMap[UnpackState.CANCELED.ordinal()] = 7;
    }
    catch (NoSuchFieldError e) {
      // ignore
    }
  }
}
