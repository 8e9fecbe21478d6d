package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Key;
import java.util.Arrays;

/**
 * This class represents a license key.
 * <p>Details of the encoding scheme used here:</p>
 * <ul>
 *   <li>We use a (very) minimal TLV encoding scheme</li>
 *   <li>A type of 0 indicates the end-of-sequence marker (terminal)
 *       and requires a marker value of 0, too</li>
 *   <li>A valid object id is mandatory</li>
 *   <li>The individual blocks do not need to appear in
 *       sequential order. The end-of-sequence marker must
 *       be the last block.</li>
 * </ul>
 */
public class LicenseKey implements Key {

    /** Object id of the encoding ("LKEY"). */
    private final static byte [] magicBytes = {
        (byte) 0x4C, (byte) 0x4B, (byte) 0x45, (byte) 0x59
    };

    /**
     * Sorted array of revoked ids, searched with a binary search.
     */
    private final static long [] revokedIds = {
        -7204962138255737206L
    };

    static {
        Arrays.sort(revokedIds);
    }

    /** This key's unique id */
    private final long licenseId;

    /** This key's binary payload data */
    private final byte [] payload;

    /** This key's level */
    private final int level;

    public LicenseKey(byte [] rawBytes) throws ConfigException {

        if (rawBytes == null || rawBytes.length == 0) {
            throw new ConfigException("Invalid argument");
        }

        try {
            final DataReader reader = new DataReader(new ByteArrayInputStream(rawBytes));

            final byte [] oid = reader.readInt32();
            if (!Arrays.equals(LicenseKey.magicBytes, oid)) {
                throw new ConfigException("Invalid OID: " + ByteCodec.encode(oid));
            }

            final int version = reader.readByte();
            if (version != 1) {
                throw new ConfigException("Invalid version: " + version);
            }

            long id = 0L;
            byte [] data = null;
            int lvl = -1;

            int tag, length;
            for (;;) {
                tag = reader.readUnsignedByte();
                length = reader.readSignedByte();

                if (tag == 0 && length == 0) {
                    break;
                }

                switch (tag) {
                    case 1:
                        id = reader.readLong(length);
                        break;
                    case 2:
                        data = reader.readBytes(length);
                        break;
                    case 3:
                        lvl = reader.readInt(length);
                        break;

                    default:
                        throw new ConfigException("Invalid tag: " + tag);
                }
            }

            if (id == 0L || data == null || lvl == -1) {
                throw new ConfigException("Incomplete license key");
            }

            this.licenseId = id;
            this.payload = data;
            this.level = lvl;

        } catch (IOException ex) {
            throw new ConfigException("Invalid license key encoding");
        }
    }

    public long getId() {
        return this.licenseId;
    }

    public String formatId() {
        final TextBuffer buffer = new TextBuffer(20);
        buffer.append(Long.toHexString(this.licenseId));
        buffer.normalize();
        int i = 16 - buffer.length();
        assert i >= 0 : i;
        while (--i >= 0) {
            buffer.insert(0, '0');
        }
        assert buffer.length() == 16 : buffer.length();
        buffer.insert(12, '-');
        buffer.insert(8, '-');
        buffer.insert(4, '-');
        return buffer.toString();
    }

    public byte [] getPayload() {
        return this.payload;
    }

    public int getLevel() {
        return this.level;
    }

    public boolean isRevoked() {
        return Arrays.binarySearch(LicenseKey.revokedIds, this.licenseId) >= 0;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "TLV";
    }

    public byte [] getEncoded() {
        try {
            final ByteArrayOutputStream raw = new ByteArrayOutputStream(64 + this.payload.length);
            final DerOutputStream out = new DerOutputStream(raw);

            out.writeOid(LicenseKey.magicBytes, 1);

            // 1: license id
            out.writeLong(1, this.licenseId);
            // 2: payload data
            out.writeBytes(2, this.payload);
            // 3: level
            out.writeInteger(3, this.level);

            out.writeEndOfContents();
            out.close();

            return raw.toByteArray();
        } catch (IOException ex) {
            return null;
        }
    }

    @Override
	public boolean equals(Object other) {
		if (other == null || !(other instanceof LicenseKey)) {
            return false;
        }
        final LicenseKey key = (LicenseKey) other;
        return this.licenseId == key.licenseId && Arrays.equals(this.payload, key.payload) && this.level == key.level;
    }

    @Override
    public int hashCode() {
        return (int) (this.licenseId ^ (this.licenseId >>> 32));
    }
}
