package app.core;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;

/**
 * De- and encode font descriptions.
 */
public class FontCodec {

  private static final HashMap STYLE_CODES = new HashMap(16);

  static {
    // mapping from name to style code
    STYLE_CODES.put("PLAIN",      new Integer(Font.PLAIN));
    STYLE_CODES.put("BOLD",       new Integer(Font.BOLD));
    STYLE_CODES.put("ITALIC",     new Integer(Font.ITALIC));
    STYLE_CODES.put("BOLDITALIC", new Integer(Font.BOLD + Font.ITALIC));
  }


  private FontCodec() {
  }


  /**
   * Parses a font description of the form "name-style-size" and
   * creates a font from it. Missing or invalid parts are taken
   * from the base font.
   */
  public static Font parseFont(String str, Font baseFont) {
    if(TextUtils.isEmpty(str)) return baseFont;

    HashMap map = new HashMap(16);
    int len = str.length();

    String nameStr = str;
    String styleStr = null;
    String sizeStr = null;

    int i1 = str.lastIndexOf('-');
    if(i1 > 0 && i1 < len - 1) {  // hyphen must not be first or last character
      int i2 = str.lastIndexOf('-', i1 - 1);
      if(i2 > 0 && i2 < i1 - 1) {  // hyphen must not be first character or directly precede the last hyphen
        nameStr = str.substring(0, i2);
        styleStr = str.substring(i2 + 1, i1);
        sizeStr = str.substring(i1 + 1);
      }
      else {
        nameStr = str.substring(0, i1);
        styleStr = str.substring(i1 + 1);
      }
    }

    if(TextUtils.isEmpty(nameStr)) nameStr = baseFont.getFamily();
    map.put(TextAttribute.FAMILY, nameStr);

    int style = baseFont.getStyle();
    if(!TextUtils.isEmpty(styleStr)) {
      Integer iStyle = (Integer) STYLE_CODES.get(styleStr.toUpperCase());
      if(iStyle != null) style = iStyle.intValue();
    }
    if((style & Font.BOLD) != 0) map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
    if((style & Font.ITALIC) != 0) map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);

    int size = baseFont.getSize();
    if(!TextUtils.isEmpty(sizeStr)) {
      try { size = Integer.parseInt(sizeStr); }
      catch(NumberFormatException x) {}
    }
    map.put(TextAttribute.SIZE, new Float(size));

    return new Font(map);
  }

  public static String formatFont(Font font) {
    if(font == null) return "";

    TextBuffer buf = new TextBuffer(64);
    buf.append(font.getFamily());
    buf.append('-');
    switch(font.getStyle()) {
      default:              buf.append("PLAIN");      break;
      case Font.BOLD:       buf.append("BOLD");       break;
      case Font.ITALIC:     buf.append("ITALIC");     break;
      case Font.BOLD + Font.ITALIC: buf.append("BOLDITALIC"); break;
    }
    buf.append('-');
    buf.append(font.getSize());
    return buf.toString();
  }

}
