/*
 * Loads two int tables from resources when the class initializes and answers queries against them:
 * lookup probes a 1024-slot hashed table for a (prefix, character) key, and lengthOf indexes a
 * 133-entry table directly. A read failure is rethrown as an unchecked exception, so the class
 * fails to initialize.
 */
package app.core;

import java.io.IOException;

public class CodeTables {
   public static final int[] lookupTable = new int[1024];
   public static final int[] lengthTable;

   static {
      try {
         ResourceReader.readInts(lookupTable, "td.dat");
      } catch (IOException e) {
         throw new RuntimeException(e.getMessage());
      }

      lengthTable = new int[133];

      try {
         ResourceReader.readInts(lengthTable, "cd.dat");
      } catch (IOException e) {
         throw new RuntimeException(e.getMessage());
      }
   }

   private CodeTables() {
   }

   // Hashed lookup of a (prefix, character) pair; the top byte of a matching entry is the result.
   public static int lookup(int prefix, char ch) {
      // The character sits in bits 8 and up and the prefix in the low byte, so keys stay distinct
      // only while prefix is below 256; for example, ch 65 with prefix 3 gives key 16643.
      int key = ch << 8 | prefix;
      // Slot for key 16643 is (66572 ^ 65) & 1023 = 77, and only that one slot is checked, so a
      // key whose slot holds another entry is reported as absent.
      int entry = lookupTable[(key << 2 ^ key >>> 8) & 1023];
      // The low 24 bits of the entry must equal the key; on a mismatch 0 is returned.
      return (entry & 16777215) == key?entry >>> 24:0;
   }

   public static int lengthOf(int code) {
      // A code outside 0 to 132 throws ArrayIndexOutOfBoundsException.
      return lengthTable[code];
   }
}
