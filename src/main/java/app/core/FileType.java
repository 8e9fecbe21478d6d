/*
 * Holds one file-type entry: a fixed extension, a numeric type, and an optional subtype and
 * description. fromConfig reads an entry from a settings store, and handle writes the same four
 * keys as a "FileType" section, so the two must agree on key names. copyFrom overwrites the
 * mutable fields from another entry that has the same extension.
 */
package app.core;

import java.io.IOException;

public class FileType
 implements ItemConsumer
{
  private final String extension;
  private int type;
  private String subtype;
  private String description;

  public FileType( String ext, int type )
  {
    this.extension = ext;
    this.type = type;
  }

  /**
   * Returns null unless the extension is non-empty and the type is non-zero. Missing keys default
   * to null and 0, so an absent or partial section yields no entry.
   */
  public static FileType fromConfig( SettingsStore config )
  {
    String ext = config.getString( "extension", ( String )null );
    int type = config.getInt( "type", 0 );
    FileType ft;

    if ( !TextUtils.isEmpty( ext ) && type != 0 )
    {
      ft = new FileType( ext, type );
      ft.setDescription( config.getString( "description", ( String )null ) );
      ft.setSubtype( config.getString( "subtype", ( String )null ) );
    }
    else
      ft = null;

    return ft;
  }

  public int getType()
  {
    return ( type );
  }

  public String getExtension()
  {
    return ( extension );
  }

  public String getSubtype()
  {
    return ( subtype );
  }

  public void setSubtype( String label )
  {
    this.subtype = label;
  }

  public String getDescription()
  {
    return ( description );
  }

  public void setDescription( String description )
  {
    this.description = description;
  }

  //----------------------------------------------------------------------------
  //                               Object methods
  //----------------------------------------------------------------------------

  @Override
  public boolean equals( Object o )
  {
    boolean equal;

    // All four fields must match, and subtype and description may be null on both sides. The
    // extension is dereferenced, so it must be non-null.
    if ( o != null && o instanceof FileType )
    {
      FileType ft = ( FileType )o;
      equal = this.type == ft.type && this.extension.equals( ft.extension ) &&
        TextUtils.equalsNullSafe( this.subtype, ft.subtype ) &&
        TextUtils.equalsNullSafe( this.description, ft.description );
    }
    else
      equal = false;

    return ( equal );
  }

  /**
   * Hashes only the extension, which equals also compares, so equal entries share a hash code.
   */
  @Override
  public int hashCode()
  {
    return ( extension.hashCode() );
  }

  //----------------------------------------------------------------------------

  public void copyFrom( FileType target )
  {
    // The extension is final and is not copied, so the source must have the same extension; only
    // type, subtype and description change.
    assert this.extension.equals( target.extension ) :
      this.extension + ", " + target.extension;

    this.type = target.type;
    this.subtype = target.subtype;
    this.description = target.description;
  }

  public void handle( ConfigWriter writer )
    throws IOException
  {
    // Writes a section header and then the four keys that fromConfig reads; a null subtype or
    // description goes to the writer as it is.
    writer.beginSection( "FileType" );
    writer.write( "extension", this.extension );
    writer.write( "type", this.type );
    writer.write( "subtype", this.subtype );
    writer.write( "description", this.description );
  }
}
