package app.core;

import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Loads the bundles of the configured locale by base name (e.g. "/bundles/zenrero")
 * and formats messages, numbers, sizes and dates for that locale.
 */
public class BundleLoader {

	private final Locale locale;

	private final HashMap bundles = new HashMap(16);

	private final Collator collator;

	private final NumberFormat numberFormat;

	private ByteCountFormatter sizeFormatter = null;

	/** Uses the default locale of the system. */
	public BundleLoader() {
		this(Locale.getDefault().toString());
	}

	/** @param localeTag the locale as "ll[_CC[_variant]]", e.g. from runtime.ini */
	public BundleLoader(String localeTag) {
		locale = LocaleUtils.parseLocale(localeTag);
		collator = Collator.getInstance(locale);
		numberFormat = NumberFormat.getIntegerInstance(locale);
	}

	public Locale getLocale() {
		return locale;
	}

	/** Returns the bundle of the given base name; each bundle is loaded once. */
	public synchronized LocaleProperties getBundle(String baseName) {
		LocaleProperties bundle = (LocaleProperties) bundles.get(baseName);
		if (bundle == null) {
			bundle = new LocaleProperties(baseName, locale);
			bundles.put(baseName, bundle);
		}
		return bundle;
	}

	public MessageFormat getMessageFormat(String pattern) {
		return new MessageFormat(pattern, locale);
	}

	/** Formats a message pattern with its parameters {0}, {1}... */
	public String format(String pattern, Object[] args) {
		return getMessageFormat(pattern).format(args);
	}

	/** Formats the message of the given key of a bundle. */
	public String format(LocaleProperties bundle, String key, Object[] args) {
		return format(bundle.lookup(key), args);
	}

	/** Returns a new integer format; callers parse with it. */
	public NumberFormat getNumberFormat() {
		return NumberFormat.getIntegerInstance(locale);
	}

	public String formatNumber(long value) {
		synchronized (numberFormat) {
			return numberFormat.format(value);
		}
	}

	/** Formats a byte count with the units of the byte count bundle, e.g. "1.25 MB". */
	public synchronized String formatSize(long byteCount) {
		if (sizeFormatter == null)
			sizeFormatter = new ByteCountFormatter(this);
		return sizeFormatter.format(byteCount, new StringBuffer(16)).toString();
	}

	public DecimalFormatSymbols getFormatSymbols() {
		return DecimalFormatSymbols.getInstance(locale);
	}

	public DateFormat getDateFormat(int style) {
		return DateFormat.getDateInstance(style, locale);
	}

	public DateFormat getDateFormat(int dateStyle, int timeStyle) {
		return DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
	}

	/** Returns the collator of the locale, the comparator for sorting text. */
	public Collator getCollator() {
		return collator;
	}
}
