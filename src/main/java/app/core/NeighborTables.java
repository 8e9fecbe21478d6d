package app.core;

import java.io.IOException;
import java.util.BitSet;

/**
 * The prediction tables of the X-Face format: for a pixel at the left edge,
 * next to the left edge, next to the right edge, at the right edge or
 * inside, on the first, the second or a later row, the bit of each
 * neighbourhood code that ImageDecoder XORs into the decoded pixel.
 *
 * <p>The bits of all fifteen tables are read once from nt.dat, packed eight
 * to a byte, lowest bit first, in the order the format keeps them.</p>
 */
final class NeighborTables {
    private static final BitSet BITS = read();

    static final BitSet LEFT_EDGE_TOP = BITS.get(6222, 6223);
    static final BitSet LEFT_EDGE_SECOND = BITS.get(6116, 6124);
    static final BitSet LEFT_EDGE_BODY = BITS.get(4740, 4804);
    static final BitSet LEFT_NEAR_TOP = BITS.get(6220, 6222);
    static final BitSet LEFT_NEAR_SECOND = BITS.get(6084, 6116);
    static final BitSet LEFT_NEAR_BODY = BITS.get(4228, 4740);
    static final BitSet RIGHT_NEAR_TOP = BITS.get(6227, 6231);
    static final BitSet RIGHT_NEAR_SECOND = BITS.get(6156, 6220);
    static final BitSet RIGHT_NEAR_BODY = BITS.get(5060, 6084);
    static final BitSet RIGHT_EDGE_TOP = BITS.get(6223, 6227);
    static final BitSet RIGHT_EDGE_SECOND = BITS.get(6124, 6156);
    static final BitSet RIGHT_EDGE_BODY = BITS.get(4804, 5060);
    static final BitSet INNER_TOP = BITS.get(4224, 4228);
    static final BitSet INNER_SECOND = BITS.get(4096, 4224);
    static final BitSet INNER_BODY = BITS.get(0, 4096);

    private NeighborTables() {
    }

    private static BitSet read() {
        byte[] bytes = new byte[779];
        try {
            ResourceReader.readBytes(bytes, "nt.dat");
        } catch (IOException ex) {
            throw new RuntimeException(ex.getMessage());
        }
        return BitSet.valueOf(bytes);
    }
}
