/*
 * Holds one decoding job's state: the owning MimeTextDecoder, a byte buffer and a charset, plus a
 * decoder created once from that charset.
 */
package app.core;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

final class DecodingContext {
  public DecodingContext(MimeTextDecoder owner, ByteArray buffer, Charset charset) {
    this.owner = owner;
    this.buffer = buffer;
    this.charset = charset;
    // A CharsetDecoder keeps state between calls, so each context gets its own.
    this.decoder = charset.newDecoder();
  }

  public ByteArray getBuffer() {
    return buffer;
  }

  public CharsetDecoder getDecoder() {
    return decoder;
  }
  final MimeTextDecoder owner;
  private final Charset charset;
  private final ByteArray buffer;
  private final CharsetDecoder decoder;
}
