/*
 * Editor page that validates the form fields of a news server, then creates or updates the
 * NewsServer and registers it with the server list. apply throws DataException with a localized
 * message at the first failed check. All checks run before any server is created or changed, so a
 * failure leaves the existing configuration untouched. getTitle and the other accessors expose the
 * page to its host.
 */
package app.core;

import java.awt.Component;

public class ServerEditDialog extends ServerSettingsPanel
 implements ApplyablePage
{
  /**
   * Reused by every formatted message; each call sets only the slots its message needs.
   */
  private final Object[] messageArgs = new Object[ 4 ];

  public ServerEditDialog( AppContext app ) {
    this( app, null );
  }

  public ServerEditDialog( AppContext app, NewsServer server ) {
    super( app, server );
  }

  public NewsServer getServer() {
    return( server );
  }

  public void apply()
    throws  DataException
  {
    int port = 119;   // Standard port is set as default.
    String s =  "";

    // Neither the name nor the port may be empty.
    String name = nameField.getText();
    // Checks run in a fixed order (name, port text, authentication fields, port range, nickname),
    // and only the first failure is reported.
    if( TextUtils.isEmpty( name ) )
      throw( new DataException( labels.lookup( "dialog.server.message.name_missing" ) ) );

    s = portField.getText();
    if( TextUtils.isEmpty( s ) )
      throw( new DataException( labels.lookup( "dialog.server.message.port_missing" ) ) );

    boolean authenticate = authCheck.isSelected();
    String userName = authNameField.getText();
    String password = passwordField.getText();

    if( authenticate )
    {
      if( TextUtils.isEmpty( userName ) )
        throw( new DataException( labels.lookup( "dialog.server.message.auth_name_missing" ) ) );

      if( TextUtils.isEmpty( password ) )
        throw( new DataException( labels.lookup( "dialog.server.message.auth_pass_missing" ) ) );
    }

    try{
      port = Integer.parseInt( s );
      // Out-of-range values go through the same catch as unparsable text. So "0", "70000" and
      // "abc" all give the port_invalid message with the bounds 1 and 65535.
      if( port < 1 || port > 65535 )
        throw( new NumberFormatException() );
    }
    catch( NumberFormatException ne ) {
      messageArgs[ 0 ] = s;
      messageArgs[ 1 ] = new Integer( 1 );
      messageArgs[ 2 ] = new Integer( 65535 );
      throw( new DataException( bundles.format(
                                  labels.lookup( "dialog.server.message.port_invalid" ),
                                  messageArgs ) ) );
    }

    // The nickname must be valid.
    String nickname = nickField.getText();
    if( !app.getConfigStore().isNameAvailable( nickname, server ) ) {
      messageArgs[ 0 ] = nickname;
      throw( new DataException( bundles.format( labels.lookup( "dialog.server.message.nick_invalid" ), messageArgs ) ) );
    }

    boolean add    = ( server == null );
    boolean update = false;
    int connectionLimit = serverHelper.getBufferLimit();

    int rateLimit = serverHelper.getStartIndex();

    // A new server gets a freshly allocated id. For an existing one, update becomes true only if
    // either limit differs from the values read from serverHelper.
    if( add )
    {
      server = NewsServer.fromConfig(
                 app,
                 app.getConfigStore().allocateServerId() );
    }
    else {
      // Force a disconnect if the limits have been modified.
      update = server.getConnectionLimit() != connectionLimit ||
               server.getRateLimit() != rateLimit;
    }
    // The fields are copied only after every check has passed.
    server.setName( name );
    server.setNickname( nickname );
    server.setPort( port );
    server.setSslEnabled( sslCheck.isSelected() );
    server.setAuthenticate( authenticate );
    server.setUserName( userName );
    server.setPassword( password );

    serverHelper.applyTo( server );
    server.notifyServerChanged();


    ServerList serverList = app.getConfigStore();

    // New servers are added and the configuration is saved at once; edited ones are reported
    // through onServerChanged.
    if( add )
    {
      serverList.addServer( server );
      serverList.saveConfig();
    }
    else {
      serverList.onServerChanged( server );
    }

    // Idle connections are closed only after the new limits have been applied to the server.
    if( update )
      server.getConnection().closeIdle();

    app.getTabbedPane().refreshTabs();
  }

  //-----------------------------------------------------------------------------

  public String getTitle()
  {
    String title;

    // When editing, the title embeds the server's toString; when adding, a fixed label is used.
    if( server != null )
    {
      messageArgs[ 0 ] = server.toString();
      title = bundles.format( labels.lookup( "dialog.server.label.title_edit" ), messageArgs );
    }
    else
      title = labels.lookup( "dialog.server.label.title_add" );

    return( title );
  }

  public boolean isActive() {
    return( true );
  }

  public Component getView() {
    return( this );
  }

  public BundleLoader getSettings() {
    return( bundles );
  }

  public NamedItemList[] getGroups() {
    return( actionGroups );
  }
}
