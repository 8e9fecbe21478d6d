/*
 * Builds cmd.exe "start" argument arrays that open or launch a path on Windows, wrapping the path
 * in quotes.
 */
package app.core;

public class WindowsCommandLauncher extends CommandLauncher
{
    @Override
    protected String[] buildOpenCommand(String verb, String path) 
    {
        // The empty quoted title stops start from treating the quoted path as the window title;
        // verb is unused.
        return new String[] {"cmd.exe", "/c", "start", "\"\"", '"'+path+'"'};
    }

    @Override
    protected String[] buildStartCommand(String verb, String title, String path) 
    {
        // The caller's title fills start's title slot unquoted, so it must already carry its own
        // quotes.
        return new String[] {"cmd.exe", "/c", "start", title, '"'+path+'"'};
    }

}
