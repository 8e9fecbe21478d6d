/*
 * Six states a download can be in, from not downloaded through assembled, plus missing and error.
 */
package app.core;

public enum DownloadState {
   NOT_DOWNLOADED,
   DOWNLOADING,
   DOWNLOADED,
   ASSEMBLED,
   MISSING,
   ERROR;
}
