/*
 * Reads and writes the fields of one fixed-layout record that sits at an offset inside a shared
 * byte array. Type is byte 0, status byte 1, priority byte 2, and a long timestamp starts at byte
 * 4 through ByteCodec. Setters flag the owning RecordBlock as dirty so it can tell that the array
 * changed.
 */
package app.core;

public class ByteRecord
{
  byte[] data = null;
  /**
   * Minus one marks an unbound record. Every accessor asserts it is non-negative, so data, offset
   * and owner must all be set before use.
   */
  int offset = -1;
  RecordBlock owner = null;

  public  ByteRecord()
  {
    super();
  }

  //----------------------------------------------------------------------------

  public  int  getType()
    {
     assert offset >= 0: offset;

     // Masking turns the signed byte into 0..255, so a stored -1 reads back as 255.
     return(  data[ offset + 0 ] & 0xFF );
  }

  //----------------------------------------------------------------------------

  public  void  setType( int newType )
    {
     assert offset >= 0: offset;
     // Only 0..255 passes; 256 has bit 8 set and fails the assertion.
     assert( newType & ~0xFF )
      == 0: newType;

     data[ offset + 0 ] = ( byte )newType;
     owner.dirty = true;
  }

  //----------------------------------------------------------------------------

  public  int  getStatus()
    {
     assert offset >= 0: offset;

     return(  data[ offset + 1 ] & 0xFF );
  }

  //----------------------------------------------------------------------------

  public  void  setStatus( int newStatus )
    {
     assert offset >= 0: offset;
     assert( newStatus & ~0xFF )
      == 0: newStatus;

     int idx = offset + 1;

     // Writing only on a real change keeps the owner from being flagged dirty when the same status
     // is set again.
     if(( data[ idx ] & 0xFF )
        != newStatus )
      {
       data[ idx ] = ( byte )newStatus;
       owner.dirty = true;
    }
  }

  //----------------------------------------------------------------------------

  public  int  getPriority()
    {
     assert offset >= 0: offset;

     return(  data[ offset + 2 ] & 0xFF );
  }

  //----------------------------------------------------------------------------

  public  void  setPriority( int newPriority )
    {
     assert offset >= 0: offset;
     assert( newPriority & ~0xFF )
      == 0: newPriority;

     int idx = offset + 2;

     if(( data[ idx ] & 0xFF )
        != newPriority )
      {
       data[ idx ] = ( byte )newPriority;
       owner.dirty = true;
    }
  }

  //----------------------------------------------------------------------------

  public  long  getTimestamp()
    {
     assert offset >= 0: offset;

     // A record of type 0 holds no timestamp.
     return(  getType() != 0
        ? ByteCodec.readLong( data, offset + 4 )
        : -1 );
  }

  //----------------------------------------------------------------------------

  public  void  setTimestamp( long value )
    {
     assert offset >= 0: offset;

     ByteCodec.writeLong( value, data, offset + 4 );
     owner.dirty = true;
  }

//- ByteRecord
}
