/*
 * Abstract base that fetches the shared text layout helper at construction; its active flag starts
 * false and has no setter here.
 */
package app.core;

public abstract class BaseComponent implements UiConstants {
   protected final TextLayoutHelper context;
   private boolean active = false;

   public BaseComponent() {
      this.context = TextLayoutHelper.getInstance();
   }

   public boolean isActive() {
      return this.active;
   }
}
