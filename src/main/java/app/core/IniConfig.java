package app.core;

import java.util.ArrayList;
import java.util.HashMap;

/** An INI config file parser for input streams. */
public class IniConfig {

  //Public Aliases
  /** The getSection() method will never return null; if this instance is
   *   returned, no section data was found. */
  protected static final SettingsStore defaultSection = new SettingsStore(4);
  
  //Instance Data
  /** Maps a section name to the list of SettingsStore objects loaded under
   *   that name. */
  protected final HashMap sections = new HashMap(256);

  /** Creates a new IniConfig object with no items; load one up after the
   *   call.
   */
  public IniConfig() {}
  
  /** Returns all sections loaded under the given name.
   * @param name the case sensitive name.
   * @return the list of sections, or null if none was loaded.
   */
  public ArrayList getSectionList(String name) {
    return (ArrayList)sections.get(name);
  }
  
  /** Retrieves the section with the given name. If a list of sections was
   *   found under the name, the first item in the list will be returned;
   *   otherwise the shared empty default section is returned.
   * @param name the case sensitive name.
   * @return the section, or the empty default section
   */
  public SettingsStore getSection(String name) {
    ArrayList l = (ArrayList)sections.get(name);
    return (l != null && l.size() > 0) ? (SettingsStore)l.get(0) : defaultSection;
  }

  /** Alternate lookup method that returns the first entry for each section
   *   name ending with the given string. An entry is returned only if there
   *   was one or more sections under that name.
   * @param endsWith the endsWith string matcher
   * @return a hash map of the first entrys, if any
   */
  public HashMap getSectionsEndingWith(String endsWith) {
    HashMap map = new HashMap(256);
    ArrayList al;
    String couplet;
    for (java.util.Iterator keys = sections.keySet().iterator(); keys.hasNext(); ) {
      couplet = (String)keys.next();
      if (!couplet.endsWith(endsWith)) continue;
      //there is a match
      al = (ArrayList)sections.get(couplet);
      if (al != null && al.size() > 0) {
        map.put(couplet, al.get(0));
      }
    } //for each key in current list
    return map;
  }

  /** Load the specified config file, assumes the file is encoded using UTF8.
   *   Nothing is loaded if the file is null or does not exist.
   * @param file the file to load, may be null.
   */
  public void load(java.io.File file) throws java.io.IOException {
    if (file != null && file.exists()) {
      load(new java.io.FileInputStream(file));
    }
  }

  /** Load the specified input stream as a config file, assumes the stream is
   *   encoded using UTF8. The stream is closed when done.
   * @param in the stream to load
   */
  public void load(java.io.InputStream in) throws java.io.IOException {
    java.io.BufferedReader reader = null;
    final HashMap sections = this.sections;
    String section;
    int equalsSign;
    SettingsStore settings;
    ArrayList sectionList;
    try {
      reader = new java.io.BufferedReader(
        new java.io.InputStreamReader(in, "UTF8"), 512
      );
      for (String line_ = reader.readLine(); line_ != null; ) {
        //Parse a section
        if (!line_.startsWith("#")) { //header
          line_ = line_.trim();
          if (line_.length() >= 3
              && line_.startsWith("[") && line_.endsWith("]")
          ) {
            section = line_.substring(1, line_.length() - 1).trim();
            if (section.length() > 0) { //atleast one char for the section name  [ ]
              //Attempt to load any values that may be present
              settings = null;
              while ((line_ = reader.readLine()) != null) {
                if (line_.startsWith("#")) continue; //comment
                line_ = line_.trim();
                if (line_.length() >= 3
                    && line_.startsWith("[") && line_.endsWith("]")
                ) {
                  //New Header, handled by the outer loop
                  break;
                }
                if ((equalsSign = line_.indexOf('=')) > 0) {
                  String key = line_.substring(0, equalsSign); //key...
                  //Attempt to crop the value
                  String value = null; //key... value...
                  if (equalsSign < line_.length() - 1) {
                    value = line_.substring(equalsSign + 1);
                  }
                  if (settings == null) {
                    settings = new SettingsStore(); //let it default its size up
                  }
                  settings.setValue(key, value);
                }
              } //end while(loading section data)
    
              //Save a section if we loaded any values
              if (settings != null) {
                sectionList = (ArrayList)sections.get(section);
                if (sectionList == null) {
                  sectionList = new ArrayList(8);
                  sections.put(section, sectionList);
                }
                sectionList.add(settings);
              }
              continue;
            } //else skip blank section names
          } //end if(valid [section])
        } //end if(not a comment)
        //Try again, keep plucking until we hit EOF
        line_ = reader.readLine();
      } //end while(searching for section name or eof)
    } //end try(loading)
    finally {
      //Close the in if we got it
      if (reader != null) {
        try {
          reader.close();
        } catch (java.io.IOException ioe) {}
      }
    }
  
  } //end load(InputStream)
  
} //end IniConfig
