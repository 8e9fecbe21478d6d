/*
 * Callback for a loaded IniConfig and for a ConfigWriter; the latter may throw IOException.
 */
package app.core;

import java.io.IOException;

public interface TaskListener
{
    public void onIniLoaded(final IniConfig env);
    public void onConfigWritten(final ConfigWriter writer) throws IOException;
}
