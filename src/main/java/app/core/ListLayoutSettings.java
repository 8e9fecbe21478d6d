/*
 * Holds list-layout options (a column count and uniform-size flags) on top of the inherited layout
 * settings, and notifies the owning FormLayout through settingsChanged() whenever either value
 * changes. The constructor seeds defaults through the setters, applyProperties reads string values
 * from a property map, and toString turns the flags back into text.
 */
package app.core;

public class ListLayoutSettings extends LayoutSettings {
  
  //Instance Data
  private int columns = 1;
  private int uniformFlags = 0;
  final FormLayout owner;

  public ListLayoutSettings(FormLayout list) {
    super(list);
    // Must be assigned before any setter below runs, since each setter calls
    // owner.settingsChanged().
    owner = list;
    setColumns(FormLayout.toInteger(2));
    setUniformFlags(FormLayout.toInteger(0));
    setIpadding(new Integer[] {FormLayout.DEFAULT_PADDING, FormLayout.DEFAULT_PADDING});
    setFill(new Integer[] {FormLayout.DEFAULT_PADDING, FormLayout.DEFAULT_PADDING});
    setPadding(new Integer[] {FormLayout.DEFAULT_PADDING, FormLayout.DEFAULT_PADDING,
                              FormLayout.DEFAULT_PADDING, FormLayout.DEFAULT_PADDING});
    setSpacing(new Integer[] {FormLayout.DEFAULT_PADDING, FormLayout.DEFAULT_PADDING,
                                  FormLayout.DEFAULT_PADDING, FormLayout.DEFAULT_PADDING});
    setBorder(Boolean.FALSE);
    setAlignment(FormLayout.toInteger(2));
    setExpand(FormLayout.toInteger(0));
  } //end ctor
  
  @Override
  public void applyProperties(java.util.Map settings) {
    super.applyProperties(settings);
    //"cols" is only used when "columns" is missing
    if (settings.get("columns") != null) {
      setColumns(Integer.parseInt((String)settings.get("columns")));
    }
    if (settings.get("uniform") != null) {
      setUniformFromString((String)settings.get("uniform"));
    }
    if (settings.get("columns") == null && settings.get("cols") != null) {
      setColumns(Integer.parseInt((String)settings.get("cols")));
    }
  }
  
  //== Property Accessors =================================================
  
  public int getColumns() { return columns; }
  public void setColumns(int nbr) { columns = nbr; owner.settingsChanged(); }
  
  public int getUniformFlags() { return uniformFlags; }
  public void setUniformFlags(int flags) { uniformFlags = flags; owner.settingsChanged(); }
  public void setUniformFromString(String str) {
    // Matching ignores case: "x" sets bit 0x40 (64), "y" sets bit 0x80 (128) and "xy" sets both
    // (192), while any other text, including null, clears the flags to 0.
    if ("x".equalsIgnoreCase(str)) {
      setUniformFlags(64);
    }
    else if ("y".equalsIgnoreCase(str)) {
      setUniformFlags(128);
    }
    else if ("xy".equalsIgnoreCase(str)) {
      setUniformFlags(192);
    }
    else {
      setUniformFlags(0);
    }
  }
  
  //== Our Methods ========================================================
  
  @Override
  public String toString() {
    java.lang.StringBuffer buff = new java.lang.StringBuffer(150);
    buff.append("columns=");
    buff.append(getColumns());
    int uflgs = getUniformFlags();
    String f = "";
    // Only bits 0x40 and 0x80 are read, so flags of 192 give "uniform=xy" and flags of 0 leave out
    // the uniform part entirely.
    if ((uflgs & 0x40) != 0) f += "x";
    if ((uflgs & 0x80) != 0) f += "y";
    if (f.length() > 0) {
      buff.append(", uniform=");
      buff.append(f);
    }
    buff.append(", ");
    buff.append(super.toString());
    return buff.toString();
  } //end toString()

} //end ListLayoutSettings
