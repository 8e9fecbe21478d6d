package app.core;

import java.util.Locale;

/**
 * Methods to parse and compare locales.
 */
public class LocaleUtils {
  private LocaleUtils() {
  }

  /**
   * Returns a Locale instance from an underscore separated tag, e.g.
   * <code>en_CA</code>.
   *
   * @param tag the locale tag string
   * @return the instance for the locale elements in the tag.
   *
   * @see java.util.Locale
   */
  public static Locale parseLocale(String tag) {
    String lang = "", country = "", variant = "";
    if (!TextUtils.isEmpty(tag)) {
      String s1 = "", s2 = "", s3 = "";
      int i1 = tag.indexOf('_');
      if (i1 >= 0) {
        s1 = i1>0? tag.substring(0, i1): "";
        int i2 = tag.indexOf('_', i1 + 1);
        if (i2 >= 0) {
          s2 = i2 >i1+1 ? tag.substring(i1 + 1, i2):"";
          int i3 = tag.indexOf('_', i2 + 1);
          if (i3 >= 0) {
            s3 = i3 >i2+1 ?  tag.substring(i2 + 1, i3):"";
          } else {
            s3 = tag.substring(i2 + 1);
          }
        } else {
          s2 = tag.substring(i1 + 1);
        }
      } else {
        s1 = tag;
      }

      if (s1.length()>0) {
        if(isLanguageCode(s1)){
          lang= s1;
        } else if (isCountryCode(s1)){
          country=s1;
        } else {
          variant= s1;
        }
      }
      if (s2.length()>0) {
        if(isCountryCode(s2)){
          country= s2;
        } else {
          variant= s2;
        }
      }
      if (s3.length()>0) {
        variant= s3;
      }
    }
    return new Locale(lang, country, variant);
  }

  /**
   * @return true if <code>code</code> is an ISO language code
   */
  public static boolean isLanguageCode(String code) {
    boolean valid = false;
    // ISO 639 language codes have 2 chars.
    if (code != null && code.length() == 2) {
      String[] languages = Locale.getISOLanguages();
      int i = languages.length - 1;
      while (i >= 0 && !code.equals(languages[i])) {
        --i;
      }
      valid = i >= 0;
    }
    return valid;
  }

  /**
   * @return true if <code>code</code> is an ISO country code
   */
  public static boolean isCountryCode(String code) {
    boolean valid = false;
    // ISO 3166 country codes have 2 chars.
    if (code != null && code.length() == 2) {
      String[] countries = Locale.getISOCountries();
      int i = countries.length - 1;
      while (i >= 0 && !code.equals(countries[i])) {
        --i;
      }
      valid = i >= 0;
    }
    return valid;
  }

  /**
   * Returns a non-negative weight from <code>a</code> to <code>b</code>. The
   * weight increases 1 step when <code>a</code> has:
   * <ul>
   * <li> the same language code as <code>b</code>
   * <li> and the same country code as <code>b</code>
   * <li> and the same variant as <code>b</code>
   * </ul>
   *
   * @param a the locale to match (may be null)
   * @param b the base locale (may be null)
   * @return 0 if either param is null or the language codes don't match
   */
  public static int matchScore(Locale a, Locale b) {
    int score = 0;
    if (a != null && b != null) {
      if (TextUtils.equalsNullSafe(a.getLanguage(), b.getLanguage())) {
        score++;
        if (TextUtils.equalsNullSafe(a.getCountry(), b.getCountry())) {
          score++;
          if (TextUtils.equalsNullSafe(a.getVariant(), b.getVariant())) {
            score++;
          }
        }
      }
    }
    return score;
  }
}
