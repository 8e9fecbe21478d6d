/*
 * Text document that accepts only digits and the locale's minus, decimal and grouping characters,
 * up to maxLength characters. Other characters are dropped. Input that would exceed the limit is
 * cut short and signalled with a beep.
 */
package app.core;

import java.awt.Toolkit;
import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A numeric document.
 */
public class NumericDocument extends PlainDocument
{
	protected final int maxLength;
	private final char decimalSeparator;
	private final char groupingSeparator;
	private final char minusSign;

	/**
	 * Creates a numeric document.
	 */
	public NumericDocument(BundleLoader factory, int maxLength)
	{
		this.maxLength = maxLength;

		DecimalFormatSymbols symbols = factory.getFormatSymbols();
		decimalSeparator = symbols.getDecimalSeparator();
		groupingSeparator = symbols.getGroupingSeparator();
		minusSign = symbols.getMinusSign();
	}

	/**
	 * Inserts a string.
	 */
	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException
	{
		// Empty or null input passes straight to the superclass.
		if(str==null||str.length()==0)
		{
			super.insertString(offset, str, a);
			return;
		}
		int length = getLength();
		// A full field beeps and rejects the whole insertion.
		if(length==maxLength)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		int n = str.length();
		StringBuffer buf = null;
		// The buffer is created only at the first rejected character and seeded with the accepted
		// prefix, so fully valid input is used without copying. For example, "1a2" becomes "12".
		for(int i = 0; i<n; i++)
		{
			char ch = str.charAt(i);
			if(Character.isDigit(ch)||ch==minusSign||ch==decimalSeparator||ch==groupingSeparator)
			{
				if(buf!=null) buf.append(ch);
			}
			else
			{
				if(buf==null)
				{
					buf = new StringBuffer(n);
					for(int k = 0; k<i; k++)
					{
						buf.append(str.charAt(k));
					}
				}
			}
		}
		if(buf!=null)
		{
			str = buf.toString();
			n = str.length();
		}
		if(n==0) return;
		if(length+n>maxLength)
		{
			Toolkit.getDefaultToolkit().beep();
			// Keeps only as many characters as fit. For example, with length 8 and limit 10, input
			// "1234" inserts "12".
			super.insertString(offset, str.substring(0, maxLength-length), a);
		}
		else
		{
			super.insertString(offset, str, a);
		}
	}
}
