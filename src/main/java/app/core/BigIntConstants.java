/*
 * Shared BigInteger constants for zero and one, inherited by implementing classes.
 */
package app.core;

import java.math.BigInteger;

public interface BigIntConstants
{
  public static final BigInteger ZERO = BigInteger.valueOf( 0 );
  public static final BigInteger ONE = BigInteger.valueOf( 1 );
}
