package app.core;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/** Renderer capable of displaying both icon and text. */
public class LabeledIconCellRenderer extends DefaultListCellRenderer {

   /** Construct this renderer. */
   public LabeledIconCellRenderer() { }

   /** Render the text and icon of the given value. */
   @Override
   public Component getListCellRendererComponent(JList list, 
                                                 Object value,
                                                 int index, 
                                                 boolean isSelected, 
                                                 boolean cellHasFocus) { 
      // null values are rendered empty
      String text = null;
      Icon icon = null;
      if(value != null) { 
         if(value instanceof TextOrIcon) {
            TextOrIcon tri = (TextOrIcon)value;
            text = tri.text;
            icon = tri.icon;
         } else {
            text = value.toString();
         }
      }
      Component ret = super.getListCellRendererComponent(list, text, index,
                                                         isSelected, cellHasFocus);
      setIcon(icon);
      return ret;
   }
}
