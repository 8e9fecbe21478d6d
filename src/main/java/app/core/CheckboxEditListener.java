/*
 * Edit callback that stores the new cell value, cast to Boolean, in the edited row's first value
 * slot, then repaints that row so it shows.
 */
package app.core;

class CheckboxEditListener implements Callback {
   final ServerConfigPanel panel;

   CheckboxEditListener(ServerConfigPanel panel) {
      this.panel = panel;
   }

   public void handle(Object oldValue, Object newValue, int row, int column) {
      this.panel.serverTable.getRow(row).getValues()[0] = (Boolean)newValue;
      this.panel.serverTable.repaintRow(row);
   }
}
