/*
 * Builds the sorted list of download tasks for one piece of a TrackLoader. It adds one
 * CountedAction per record that the optional RecordTable holds for this piece. Piece data is read
 * from the first PieceTracker source that yields bytes, with the cache manager as a fallback. When
 * data is found, it adds one PriorityAction per server.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public  class  MixedEntryList
 extends  DownloadItem
{
  /**
   * Shared zero-length result, returned when there are neither records nor sources for the piece.
   */
  private static final DownloadTask[] EMPTY = new DownloadTask[ 0 ];

  private  final RecordTable sourceFilter;

  public  MixedEntryList(
     TrackLoader owner,
     int fileLength,
     int pieceIndex,
     RecordTable sourceFilter )
    {
     super( owner, fileLength, pieceIndex );

     this.sourceFilter = sourceFilter;
  }

  //----------------------------------------------------------------------------

  protected  TrackLoader  getOwner()
    {
     return(  ( TrackLoader )getFile() );
  }

  //----------------------------------------------------------------------------
  // This method generates a comparable mixed server list.
  //----------------------------------------------------------------------------

  @Override
  protected DownloadTask[] loadSegments() {
    TrackLoader owner = getOwner();
    AppContext app = owner.getPageSource();
    ArticleStatus status = owner.getSource();
    ServerList configStore = app.getConfigStore();
    List servers = configStore.getServers();
    int pieceIndex = getNumber();
    LazyRecord[] sequencePieces;

    if( this.sourceFilter != null )
      sequencePieces = this.sourceFilter.rowsWithColumn( pieceIndex );
    else
      sequencePieces = null;

    PieceTracker[] sources = status.getSources();

    // Nothing can be built when both the records and the sources are missing or empty.
    if(  ( sequencePieces == null || sequencePieces.length == 0 ) &&
        ( sources == null || sources.length == 0 ) )
      return( MixedEntryList.EMPTY );
    else
    {
      // Choose the size of the following generic list so that it has the
      // required size after adding all comparators.
      int size = 0;

      if( sequencePieces != null )
        size += sequencePieces.length;
      // Initial capacity counts the records plus the configured servers. For example, 3 records
      // and 2 servers give 5.
      size += servers.size();

      ArrayList taskList = new ArrayList( size );

      if( sequencePieces != null )
      {
        LazyRecord source;

        for( LazyRecord piece : sequencePieces )
         {
          source = piece;
          taskList.add(
            new CountedAction(
              this,
              source.getKind( app ),
              source.getIndex( app ),
              source.getSize() ) );
        }
      }
      ByteArray array = new ByteArray( 128 );

      if( sources != null )
      {
        for( PieceTracker source : sources )
        {
          // The first source that fills the buffer wins. A source that throws IOException is
          // skipped and the next one is tried.
          try {
            source.readPiece( pieceIndex, array );
            if( array.size() > 0 )
              break;
          }
          catch( IOException e ) {}
        }
      }

      // The cache is consulted only when no tracker produced data and records exist.
      if( array.size() == 0 && sequencePieces != null )
        app.getCacheManager().readPieces( sequencePieces, array );
      if( array.size() > 0 )
      {
        Collection serverCollection;

        if( sequencePieces != null )
        {
          // The set holds all configured servers plus each record's server that is flagged for
          // article use. A server found in both places gets only one PriorityAction.
          HashSet usedServers = new HashSet( servers.size() + sequencePieces.length );
          NewsServer server;

          usedServers.addAll( servers );
          for( LazyRecord piece : sequencePieces )
          {
            server = piece.getKind( app );
            if( server.isUseForArticles() )
              usedServers.add( server );
          }
          serverCollection = usedServers;
        }
        else
          serverCollection = servers;

        for( Object obj : serverCollection )
					taskList.add( new PriorityAction( this, ( NewsServer )obj, array ) );
			}

      DownloadTask[] taskArray = new DownloadTask[ taskList.size() ];

      taskList.toArray( taskArray );
      // Arrays.sort uses natural ordering, so every task type here must implement Comparable, and
      // the result follows their compareTo.
      Arrays.sort( taskArray );
      return( taskArray );
    }
  }
}
