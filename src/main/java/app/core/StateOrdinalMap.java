/*
 * Maps each ConnectionState ordinal to 1 for IDLE, 2 for DOWNLOADING and 0 otherwise; a missing
 * constant just leaves its entry at 0.
 */
package app.core;

class StateOrdinalMap {
    static final int[] stateOrdinals = new int[ConnectionState.copyValues().length];

    static {
        try {
            stateOrdinals[ConnectionState.IDLE.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            stateOrdinals[ConnectionState.DOWNLOADING.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
    }
}
