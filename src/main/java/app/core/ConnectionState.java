package app.core;

/** An enumerated type that holds the state of a fetching connection. */
public enum ConnectionState {
   /** Indicates that a connection is not started yet. */
   NOT_STARTED,
   /** Indicates an idle connection. */
   IDLE,
   /** Indicates a connection that is in the state of downloading. */
   DOWNLOADING;

   public static final ConnectionState[] copyValues() { return values().clone(); }
}
