/*
 * Checks RSASSA-PSS signatures: callers feed message bytes with update, then verify finishes the
 * hash and checks the signature against an RSA public key. verifyWithKey applies the public
 * exponent to recover the encoded block EM, and verifyEncoded unmasks its data block with mgf1,
 * checks the zero padding, the 0x01 separator and the 0xbc trailer, then recomputes the hash over
 * eight zero bytes, the message hash and the recovered salt. One digest serves the message hash,
 * the MGF1 blocks and the final hash, so an instance handles one verification at a time and reset
 * must precede a new message.
 */
package app.core;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

public class RsaPssVerifier implements BigIntConstants
{

// Top bit masks for the first byte of the EM block according to the number of
// leading zero bits.
    private static final byte[] topMaskTable = new byte[] { (byte)0xff, 0x7f, 0x3f, 0x1f, 0x0f, 0x07, 0x03, 0x01 };

    private static final byte[] trailerByte = new byte[] { (byte)0xbc };

    /**
     * Eight zero bytes that prefix the message hash and salt when h' is computed.
     */
    private static final byte[] paddingZeros = new byte[8];

    private static final byte[] mgfPad = new byte[3];

    private final Sha1Digest digest = new Sha1Digest();

    /**
     * Hash length in bytes, taken from the digest's output size; the salt is expected to have this
     * same length.
     */
    private final int hashLength = digest.getAvailable();

    private final int saltLength = hashLength;

    private final byte[]salt = new byte[saltLength];

    /**
     * Reused for each MGF1 block, which ties the instance to one thread at a time.
     */
    private final byte[]maskBuffer = new byte[hashLength];

    public void reset()
    {
        digest.reset();
    }

    public void update(byte[] block)
    {
        digest.writeBytes(block);
    }


    public boolean verify(RSAPublicKey pub, byte[] signature)
    throws InvalidKeyException
    {
        // Finishes the digest of the bytes passed to update.
        byte[] hash = digest.readAll();
        return verifyWithKey(hash, pub, signature);
    }

    public boolean verifyWithKey(byte[] hash, RSAPublicKey pub, byte[] signature)
    throws InvalidKeyException
    {
        BigInteger modulus = pub.getModulus();
        BigInteger exponent = pub.getPublicExponent();
        // Bits usable for EM, one less than the modulus size: a 2048-bit modulus gives msBitLen
        // 2047 and emLen (2047+7)>>3 = 256 bytes.
        int msBitLen = modulus.bitLength()-1;
        int emLen = (msBitLen+7)>>3;
        // Rejects keys whose EM cannot hold the hash, the salt and the fixed framing bits.
        if (msBitLen < (hashLength << 3) + (saltLength << 3) + 9)
        {
            throw new InvalidKeyException("Modulus too short.");
        }
        // A signature must be exactly emLen bytes; any other length fails before any modular
        // arithmetic.
        if (signature.length != emLen)
        {
            return false;
        }

        BigInteger s = new BigInteger(1, signature);
        if ((s.compareTo(ZERO)<0) || (s.compareTo(modulus) >= 0))
        {
            return false; // invalid signature, out of range, illegal representative.
        }

        // Compute m = RSAVP1
        BigInteger m = ModularMath.modularPow(s, modulus, exponent);

        byte[] em;
        // A value wider than emLen bytes cannot be a valid EM.
        if (m.bitLength() > (emLen << 3))
        {
            // EM is emLen bytes. Make sure m doesn't leak to the caller.
            return false;
        }
        else
        {
            // Left-pads with zeros, since BigInteger drops leading zero bytes.
            em = toFixedLength(m, emLen);
        }

        return verifyEncoded(hash, em, emLen, msBitLen);
    }

    private boolean verifyEncoded(byte[] mHash, byte[] em, int emLen, int msBitLeng)
    {
        int maxDiff = (hashLength << 3) + (saltLength << 3) + 9;
        if (msBitLeng < maxDiff)
        {
            return false;
        }
        // The last EM byte must be the 0xbc trailer.
        if (em[em.length - 1] != (byte)0xbc)
        {
            return false;
        }

        // EM is maskedDB (dbLen bytes), then the hash H (hashLength bytes), then the trailer;
        // emLen 256 with a 20-byte hash gives dbLen 235 and H at offsets 235 to 254.
        int dbLen = emLen - hashLength - 1;
        byte[] db = new byte[dbLen];
        System.arraycopy(em, 0, db, 0, dbLen);

        byte[] hash = new byte[hashLength];
        System.arraycopy(em, emLen - hashLength - 1, hash, 0, hashLength);

        // Bits above msBitLen in the first byte must be zero: emLen 256 and msBitLen 2047 give
        // index 1 and mask 0x7f, so the top bit must be clear.
        if ((db[0] & ~topMaskTable[(emLen << 3) - msBitLeng]) != 0)
        {
            return false;
        }

        byte[] mask = mgf1(hash, emLen - hashLength - 1);
        byte[] dbMask = xorBytes(db, mask);
        // The same top bits are cleared after unmasking, since the mask may have set them.
        dbMask[0] &= topMaskTable[(emLen << 3) - msBitLeng];

        // Unmasked DB is zero padding, one 0x01 byte, then the salt; with emLen 256 and 20-byte
        // hash and salt, off = 256-20-20-2 = 214 zeros precede the 0x01.
        int off = emLen - hashLength - saltLength - 2;
        for (int i = 0; i != off; i++)
        {
            if (dbMask[i] != 0)
            {
                return false;
            }
        }
        if (dbMask[off] != 1)
        {
            return false;
        }
        final byte[] msgSalt = new byte[saltLength];
        // The salt is the last saltLength bytes of DB.
        System.arraycopy(dbMask, dbMask.length - saltLength, msgSalt, 0, saltLength);

        // The digest is reused here, after the message hash and the MGF1 blocks have already been
        // taken from it.
        digest.reset();

        // h' = hash(zeros + mHash + salt)
        digest.writeBytes(paddingZeros);
        digest.writeBytes(mHash);
        digest.writeBytes(msgSalt);

        byte[] hp = digest.readAll();

        // The signature is valid only if this recomputed h' equals H taken from EM.
        return Arrays.equals(hash, hp);
    }

    private static byte[] xorBytes(byte[] t, byte[] x)
    {
        if(t.length != x.length)
        {
            throw new IllegalArgumentException("Length mismatch");
        }

        byte[] result = new byte[t.length];

        // Writes into a new array, so neither input is changed.
        for(int i = t.length-1; i >= 0; i--)
        {
            result[i] = (byte)(t[i] ^ x[i]);
        }
        return result;
    }

    private byte[] mgf1(byte[] mgfSeed, int maskLen)
    {
        int hLen = hashLength;
        // Ceiling division: a 235-byte mask with 20-byte blocks takes 12 blocks, and the last
        // block copies only 15 bytes.
        int iterations = (maskLen + hLen - 1) / hLen;

        byte[] mask = new byte[maskLen];
        int off=0;
        byte[] buf = maskBuffer;
        for (int seqNo = 0; seqNo < iterations; seqNo++, off += hLen)
        {
            // The counter goes in as one low byte after three zero bytes, forming the 4-byte
            // big-endian counter for counts up to 255.
            hashCounter(mgfSeed,    (byte)seqNo, buf);
            System.arraycopy(
                buf, 0, mask, off, Math.min(hLen, maskLen - off));
        }
        return mask;
    }

    private void hashCounter(byte[] seedbuf, byte counter, byte[] buf)
    {
        assert buf.length == hashLength: buf.length + " " + hashLength;
        digest.reset();
        digest.writeBytes(seedbuf);
        // high-order zero bytes of the 4-byte counter
        digest.writeBytes(mgfPad);
        digest.updateByte(counter);
        digest.filter(buf);
    }

    /**
     * Returns bytes of m padded with leading zeros.
     */
    private static byte[] toFixedLength(BigInteger m, int len)
    {
        if (m.signum() != 1)
        {
            throw new IllegalArgumentException("BigInteger not positive.");
        }
        byte[] ar = m.toByteArray();
        int arLen = ar.length;
        if (arLen <= 0)
        {
            throw new IllegalArgumentException("BigInteger too small.");
        }
        int off = 0;
        // toByteArray may add a leading zero sign byte, which is skipped so it does not count
        // toward len.
        if (ar[0] == 0)
        {
            off = 1;
            arLen--;
        }
        if (arLen > len)
        {
            throw new IllegalArgumentException("BigInteger too large.");
        }

        byte[] output = new byte[len];
        // The value is copied right-aligned, so the unused leading bytes stay zero.
        System.arraycopy(ar, off, output, len - arLen, arLen);
        return output;
    }

}
