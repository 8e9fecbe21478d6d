/*
 * Holds a start/end range plus flags, with value equality over all three fields and a matching
 * hash.
 */
package app.core;

/**
 * Holds a start and end position together with integer flags.
 */
public class Segment {
	private long start;
	private long end;
	private int flags;

	public Segment() {
		// The default range (0,1) has length 1.
		this(0L, 1L, 0); }

	public Segment(long start, long end, int flags) {
		set(start, end, flags); }

	public void set(long start, long end, int flags) {
		this.start = start;
		this.end = end;
		this.flags = flags; }

	public long getStart() {
		return start; }

	public long getEnd() {
		return end; }

	public int getFlags() {
		return flags; }

	public void setFlags(int flags) {
		this.flags = flags; }

	/**
	 * Negative when end is before start, since set does no ordering check.
	 */
	public long getLength() {
		return end - start; }

	public String toString() {
		return "(" + start + "," + end + ")" + ":" + flags; }

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof Segment))
			return false;
		Segment s = (Segment)obj;
		return (start == s.start && end == s.end && flags == s.flags); }

	public int hashCode() {
		// Folds each 64-bit position into 32 bits before XOR; for (0,1,0) the hash is 1.
		return (int)((start ^ (start >>> 32)) ^ ((end ^ (end >>> 32)) ^ flags)); }
}
