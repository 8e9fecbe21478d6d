package app.core;

// maps download and part states to the case numbers used in the switch statements of DownloadQueue
class DownloadQueueStateMap {
    /**
     * Arrays are sized by the enums at class load. An unmapped constant keeps 0, which the
     * switches treat as no listed case.
     */
    static final int[] statusMap = new int[GroupStatus.values().length];
    static final int[] downloadStateMap = new int[DownloadState.values().length];

    static {
        // Each entry has its own try, so a constant missing at run time leaves only its own slot
        // at 0.
        try {
            statusMap[GroupStatus.DOWNLOADED.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            statusMap[GroupStatus.PARTIALLY_DOWNLOADED.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            statusMap[GroupStatus.DOWNLOAD_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            statusMap[GroupStatus.SCHEDULED_FOR_DOWNLOAD.ordinal()] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            statusMap[GroupStatus.DOWNLOADING.ordinal()] = 5;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            downloadStateMap[DownloadState.DOWNLOADING.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            downloadStateMap[DownloadState.DOWNLOADED.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
    }
}
