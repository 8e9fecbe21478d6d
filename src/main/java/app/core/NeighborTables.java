package app.core;

import java.util.BitSet;

/**
 * The prediction tables of the X-Face format: for a pixel at the left edge,
 * next to the left edge, next to the right edge, at the right edge or
 * inside, on the first, the second or a later row, the bit of each
 * neighbourhood code that ImageDecoder XORs into the decoded pixel.
 *
 * <p>The bits of the tables are not in the project yet: until they are,
 * every table is empty and the decoded bitmap is the unpredicted one.</p>
 */
final class NeighborTables {
    static final BitSet LEFT_EDGE_TOP = new BitSet(1 << 12);
    static final BitSet LEFT_EDGE_SECOND = new BitSet(1 << 12);
    static final BitSet LEFT_EDGE_BODY = new BitSet(1 << 12);
    static final BitSet LEFT_NEAR_TOP = new BitSet(1 << 12);
    static final BitSet LEFT_NEAR_SECOND = new BitSet(1 << 12);
    static final BitSet LEFT_NEAR_BODY = new BitSet(1 << 12);
    static final BitSet RIGHT_NEAR_TOP = new BitSet(1 << 12);
    static final BitSet RIGHT_NEAR_SECOND = new BitSet(1 << 12);
    static final BitSet RIGHT_NEAR_BODY = new BitSet(1 << 12);
    static final BitSet RIGHT_EDGE_TOP = new BitSet(1 << 12);
    static final BitSet RIGHT_EDGE_SECOND = new BitSet(1 << 12);
    static final BitSet RIGHT_EDGE_BODY = new BitSet(1 << 12);
    static final BitSet INNER_TOP = new BitSet(1 << 12);
    static final BitSet INNER_SECOND = new BitSet(1 << 12);
    static final BitSet INNER_BODY = new BitSet(1 << 12);

    private NeighborTables() {
    }
}
