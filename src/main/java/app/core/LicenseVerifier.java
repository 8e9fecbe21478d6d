/*
 * Accepts a license key only if it is non-null, not revoked, and carries a signature that matches
 * the embedded public key for its level. Each failure stage throws its own CodedException code.
 * The decoded public key is built lazily and kept in one static slot tagged with its level. Keys
 * of different levels checked in turn therefore re-decode the key each time.
 */
package app.core;

import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;

/**
 * Checks license keys for validity.
 */
public class LicenseVerifier {
    // don't allow instances
    private LicenseVerifier() {
    }
    
    // key data for level 1
    private static final String XKEY1_DATA=
        "UlBCSwEBQQC5WiTVtE9qwvMXrAnVyb0FLqx8Mz5e"+
        "XInV5CPiXmPJIIY5Jx5NuNvx7CZ7or5zfum8zwNS"+
        "tje+ozt5eGW6/QZVAgMBAAEAAA==";

    // key data for level 2
    private static final String XKEY2_DATA=
        "UlBCSwEBQQDaMsnhurpkU64ASn3DG8erwkne"+
        "eHC8S+h7aWbZcZgEAgHESQ/aKSi2E8jE3Lzo"+
        "rdrL50UK3ag5OCEJ29SlrmSlAgMBAAEAAA==";

    // cached public key
    private static RSAPublicKey publicKey=null;

    // level of the cached public key
    private static int publicKeyLevel=0;
    
    /**
     * Only levels 1 and 2 are known. Any other level fails with code 3 before the cache is read or
     * changed.
     */
    private static RSAPublicKey loadKey(int level)
        throws CodedException {
        String value;
        switch (level) {
        case 1:
            value=LicenseVerifier.XKEY1_DATA;
            break;
        case 2:
            value=LicenseVerifier.XKEY2_DATA;
            break;
        default:
            throw new CodedException(3);
        }

        // A cache hit needs both a decoded key and a matching level. If the constructor throws,
        // neither static field is assigned, so the previous entry survives and the failure
        // surfaces as code 2.
        if (LicenseVerifier.publicKey==null ||
            LicenseVerifier.publicKeyLevel!=level) {
            ByteArray b=new ByteArray(value);
            b.unpack();
            try {
                LicenseVerifier.publicKey=
                    new EncodedRsaPublicKey(
                        b.toBytes()
                    );
                LicenseVerifier.publicKeyLevel=level;
            }
            catch (InvalidKeyException ex) {
                throw new CodedException(2);
            }
        }

        return LicenseVerifier.publicKey;
    }

    /**
     * Returning normally means the key passed. The codes are 4 for null, 5 for revoked, 3 or 2
     * from loadKey, and 1 for a signature mismatch.
     */
    public static void verify(
        LicenseKey key)
        throws CodedException {
        if (key==null)
            throw new CodedException(4);
        // Revocation is checked first, so a revoked key never causes key decoding.
        if (key.isRevoked())
            throw new CodedException(5);
        RSAPublicKey publicKey=
            LicenseVerifier.loadKey(key.getLevel());
        try {
            SignatureVerifier.verify(
                key,publicKey);
        }
        catch(SignatureMismatchException ex) {
            throw new CodedException(1);
        }
    }

}
