/*
 * Holds the locale setting, read from and written to the I18n ini section, falling back to the JVM
 * default locale when it is unset or empty.
 */
package app.core;

import java.io.IOException;
import java.util.Locale;

public class LocaleSettings
	implements TaskListener
{
	private String locale = null;
	private String resolvedLocale = null;
	
	public LocaleSettings() {
	}
	
	public String getLocale() {
		// The first non-empty result is cached, so later setLocale or onIniLoaded calls do not
		// change what this returns.
		if (resolvedLocale == null) {
			resolvedLocale = locale;
		}
		if (TextUtils.isEmpty(resolvedLocale)) {
			resolvedLocale = Locale.getDefault().toString();
		}
		return resolvedLocale;
	}
	
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	public void onIniLoaded(IniConfig iniConfig) {
		SettingsStore section = iniConfig.getSection("I18n");
		locale = section.getString("locale", (String) null);
	}
	
	public void onConfigWritten(ConfigWriter configWriter)
		throws IOException
	{
		configWriter.beginSection("I18n");
		configWriter.write("locale", locale);
	}
}
