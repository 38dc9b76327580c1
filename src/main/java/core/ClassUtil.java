/*
 * Turns a class name that cannot be found into an unchecked error.
 */
package core;

/**
 * Looks classes up by name.
 */
public final class ClassUtil
{
	private ClassUtil()
	{
	}

	public static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			// The name becomes the message.
			throw new IllegalStateException(name, e);
		}
	}
}
