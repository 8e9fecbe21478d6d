/*
 * Computes base to the power exp modulo mod using BigInteger.modPow; mod comes before exp here.
 */
package app.core;

import java.math.BigInteger;

public final class ModularMath {

    private ModularMath() {
    }

    public static BigInteger modularPow(BigInteger base, BigInteger mod, BigInteger exp) {
        return base.modPow(exp, mod);
    }
}
