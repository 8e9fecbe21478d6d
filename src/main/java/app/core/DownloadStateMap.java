/*
 * Builds a table once, at class load, from each DownloadState ordinal to a case number from 1 to
 * 6.
 */
package app.core;

// maps part states to the case numbers used in the switch statements of DownloadManager
class DownloadStateMap {
    /**
     * The table is sized by the number of enum constants, so every ordinal is a valid index; a
     * state given no number reads 0.
     */
    static final int[] stateIndex = new int[DownloadState.values().length];

    static {
        // Each NoSuchFieldError catch skips one constant that is absent at run time, leaving its
        // entry 0 instead of failing class initialization.
        try {
            stateIndex[DownloadState.DOWNLOADED.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            stateIndex[DownloadState.ASSEMBLED.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            stateIndex[DownloadState.NOT_DOWNLOADED.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            stateIndex[DownloadState.MISSING.ordinal()] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            stateIndex[DownloadState.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            stateIndex[DownloadState.DOWNLOADING.ordinal()] = 6;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
    }
}
