package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;

/**
 * Checks the signature of a license key: its payload is the RSASSA-PSS
 * signature of the key's id and level, encoded as in the key itself.
 */
public class SignatureVerifier {
	// don't allow instances
	private SignatureVerifier() {
	}

	/** Object id of the license key encoding ("LKEY"). */
	private static final byte[] magicBytes = { 0x4C, 0x4B, 0x45, 0x59 };

	/**
	 * @throws SignatureMismatchException if the key is not signed by the given public key
	 */
	public static void verify(LicenseKey key, RSAPublicKey publicKey) throws SignatureMismatchException {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream(32);
			DerOutputStream out = new DerOutputStream(raw);
			out.writeOid(magicBytes, 1);
			out.writeLong(1, key.getId());
			out.writeInteger(3, key.getLevel());
			out.writeEndOfContents();
			out.close();

			RsaPssVerifier verifier = new RsaPssVerifier();
			verifier.reset();
			verifier.update(raw.toByteArray());
			if (!verifier.verify(publicKey, key.getPayload())) {
				throw new SignatureMismatchException();
			}
		} catch (IOException e) {
			throw new SignatureMismatchException();
		} catch (InvalidKeyException e) {
			throw new SignatureMismatchException();
		} catch (IllegalArgumentException e) {
			// the signature is no valid representative
			throw new SignatureMismatchException();
		}
	}
}
