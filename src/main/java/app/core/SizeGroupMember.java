/*
 * Mutable holder pairing a SizeGroup with an int index; both fields are public and can be
 * reassigned.
 */
package app.core;

public final class SizeGroupMember {

   public SizeGroup file;
   public int index;

   public SizeGroupMember(SizeGroup file, int index) {
      this.file = file;
      this.index = index;
   }

}
