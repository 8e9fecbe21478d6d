/*
 * Builds Windows cmd.exe "start" command lines that open a URL. The empty quoted argument fills
 * start's window-title slot, so the quoted URL is not taken as the title.
 */
package app.core;

public class CmdBrowserLauncher
 extends CommandLauncher
{
  @Override
  protected String[] buildOpenCommand( String program, String url )
  {
    return
      new String[]{ "cmd.exe", "/c", "start", "\"\"", '"' + url + '"' };
  }

  @Override
  protected String[] buildStartCommand(
    String program,
    String arg,
    String url )
  {
    return new String[]{ "cmd.exe", "/c", "start", arg, '"' + url + '"' };
  }
}
