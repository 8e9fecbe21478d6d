/*
 * Keeps an int both as a field and encoded in a fixed-size byte buffer, and moves that buffer to
 * and from a random-access stream at a given offset. setValue keeps the field and the buffer in
 * step, and read refreshes both from the stream. Equality, hashing and ordering use only the int
 * value.
 */
package app.core;

import java.io.IOException;

public class IntRecord
 implements Comparable
{
  protected final byte[] buffer;
  protected int value;

  public  IntRecord( int size )
    {
     // The size is fixed here, and the int is encoded at offset 0, so the buffer must be large
     // enough to hold ByteCodec's int encoding.
     buffer = new byte[ size ];
  }

  //----------------------------------------------------------------------------

  public  void  setValue( int value )
    {
     ByteCodec.writeInt(
         value,
         buffer,
         0 );
     this.value = value;
  }

  //----------------------------------------------------------------------------

  public  int  getValue()
    {
     return(  value );
  }

  //----------------------------------------------------------------------------

  public  int  write( RandomAccessStream stream, long tableOffset )
    throws  IOException
    {
     // Writes the whole buffer at tableOffset and returns the number of bytes written, which is
     // the buffer length.
     stream.seek( tableOffset );
     stream.write( buffer, 0, buffer.length );

     return( buffer.length );
  }

  //----------------------------------------------------------------------------

  public  void  read( RandomAccessStream stream, long tableOffset )
    throws  IOException
    {
     // Fills the buffer from tableOffset, then decodes the value from offset 0 so that the field
     // and the buffer agree.
     stream.seek( tableOffset );
     stream.read( buffer, 0, buffer.length );
     value =
       ByteCodec.readInt( buffer, 0 );
  }

  //----------------------------------------------------------------------------

  public  void  reset()
    {
     setValue( 0 );
  }

  //----------------------------------------------------------------------------

  @Override
  public  boolean  equals( Object obj )
    {
     // Records with equal values are equal, whatever their buffer sizes or other bytes.
     boolean status =
        obj != null && obj instanceof IntRecord
        && this.value == ( ( IntRecord )obj ).value;

     return(  status );
  }

  //----------------------------------------------------------------------------

  @Override
  public  int  hashCode()
    {
     return(  getValue() );
  }

  //----------------------------------------------------------------------------

  public  int  compareTo( Object obj )
    {
     // A null argument gives 1, so this record sorts after null. Otherwise the values are compared
     // numerically, and an argument that is not an IntRecord fails the cast.
     int result =
         obj == null
            ? 1
            : NumberUtil.compareInt( getValue(), ( ( IntRecord )obj ).getValue() );

     return( result );
  }

}
