package app.core;

public class StatCommand extends TagWriterBase {
   /** Creates an article status request. */
   public StatCommand() {
      super(8);
   }

   protected String getPrefix() { return "STAT"; }
}
