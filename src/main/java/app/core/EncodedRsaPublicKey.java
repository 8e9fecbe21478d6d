/*
 * The constructor parses and checks the encoding once, then keeps the modulus, the exponent and a
 * copy of the bytes, which the RSAPublicKey getters return.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/**
 * RSA public key read from its encoding: "RPBK", version 1, then the tagged
 * values 1 = modulus and 2 = public exponent, ended by a 0 tag of length 0.
 */
public class EncodedRsaPublicKey implements RSAPublicKey {

	/** Object id of the encoding ("RPBK"). */
	private static final byte[] magicBytes = { 0x52, 0x50, 0x42, 0x4B };

	private final byte[] encoded;
	private final BigInteger modulus;
	private final BigInteger exponent;

	public EncodedRsaPublicKey(byte[] encoded) throws InvalidKeyException {
		BigInteger mod = null, exp = null;
		try {
			DataReader reader = new DataReader(new ByteArrayInputStream(encoded));
			// The four leading bytes must match magicBytes and the next byte must be 1, or the key
			// is rejected before any tag is read.
			if (!Arrays.equals(magicBytes, reader.readInt32()) || reader.readByte() != 1) {
				throw new InvalidKeyException("Invalid key encoding");
			}
			for (;;) {
				// Tag and length are unsigned bytes, so each value is 0 to 255 bytes long; a
				// repeated tag overwrites the earlier value.
				int tag = reader.readUnsignedByte();
				int length = reader.readUnsignedByte();
				if (tag == 0 && length == 0) {
					break;
				}
				switch (tag) {
				case 1:
					mod = reader.readBigInteger(length);
					break;
				case 2:
					exp = reader.readBigInteger(length);
					break;
				default:
					throw new InvalidKeyException("Invalid tag: " + tag);
				}
			}
		} catch (IOException e) {
			throw new InvalidKeyException("Invalid key encoding");
		}
		// Both values must be present and positive, so an encoding that ends right after its
		// terminator tag fails here.
		if (mod == null || exp == null || mod.signum() <= 0 || exp.signum() <= 0) {
			throw new InvalidKeyException("Incomplete key");
		}
		// The array is cloned here and again in getEncoded, so changes to the caller's array or to
		// a returned array never reach the stored bytes.
		this.encoded = encoded.clone();
		this.modulus = mod;
		this.exponent = exp;
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getPublicExponent() {
		return exponent;
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return "RPBK";
	}

	public byte[] getEncoded() {
		return encoded.clone();
	}
}
