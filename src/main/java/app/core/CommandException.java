/*
 * Checked exception built from either a cause or a message text.
 */
package app.core;

public class CommandException extends Exception
{
  public CommandException( Throwable ex ) {
    super( ex );
  }

  public CommandException( String msg ) {
    super( msg );
  }
}
