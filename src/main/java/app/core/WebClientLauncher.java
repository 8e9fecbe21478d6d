/*
 * Opens a URL by running an external client command built from a fixed client description.
 */
package app.core;

public class WebClientLauncher extends BrowserLauncher
{

    static final ClientInfo clientInfo = new ClientInfo( "SdtWebClient", "sdtwebclient" );

    public WebClientLauncher() throws AppException
    {
    }

    @Override
    public void openUrl( final String url ) throws CommandException
    {
        try
        {
            final Process process = Runtime.getRuntime().exec( clientInfo.buildCommand( url ) );
            // Blocks the caller until the launched process exits.
            process.waitFor();
        }
        catch( Exception ex )
        {
            // Any failure, including an interrupted wait, reaches callers as a CommandException.
            throw new CommandException( ex );
        }
    }

}
