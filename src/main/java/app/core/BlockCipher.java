package app.core;

import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish block cipher that encrypts and decrypts single 8 byte blocks
 * in place (ECB), for the encrypting and decrypting streams.
 */
public class BlockCipher {
	/** Blowfish uses at most 56 key bytes. */
	private static final int MAX_KEY_LENGTH = 56;

	private Cipher encryptor;
	private Cipher decryptor;

	/**
	 * Sets the key of this cipher.
	 *
	 * @throws KeyException if the key cannot be used.
	 */
	public void setKey(byte[] key) throws KeyException {
		if (key.length > MAX_KEY_LENGTH) {
			key = Arrays.copyOf(key, MAX_KEY_LENGTH);
		}
		try {
			SecretKeySpec spec = new SecretKeySpec(key, "Blowfish");
			encryptor = Cipher.getInstance("Blowfish/ECB/NoPadding");
			encryptor.init(Cipher.ENCRYPT_MODE, spec);
			decryptor = Cipher.getInstance("Blowfish/ECB/NoPadding");
			decryptor.init(Cipher.DECRYPT_MODE, spec);
		} catch (GeneralSecurityException e) {
			throw new KeyException(e);
		}
	}

	public int getBlockSize() {
		return 8;
	}

	/** Encrypts the block at <code>pos</code> in place. */
	public void encryptBlock(byte[] buffer, int pos) {
		process(encryptor, buffer, pos);
	}

	/** Decrypts the block at <code>pos</code> in place. */
	public void decryptBlock(byte[] buffer, int pos) {
		process(decryptor, buffer, pos);
	}

	private static void process(Cipher cipher, byte[] buffer, int pos) {
		try {
			cipher.doFinal(buffer, pos, 8, buffer, pos);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
