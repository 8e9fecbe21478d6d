package app.core;

import java.util.Locale;

/**
 * A language of the language list: a locale tag and its display name,
 * written in that language.
 */
class LocaleEntry implements Comparable {

	final LanguagePanelBase owner;
	private final String tag;
	private final Locale locale;

	LocaleEntry(LanguagePanelBase owner, String tag) {
		this.owner = owner;
		this.tag = tag;
		this.locale = LocaleUtils.parseLocale(tag);
	}

	public String getTag() {
		return tag;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getDisplayName() {
		return locale.getDisplayName(locale);
	}

	public int compareTo(Object o) {
		return owner.theme.getCollator().compare(getDisplayName(), ((LocaleEntry) o).getDisplayName());
	}
}
