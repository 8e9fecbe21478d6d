package app.core;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

final class DecodingContext {
  public DecodingContext(MimeTextDecoder owner, Bytes buffer, Charset charset) {
    this.owner = owner;
    this.buffer = buffer;
    this.charset = charset;
    this.decoder = charset.newDecoder();
  }

  public Bytes getBuffer() {
    return buffer;
  }

  public CharsetDecoder getDecoder() {
    return decoder;
  }
  final MimeTextDecoder owner;
  private final Charset charset;
  private final Bytes buffer;
  private final CharsetDecoder decoder;
}
