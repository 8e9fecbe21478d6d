/*
 * Supplies cell text for column 3 of the server list: the multiplex and SSL labels of the row's
 * server, one per line, or null for other columns and for servers with neither flag.
 */
package app.core;

public class FlagTextRenderer extends AbstractStyleProvider {
   final ServerListPanel context;

   public FlagTextRenderer(ServerListPanel context) {
      this.context = context;
   }

   @Override
   public Object getValue(GridTable table, FlaggedValue row, int rowIndex, int column) {
      if(column == 3) {
         NewsServer server = (NewsServer)row.getExtra();
         boolean multiplexed = server.isMultiplexed();
         boolean ssl = server.isSslEnabled();
         if(multiplexed || ssl) {
            TextBuffer text = new TextBuffer(64);
            if(multiplexed) {
               text.append(this.context.bundle.lookup("dialog.server_config.label.flag_multi"));
            }

            if(ssl) {
               // The separator goes in only after a preceding label, so an SSL-only server yields
               // just the SSL label, while both flags give multi, newline, SSL.
               if(text.length() > 0) {
                  text.append("\n");
               }

               text.append(this.context.bundle.lookup("dialog.server_config.label.flag_ssl"));
            }

            return text.toString();
         }
      }

      return null;
   }
}
