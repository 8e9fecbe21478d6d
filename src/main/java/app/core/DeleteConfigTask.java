/*
 * Loads the runtime configuration from the settings' data directory and hands its ini file to
 * DialogUtils. It then asks the user to confirm deleting all configuration data.
 */
package app.core;

import javax.swing.JOptionPane;

public class DeleteConfigTask implements Runnable
{
    final Settings application;
    
    public DeleteConfigTask (final Settings app)
    {
        super();
        this.application = app;
    }
    
    public void run()
    {
        final RuntimeConfig config = new RuntimeConfig (this.application.getDataDir());
        config.load();
        DialogUtils.loadIni (config.getIniFile());
        final int code = JOptionPane.showConfirmDialog (
                null,
                "Do you want to delete all Zenrero configuration data?",
                "Confirm Delete",
                JOptionPane.YES_NO_OPTION);
        // Any answer other than Yes, including closing the dialog, ends the process with status 1.
        // On Yes, run just returns.
        if (code != JOptionPane.YES_OPTION) {
            System.exit (1);
        }
    }
}
