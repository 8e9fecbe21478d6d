/*
 * Callback contract that receives a ConfigWriter and may fail with IOException.
 */
package app.core;

import java.io.IOException;

public interface ItemConsumer {
  void handle(ConfigWriter writer) throws IOException;
}
