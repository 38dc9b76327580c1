package text.collation;

/**
 * Finds the localized subclass of a class by name, as ResourceBundle does: first
 * {@code Name_ll_CC}, then {@code Name_ll}, in the package of the class.
 */
public final class Localizer
{
	private Localizer()
	{
	}

	// Throws ClassNotFoundException when the class has no subclass for the locale.
	public static Object createLocalizedInstance(Class<?> base, int locale) throws ReflectiveOperationException
	{
		String language = LocaleUtil.unpack(locale, 0, 'a');
		String country = LocaleUtil.unpack(locale, 11, 'A');
		for (String suffix : new String[] { "_" + language + "_" + country, "_" + language })
		{
			// A name with an empty part is skipped. No language skips both names; no country skips
			// the first.
			if (suffix.startsWith("__") || suffix.endsWith("_"))
				continue;
			// Only ClassNotFoundException is caught. A found class that cannot be built by its
			// no-argument constructor throws instead of falling back.
			try {
				Class<?> c = Class.forName(base.getName() + suffix, true, base.getClassLoader());
				// Class.forName initializes the class. A class that is not a subclass falls
				// through to the next name.
				if (base.isAssignableFrom(c))
					return c.getDeclaredConstructor().newInstance();
			} catch (ClassNotFoundException e) {
				// try the next, less specific name
			}
		}
		// Also reached for locale 0, where both names are skipped.
		throw new ClassNotFoundException(base.getName() + " has no subclass for locale " + locale);
	}
}
