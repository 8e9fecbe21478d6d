/*
 * Abstract key-value store with a helper that parses a string as a URL and returns its protocol,
 * e.g. "http", throwing MalformedURLException when the string cannot be parsed.
 */
package app.core;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class UrlBasedStore
 implements KeyValueStore
{
  protected UrlBasedStore()
  {
    super();
  }

  protected String getProtocol2( String url )
    throws  MalformedURLException
  {
    URL _url = new URL( url );
    return( _url.getProtocol() );
  }
}
