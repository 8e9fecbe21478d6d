/*
 * Collects three sequences of codes from emit calls, one per parameter, appending only positive
 * values. compareTo orders tables by byte codes, then term codes, then flags, stopping at the
 * first difference. compare skips the byte codes, compareRange looks only at byte codes, and size
 * counts only byte codes.
 */
package app.core;

public final class WeightTable implements Comparable, CharVisitor
{
    private final IntList bytes;
    private final ShortList terms;
    private final ByteSeq flags;

    public WeightTable()
    {
        this.bytes = new IntList(256);
        this.terms = new ShortList(256);
        this.flags = new ByteSeq(256);

        // Distinct results let callers tell which part of the key differed.
        this.terms.setLessResult(-2);
        this.terms.setGreaterResult(2);

        this.flags.setLessResult(-3);
        this.flags.setGreaterResult(3);
    }

    public int size()
    {
        return this.bytes.getSize();
    }

    public String toString()
    {
        return super.toString();
    }

    public void clear()
    {
        this.bytes.clear();
        this.terms.clear();
        this.flags.clear();
    }

    public int compareRange(WeightTable saberList, int from, int to)
    {
        return this.bytes.compareRange(saberList.bytes, from, to);
    }

    public int compare(WeightTable saberList)
    {
        int result;
        result = this.terms.compareTo(saberList.terms);
        if (result != 0)
            return result;
        result = this.flags.compareTo(saberList.flags);
        return result;
    }

    public void emit(char byteCode, short termCode, byte flag)
    {
        // char is unsigned, so this skips only code 0; emit((char) 0, 5, 1) adds a term and a flag
        // but leaves size unchanged.
        if (byteCode > 0)
            this.bytes.add(byteCode);
        if (termCode > 0)
            this.terms.add(termCode);
        if (flag > 0)
            this.flags.append(flag);
    }

    public void finish()
    {
    }

    public int compareTo(Object o)
    {
        // Any other type throws ClassCastException here.
        WeightTable saberList = (WeightTable) o;

        int result;
        result = this.bytes.compareTo(saberList.bytes);
        if (result != 0)
            return result;
        result = this.terms.compareTo(saberList.terms);
        if (result != 0)
            return result;
        return this.flags.compareTo(saberList.flags);
    }
}
