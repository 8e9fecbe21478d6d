/*
 * CharSink wrapper that delays one character: a character in the leading-vowel ranges is stored,
 * and the next character is written first, followed by the stored one. writeRuns and flush emit
 * any stored character before passing the work on, so nothing stays held back across those calls.
 */
package app.core;

// Holds back a leading vowel and writes it after the character that follows it.
public final class ThaiReorderWriter implements CharSink {
   private final CharSink out;
   private char pending = 48;
   private boolean hasPending = false;

   public ThaiReorderWriter(CharSink out) {
      this.out = out;
   }

   private static boolean isLeadingVowel(char ch) {
      return (ch & '\uff40') == 3648 && ch >= 3776 && ch <= 3780 || ch >= 3648 && ch <= 3652;
   }

   private void flushPending() {
      // Requires a held character that differs from the initial pending value.
      assert this.hasPending && this.pending != 48 : this.hasPending + " " + this.pending;

      this.out.write(this.pending);
      this.hasPending = false;
   }

   public void write(char ch) {
      if(this.hasPending) {
         // The character after a held one is written as is, even if it is itself in the
         // leading-vowel ranges, so two such characters in a row come out in reverse order.
         this.out.write(ch);
         this.flushPending();
      } else if(isLeadingVowel(ch)) {
         this.pending = ch;
         this.hasPending = true;
      } else {
         this.out.write(ch);
      }

   }

   public void writeRuns(char[] chars, int[] runs, int count) {
      if(this.hasPending) {
         this.flushPending();
      }

      this.out.writeRuns(chars, runs, count);
   }

   public void flush() {
      if(this.hasPending) {
         this.flushPending();
      }

      this.out.flush();
   }
}
