package mellano.core.strings;

import java.io.Serializable;
import java.util.Locale;

/**
 * A message whose text is looked up for a locale when it is shown.
 */
public interface LocalizableString extends Serializable
{
	/**
	 * @return the text for the default locale
	 */
	String toString();

	String toString(Locale locale);

	/**
	 * @param resourceLocale the locale the text is read for
	 * @param formatLocale the locale the parameters are formatted for
	 */
	String toString(Locale resourceLocale, Locale formatLocale);

	/**
	 * @return true if the text exists for the default locale
	 */
	boolean isValid();

	boolean isValid(Locale locale);
}
