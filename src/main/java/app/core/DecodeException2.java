/*
 * Checked IOException subtype that adds no fields or behaviour of its own.
 */
package app.core;

import java.io.IOException;

public class DecodeException2 extends IOException {
}
