/*
 * Holds a text string and a separate digit string, and parses the digit string on demand as a
 * decimal int, a decimal long or a hexadecimal long.
 */
package app.core;

public final class NumericField {
   final YencDecoder owner;
   private String text;
   private String digits;

   public NumericField(YencDecoder owner) {
      this.owner = owner;
      this.text = null;
      this.digits = null;
   }

   public void setText(String text) {
      this.text = text;
   }

   public String getText() {
      return this.text;
   }

   public void setDigits(String digits) {
      this.digits = digits;
   }

   public String getDigits() {
      return this.digits;
   }

   /**
    * Each parse throws NumberFormatException when the digits are null, empty, invalid in that base
    * or out of range.
    */
   public int asInt() {
      return Integer.parseInt(this.digits, 10);
   }

   public long asHexLong() {
      return Long.parseLong(this.digits, 16);
   }

   public long asLong() {
      return Long.parseLong(this.digits, 10);
   }
}
