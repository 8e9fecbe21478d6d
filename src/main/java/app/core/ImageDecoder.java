/*
 * Turns a run of printable ASCII text into a 48 by 48 bitmap. The characters are read as one large
 * base-94 number held in a ByteArrayNumber. Repeated selectRange calls draw values from that
 * number to drive a quadtree: each of nine 16 by 16 blocks is left empty, filled from 2 by 2
 * cells, or split into quadrants. A final pass then flips each pixel according to a table indexed
 * by the pattern of its already-processed neighbours. Pixels are addressed as col + row * 48.
 */
package app.core;

import java.util.BitSet;

/**
 * A decoder for a 48x48 bitmap given as a byte array.
 */
public class ImageDecoder
{
    private IntPair[] states = new IntPair[4608];
    /**
     * One range table per quadtree depth, indexed by the k passed down through decodeBlock.
     */
    private final IntPair[][] blockTables;
    /**
     * Sixteen ranges; the index of the chosen range is the 4-bit pattern of a 2 by 2 cell.
     */
    private final IntPair[] stepTable;
    /**
     * Shared working number that every decode clears and refills, so calls on one instance must
     * not overlap.
     */
    private ByteArrayNumber bits = new ByteArrayNumber();

    public ImageDecoder()
    {
        IntPair[][] blk = {{new IntPair( 1,255),new IntPair(251,  0),new IntPair(  4,251)},
                              {new IntPair( 1,255),new IntPair(200,  0),new IntPair( 55,200)},
                              {new IntPair(33,223),new IntPair(159,  0),new IntPair( 64,159)},
                              {new IntPair(131,  0),new IntPair(  0,  0),new IntPair(125,131)}};
        blockTables = blk;
        IntPair[] stp = {new IntPair(  0,  0),new IntPair( 38,  0),new IntPair( 38, 38),new IntPair( 13,152),new IntPair( 38, 76),new IntPair( 13,165),new IntPair( 13,178),new IntPair(  6,230),new IntPair( 38,114),new IntPair( 13, 191),new IntPair( 13,204),new IntPair(  6,236),new IntPair( 13,217),new IntPair(  6,242),new IntPair(  5,248),new IntPair(  3,253)};
        stepTable = stp;
    }

    /**
     * Returns bmp refilled when it is non-null, and a new bitmap otherwise. The neighbour pass
     * runs only after all blocks are decoded, because it reads their pixels.
     */
    public ByteBitSet decode(byte[] hex, int start, int end, ByteBitSet bmp)
    {
        ByteBitSet result = decodeInto(hex, start, end, bmp);
        applyNeighbors(result);
        return result;
    }

    private ByteBitSet decodeInto(byte[] hex, int start, int end, ByteBitSet bmp)
    {
        bits.clear();
        accumulate(hex, start, end);
        if (bmp != null) {
            bmp.clear();
        } else {
            bmp = new ByteBitSet();
        }
        // The nine blocks form a 3 by 3 grid: offsets 16 and 32 step across a row, and 768 (16 *
        // 48) and 1536 (32 * 48) step down. Each call consumes from bits in turn, so this order
        // fixes which values land in which block.
        decodeBlock(bmp, 0, 16, 16, 0);
        decodeBlock(bmp, 16, 16, 16, 0);
        decodeBlock(bmp, 32, 16, 16, 0);
        decodeBlock(bmp, 768, 16, 16, 0);
        decodeBlock(bmp, 784, 16, 16, 0);
        decodeBlock(bmp, 800, 16, 16, 0);
        decodeBlock(bmp, 1536, 16, 16, 0);
        decodeBlock(bmp, 1552, 16, 16, 0);
        decodeBlock(bmp, 1568, 16, 16, 0);
        return bmp;
    }

    private void accumulate(byte[] hex, int start, int end)
    {
        for (int k = start; k < end; k++) {
            byte b = hex[k];
            // Characters outside '!' (33) to '~' (126), such as spaces and line breaks, are
            // skipped. Each kept character becomes a digit from 0 to 93 appended to the number.
            if (b < 33 || b > 126) {
                continue;
            }
            bits.multiply(94);
            bits.add(b - 33);
        }
    }

    /**
     * Result 0 fills the block from cells, and result 2 leaves it empty because bmp was already
     * cleared. Any other result splits it into quadrants decoded with the next table; for example,
     * 16 by 16 at k = 0 gives four 8 by 8 blocks at k = 1.
     */
    private void decodeBlock(ByteBitSet bmp, int pos, int w, int h, int k)
    {
        int n = selectRange(blockTables[k]);
        switch (n) {
            case 0:
                decodeLeaf(bmp, pos, w, h);
                break;
            case 2:
                break;
            default:
                // split into four quadrants at the next level
                int w2 = w / 2;
                int h2 = h / 2;
                k++;
                decodeBlock(bmp, pos, w2, h2, k);
                decodeBlock(bmp, pos + w2, w2, h2, k);
                decodeBlock(bmp, pos + h2 * 48, w2, h2, k);
                decodeBlock(bmp, pos + w2 + h2 * 48, w2, h2, k);
                break;
        }
    }

    /**
     * Halves until w is 2, so a 16-wide block becomes 64 cells, visited in top-left, top-right,
     * bottom-left, bottom-right order.
     */
    private void decodeLeaf(ByteBitSet bmp, int pos, int w, int h)
    {
        if (w > 3) {
            // split into four quadrants
            int w2 = w / 2;
            int h2 = h / 2;
            decodeLeaf(bmp, pos, w2, h2);
            decodeLeaf(bmp, pos + w2, w2, h2);
            decodeLeaf(bmp, pos + 48 * h2, w2, h2);
            decodeLeaf(bmp, pos + 48 * h2 + w2, w2, h2);
        } else {
            // 2 x 2 cell
            int n = selectRange(stepTable);
            if ((n & 1) != 0) {
                bmp.setBit(pos, true);
            }
            if ((n & 2) != 0) {
                bmp.setBit(pos + 1, true);
            }
            if ((n & 4) != 0) {
                bmp.setBit(pos + 48, true);
            }
            if ((n & 8) != 0) {
                bmp.setBit(pos + 48 + 1, true);
            }
        }
    }

    /**
     * Finds the first entry whose range [second, second + first) contains d. It then puts the
     * remainder d - second back into bits, scaled by that entry's width, and returns the entry's
     * index. index and k always move together.
     */
    private int selectRange(IntPair[] table)
    {
        int d = bits.divide(0);
        int k = 0;
        for (int index = 0; ; index++, k++) {
            if (d < table[index].second
                    || d >= table[index].first + table[index].second) {
                continue;
            }
            break;
        }
        bits.multiply(table[k].first);
        bits.add(d - table[k].second);
        return k;
    }

    /**
     * Builds n from up to 12 neighbour bits, column by column starting at x = col - 2. The bits
     * come from the two rows above and from the pixels to the left in the current row; positions
     * failing the bounds test contribute nothing. Pixels are visited row by row and only earlier
     * ones are read, so each result depends on pixels already adjusted.
     */
    private void applyNeighbors(ByteBitSet bmp)
    {
        int n;
        for (int row = 0; row < 48; row++) {
            for (int col = 0; col < 48; col++) {
                int pos = col + row * 48;
                n = 0;
                for (int x = col - 2; x <= col + 2; x++){
                    for (int y = row - 2; y <= row; y++) {
                        if (x >= col && y == row
                                || x <= 0
                                || x > 48
                                || y <= 0) {
                            continue;
                        }
                        if (bmp.getBit(x + y * 48)) {
                            n = n * 2 + 1;
                        } else {
                            n = n * 2;
                        }
                    }
                }
                // col values other than 1, 2, 47 and 48 use the INNER tables, and rows other than
                // 1 and 2 use the BODY variants.
                switch (col) {
                    case 1:
                        switch (row) {
                            case 1:
                                applyBit(bmp, pos, NeighborTables.LEFT_EDGE_TOP, n);
                                break;
                            case 2:
                                applyBit(bmp, pos, NeighborTables.LEFT_EDGE_SECOND, n);
                                break;
                            default:
                                applyBit(bmp, pos, NeighborTables.LEFT_EDGE_BODY, n);
                                break;
                        }
                        break;
                    case 2:
                        switch (row) {
                            case 1:
                                applyBit(bmp, pos, NeighborTables.LEFT_NEAR_TOP, n);
                                break;
                            case 2:
                                applyBit(bmp, pos, NeighborTables.LEFT_NEAR_SECOND, n);
                                break;
                            default:
                                applyBit(bmp, pos, NeighborTables.LEFT_NEAR_BODY, n);
                                break;
                        }
                        break;
                    case 47:
                        switch (row) {
                            case 1:
                                applyBit(bmp, pos, NeighborTables.RIGHT_NEAR_TOP, n);
                                break;
                            case 2:
                                applyBit(bmp, pos, NeighborTables.RIGHT_NEAR_SECOND, n);
                                break;
                            default:
                                applyBit(bmp, pos, NeighborTables.RIGHT_NEAR_BODY, n);
                                break;
                        }
                        break;
                    case 48:
                        switch (row) {
                            case 1:
                                applyBit(bmp, pos, NeighborTables.RIGHT_EDGE_TOP, n);
                                break;
                            case 2:
                                applyBit(bmp, pos, NeighborTables.RIGHT_EDGE_SECOND, n);
                                break;
                            default:
                                applyBit(bmp, pos, NeighborTables.RIGHT_EDGE_BODY, n);
                                break;
                        }
                        break;
                    default:
                        switch (row) {
                            case 1:
                                applyBit(bmp, pos, NeighborTables.INNER_TOP, n);
                                break;
                            case 2:
                                applyBit(bmp, pos, NeighborTables.INNER_SECOND, n);
                                break;
                            default:
                                applyBit(bmp, pos, NeighborTables.INNER_BODY, n);
                                break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Flips the pixel when the table has bit n set, and leaves it unchanged otherwise.
     */
    private static void applyBit(ByteBitSet bmp, int pos, BitSet set, int n)
    {
        bmp.setBit(pos, bmp.getBit(pos) ^ set.get(n));
    }
}
