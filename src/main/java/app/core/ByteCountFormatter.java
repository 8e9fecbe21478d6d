/*
 * Formats a byte count as a short size string with a localized unit name and decimal separator,
 * writing into a StringBuffer the caller supplies. The count is scaled by 100 and shifted down by
 * each unit's power of two, from largest to smallest. The first unit that gives at least 1.00 is
 * used, and its value is printed with two, one or no fractional digits.
 */
package app.core;

public class ByteCountFormatter {

    /**
     * Right shifts for TB, GB, MB, KB and bytes, in the same order as unitNames.
     */
    private static final int[] unitShifts = new int[] {40, 30, 20, 10, 0};

    private final String[] unitNames;
    /**
     * Reused by every call and cleared before each use.
     */
    private final TextBuffer digitBuffer = new TextBuffer(8);
    private final char decimalSeparator;

    public ByteCountFormatter(BundleLoader loader) {
        LocaleProperties bundle = loader.getBundle("/bundles/byte count");
        unitNames = new String[unitShifts.length];
        unitNames[0] = bundle.lookup("unit_tb");
        unitNames[1] = bundle.lookup("unit_gb");
        unitNames[2] = bundle.lookup("unit_mb");
        unitNames[3] = bundle.lookup("unit_kb");
        unitNames[4] = bundle.lookup("unit_b");
        decimalSeparator = loader.getFormatSymbols().getDecimalSeparator();
    }

    public StringBuffer format(long byteCount, StringBuffer sb) {
        // Zero is handled here because no unit would reach 100 in the loop and nothing would be
        // written.
        if (byteCount == 0) {
            sb.append("0 ");
            sb.append(unitNames[4]);
        } else {
            // Keeps two decimal digits: 1536 bytes become 153600, which shifted by 10 gives 150,
            // printed as 1.50 KB.
            long multipliedCount = byteCount * 100;
            int numberOfUnits = unitShifts.length;
            for (int unitIndex = 0; unitIndex < numberOfUnits; unitIndex++) {
                long value = multipliedCount >> unitShifts[unitIndex];
                if (value < 100) {
                    continue;
                }
                // Values from 1000 up to 1024 of a unit are shown as a fraction of the next larger unit.
                if (unitIndex > 0 && value >= 100000 && value < 102400) {
                    sb.append("0");
                    sb.append(decimalSeparator);
                    // Example: 1000 KB gives 100000, printed as 0.97 MB.
                    if (value < 100400) {
                        sb.append("97 ");
                    } else if (value < 101400) {
                        sb.append("98 ");
                    } else {
                        sb.append("99 ");
                    }
                    sb.append(unitNames[unitIndex - 1]);
                } else {
                    TextBuffer buffer = digitBuffer;
                    buffer.clear();
                    buffer.append(value);
                    int digitCount = buffer.length();
                    if (digitCount == 3) {
                        sb.append(buffer.charAt(0));
                        sb.append(decimalSeparator);
                        sb.append(buffer.charAt(1));
                        sb.append(buffer.charAt(2));
                    } else if (digitCount == 4) {
                        sb.append(buffer.charAt(0));
                        sb.append(buffer.charAt(1));
                        sb.append(decimalSeparator);
                        sb.append(buffer.charAt(2));
                    } else {
                        // Five or more digits drop the last two, so 51200 prints as 512.
                        buffer.appendRange(0, digitCount - 2, sb);
                    }
                    sb.append(' ');
                    sb.append(unitNames[unitIndex]);
                }
                break;
            }
        }
        return sb;
    }
}
