package app.core;

/** A pair of ints: an entry of the decoding tables of ImageDecoder. */
final class IntPair {
    public final int first;
    public final int second;

    IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
