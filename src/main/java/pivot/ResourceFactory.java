package pivot;

import text.collation.Localizer;

/**
 * Makes the localized subclass of a resource table for a locale.
 */
final class ResourceFactory
{
	private ResourceFactory()
	{
	}

	/**
	 * Reflection failures go to the caller.
	 */
	static Object createLocalizedInstance(Class<?> base, int locale) throws ReflectiveOperationException
	{
		return Localizer.createLocalizedInstance(base, locale);
	}
}
