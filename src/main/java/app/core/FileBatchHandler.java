/*
 * Drop listener that passes the dropped files to an NzbTabbedPane, first through openDroppedFiles
 * and then through openNzbFiles with the flag set to true.
 */
package app.core;

import java.io.File;

class FileBatchHandler extends FileDropListener
{
    final NzbTabbedPane host;
    
    public FileBatchHandler (final NzbTabbedPane host, final int acceptedActions) {
        super (acceptedActions);
        this.host = host;
    }
    
    protected void onFilesDropped (final File[] files)
    {
        this.host.openDroppedFiles (files);
        this.host.openNzbFiles (files, true);
    }
}
