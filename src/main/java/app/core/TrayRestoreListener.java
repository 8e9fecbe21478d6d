/*
 * On any click, shows the frame, reapplies the extended state given at construction and removes
 * the icon from the tray. SystemTray and TrayIcon are reached only by reflection, so the tray and
 * icon are held as plain Objects.
 */
package app.core;

import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;

class TrayRestoreListener extends MouseAdapter {
   private final Frame frame;
   private final int state;
   private final Object tray, trayIcon;

   public TrayRestoreListener(Frame frame, int state, Object tray, Object icon) {
      this.frame = frame;
      this.state = state;
      this.tray = tray;
      this.trayIcon = icon;
   }

   public void mouseClicked(MouseEvent e) {
      frame.setVisible(true);
      frame.setExtendedState(state);
      // If a class or the remove method cannot be found or invoked, the exception is swallowed and
      // only the frame is restored.
      try {
         Class<?> st = Class.forName("java.awt.SystemTray");
         Class<?> ti = Class.forName("java.awt.TrayIcon");
         // REMOVE THE TRAY ICON BY REFLECTION
         Method remove = st.getMethod("remove", new Class[] {ti});
         remove.invoke(tray, new Object[] {trayIcon});
      } catch (Exception ex) { }
   }
}
