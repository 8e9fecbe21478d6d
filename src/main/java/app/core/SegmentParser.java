package app.core;

/**
 * Finds segment numbers of the form X/Y (with at most one space on
 * either side of the slash) in the subject of an article.
 */
public final class SegmentParser implements Icons, LineParser {
    /*
     * This class is NOT thread-safe!
     */

    /*
     * Closing bracket for each opening bracket; every other character
     * maps to itself.
     */
    private static final char[] plainTable=new char[256];

    static {
        for (int i=plainTable.length-1;i>=0;--i)
            plainTable[i]=(char)i;
        // Non-bracket characters map to themselves, so two equal characters around a match, such
        // as two spaces, also count as a pair.
        plainTable['(']=')';
        plainTable['[']=']';
        plainTable['{']='}';
        plainTable['<']='>';
    }

    /*
     * Preference of a match whose neighbouring characters form a pair
     * in plainTable.  A preference of 0 rejects the match.
     */
    private static final char[] wrapTable=new char[256];
    
    static {
        for (int i=wrapTable.length-1;i>=0;--i)
            wrapTable[i]=3;
        for (int i='a';i<='z';++i)
            wrapTable[i]=0;
        for (int i='A';i<='Z';++i)
            wrapTable[i]=0;
        wrapTable['+']=0;
        wrapTable['/']=0;
        // Letters, '+' and '/' that form a pair reject the match, so "a3/12a" is skipped.
        wrapTable['(']=9;
        wrapTable['[']=8;
        wrapTable[' ']=7;
        wrapTable['{']=5;
        wrapTable['<']=4;
    }

    /*
     * Preference of a match whose neighbouring characters don't form a
     * pair; the higher value of both sides is used.
     */
    private static final char[] spaceTable=new char[256];
    
    static {
        for (int i=spaceTable.length-1;i>=0;--i)
            spaceTable[i]=1;
        for (int i='a';i<='z';++i)
            spaceTable[i]=0;
        for (int i='A';i<='Z';++i)
            spaceTable[i]=0;
        spaceTable['/']=0;
        spaceTable['+']=0;
        spaceTable['=']=0;
    }

    /*
     * Preference of a match at the end of the subject, by the character
     * before it.
     */
    private static final char[] breakTable=new char[256];

    static {
        for (int i=breakTable.length-1;i>=0;--i)
            breakTable[i]=6;
        for (int i='a';i<='z';++i)
            breakTable[i]=2;
        for (int i='A';i<='Z';++i)
            breakTable[i]=2;
        breakTable[' ']=8;
    }

    /*
     * Preference of a match at the start of the subject, by the
     * character after it.
     */
    private static final char[] joinTable=new char[256];

    static {
        for (int i=joinTable.length-1;i>=0;--i)
            joinTable[i]=2;
        for (int i='a';i<='z';++i)
            joinTable[i]=1;
        for (int i='A';i<='Z';++i)
            joinTable[i]=1;
        joinTable[' ']=3;
    }
    
    private final MatchState currentSegment=new MatchState(this);

    private final MatchState bestSegment=new MatchState(this);

    private static final int maxDigits=NumberUtil.digitCount(4096);

    private final TextBuffer cache=new TextBuffer(256);
    
    public void rewrite(ArticleHeader h, Target out) {
        rewriteWithLimit(h, out, 0);
    }

    public void rewriteWithLimit(ArticleHeader h, Target out, int conf) {
        /*
         * To maximize performance, this code does not make or use any
         * substrings.  All parsing is done directly on the bytes in
         * the Subject header.
         */
        out.reset();
        
        ByteArray subject=h.getSubject();
        // short subjects are copied unchanged
        if (subject.length()<=4) {
            out.key.append(subject);
            return;
        }
        if (subject.classify(true)==1)
            TextUtils.encodeUtf8Into(subject.toChars(cache, null),subject);

        MatchState segment=this.currentSegment;
        MatchState best=this.bestSegment;
        best.reset();
        int end=subject.length();
        int index;
        // try every slash, from the end of the subject backwards
        while ((index=subject.lastIndexOf((byte)'/',end))>0) {
            scanSeparator(subject,index,conf,segment);
            // The strict comparison keeps the rightmost match among equal preferences. 10 is the
            // highest preference, so the search stops there.
            if (segment.preference>best.preference) {
                // segment is reused on every pass, so the winning match is copied out.
                segment.copyTo(best);
                if (segment.preference==10)
                    break;
            }
            // The next search continues from the character before this slash.
            end=index-1;
            if (end<=0)
                break;
        }
        if (best.preference>0 && !best.isInvalid(h.bytes))
            best.writeTo(subject,out);
        else
            out.key.append(subject);
    }

    private void scanSeparator(
        ByteArray subject, int sep, int maximum, MatchState result) {
        int index;
        int numStart;
        int end;
        final int len;
        // scan backward, then forward
        result.reset();
        // number before the separator
        // skip one space
        index=sep-1;
        if (index<0)
            return;
        // At most one space is skipped on each side of the slash.
        if (subject.byteAt(index)==' ')
            --index;
        if (index<0)
            return;
        if (!isDigit(subject.byteAt(index)))
            return;
        // scan back until we hit a non-digit
        int lastDigit=index;
        numStart=index;
        while (--index>=0 && isDigit(subject.byteAt(index)))
            numStart=index;
        // lastDigit-numStart is one less than the digit count, so numbers with more than maxDigits
        // digits are rejected; this also keeps the int sum from overflowing.
        if (lastDigit-numStart>=maxDigits)
            return;
        // read value
        int partNumber=0;
        int partCount=0;
        for (index=numStart;index<=lastDigit;++index) {
            partNumber=partNumber*10+(subject.byteAt(index)-'0');
        }
        result.counterStart=numStart;
        // number after the separator
        // skip one space
        index=sep+1;
        len=subject.length();
        if (index==len)
            return;
        if (subject.byteAt(index)==' ')
            ++index;
        if (index==len)
            return;
        if (!isDigit(subject.byteAt(index)))
            return;
        // scan forward until we hit a non-digit
        numStart=index;
        end=index;
        while (++index<len && isDigit(subject.byteAt(index)))
            end=index;
        if (end-numStart>=maxDigits)
            return;
        // read value
        for (index=numStart;index<=end;++index) {
            partCount=partCount*10+(subject.byteAt(index)-'0');
        }
        // Part number 0 is accepted, as in "0/12". The count must be between 1 and 4096 and not
        // below the part number.
        if (partNumber<0 || partCount<=0 ||
            partNumber>partCount || partCount>4096)
            return;
        // success, fill in result
        result.counterEnd=end;
        int counterStart=result.counterStart;
        int pref;
        // A count equal to the given limit, or a match that spans the whole subject, gets the top
        // preference of 10.
        if (maximum>0 && partCount==maximum)
            pref=10;
        else if (counterStart==0){
            if (end==len-1)
                pref=10;
            else {
                // Masking with 0xFF turns the byte into a 0..255 table index. Neighbours are never
                // digits, because the digit scans stopped there.
                int end2=(subject.byteAt(end+1)&0xFF);
                assert end2<'0' || end2>'9': end2;
                pref=joinTable[end2];
            }
        }
        else {
            if (end==len-1){
                int end1=(subject.byteAt(counterStart-1)&0xFF);
                assert end1<'0' || end1>'9': end1;
                pref=breakTable[end1];
            }
            else {
                int end2=(subject.byteAt(counterStart-1)&0xFF);
                assert end2<'0' || end2>'9': end2;
                int start1=(subject.byteAt(end+1)&0xFF);
                assert start1<'0' || start1>'9': start1;
                // "Pics (3/12) x" has '(' and ')' around the match for a preference of 9; "a 3/12
                // b" has a space on each side for 7.
                if (plainTable[end2]==start1)
                    pref=wrapTable[end2];
                else
                    pref=Math.max(spaceTable[end2],spaceTable[start1]);
            }
        }
        // A rejected match returns without filling in part number, count or preference.
        if (pref==0)
            return;
        result.partNumber=partNumber;
        result.partCount=partCount;
        result.preference=pref;
    }

    private static boolean isDigit(byte b) {
        return b>='0' && b<='9';
    }
}
