/*
 * TagWriterBase subclass that passes 16 to its base constructor and supplies the prefix OVER.
 */
package app.core;

public class OverLabel extends TagWriterBase {
   public OverLabel() {
      super(16);
   }

   protected String getPrefix() {
      return "OVER";
   }
}
