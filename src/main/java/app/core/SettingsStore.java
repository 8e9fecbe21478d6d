/*
 * Keeps settings as strings in a map and converts them when read. Each typed getter returns its
 * default when the key is absent or empty, or when the text does not parse. setValue stores the
 * raw string.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  Base class with type-converting getters and `set`
 *  for a collection of parameter values.
 */

public class SettingsStore {
    /**
     * Every getter casts the stored value to String, so a value of any other type would throw
     * ClassCastException.
     */
    protected final HashMap values;


    public SettingsStore() {
        this(256);
    }
    
    
    public SettingsStore(int inCount) {
        values = new HashMap(inCount);
    }

    
    public boolean isEmpty() {
        return values.isEmpty();
    }


    public int getInt(String key, int defVal) {
        String str = (String) values.get(key);
        if (TextUtils.isEmpty(str)) return defVal;
        try {
            return Integer.parseInt(str);
        }
        catch (NumberFormatException ex) {
            return defVal;
        }
    }


    public String getString(String key, String defVal) {
        String str = (String) values.get(key);
        return TextUtils.isEmpty(str) ? defVal : str;
    }


    public boolean getBoolean(String key, boolean defVal) {
        String value = (String) values.get(key);
        if (TextUtils.isEmpty(value)) return defVal;
        // Only "true" and "false", in any letter case, are recognised, so "yes" or "1" yields
        // defVal.
        if (value.equalsIgnoreCase("true")) return true;
        if (value.equalsIgnoreCase("false")) return false;
        return defVal;
    }


    // reads "key.0", "key.1", ... and stops after 8 missing indexes in a row
    public ArrayList getList(String key, ArrayList defVal) {
        ArrayList list = null;
        // With only key.0 and key.2 present, n resets at i=0 and i=2 and reaches 8 at i=10, so
        // both values are returned. Unlike the other getters, an empty string is still added.
        for (int n = 0, i = 0; n < 8; i++) {
            String value = (String) values.get(key + '.' + i);
            if (value != null) {
                if (list == null) list = new ArrayList(16);
                list.add(value);
                n = 0;
            }
            else n++;
        }
        // defVal is returned only when no index matched at all, and it is never merged with found
        // values.
        return list != null ? list : defVal;
    }


    public long getLong(String key, long defVal) {
        String str = (String) values.get(key);
        if (TextUtils.isEmpty(str)) return defVal;
        try {
            return Long.parseLong(str);
        }
        catch (NumberFormatException ex) {
            return defVal;
        }
    }


    public byte[] getBytes(String key, byte[] defVal) {
        String str = (String) values.get(key);
        if (!TextUtils.isEmpty(str)) {
            ByteArray value = new ByteArray(str);
            // If unpack fails, the method falls through and returns defVal.
            if (value.unpack()) return value.toBytes();
        }
        return defVal;
    }


    public void setValue(String key, String value) {
        values.put(key, value);
    }

}
