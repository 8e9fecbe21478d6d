/*
 * Formats each log record as one line: level name, then source class and method when present, then
 * the message and a line separator.
 */
package app.core;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/** 
 * A minimal formatter.
 */
public class LogFormatter extends Formatter {

   private final String lineSeparator;

   /** Create a formatter instance. */
   public LogFormatter() { 
      String lineSep = System.getProperty("line.separator");
      // A newline is used when TextUtils.isEmpty rejects the line.separator property.
      this.lineSeparator = TextUtils.isEmpty(lineSep) ? "\n" : lineSep;
   }

   /** Format a log entry. */
   @Override
   public String format(LogRecord r) {
      StringBuilder builder = new StringBuilder(256);
      builder.append(r.getLevel().getName());
      builder.append(": ");
      // For example, INFO from class Foo and method bar gives the prefix "INFO: Foo.bar(): ".
      String className = r.getSourceClassName();
      if(!TextUtils.isEmpty(className)) {
         builder.append(className); 
         builder.append('.');
      }
      String method = r.getSourceMethodName();
      if(!TextUtils.isEmpty(method)) {
         builder.append(method);
         builder.append("(): ");
      }
      // The raw message is appended without parameter substitution.
      builder.append(r.getMessage());
      builder.append(lineSeparator);
      return builder.toString();
   }
}
