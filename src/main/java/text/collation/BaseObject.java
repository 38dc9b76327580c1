package text.collation;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;

/**
 * Base of plain model objects; getInstance makes an object of a class known only at run time.
 */
public abstract class BaseObject {
	/** A new object of c, made by its constructor that takes args. */
	public static Object getInstance(Class<?> c, Object[] args) {
		// The first public constructor that fits wins, and getConstructors gives no fixed order,
		// so overloads that both fit may pick either.
		for (Constructor<?> ctor : c.getConstructors()) {
			Class<?>[] types = ctor.getParameterTypes();
			boolean fits = types.length == args.length;
			for (int i = 0; fits && i < types.length; i++)
				fits = args[i] == null ? !types[i].isPrimitive()
						: MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i]);
			if (fits) {
				try {
					return ctor.newInstance(args);
				} catch (ReflectiveOperationException e) {
					// An exception thrown by the constructor arrives here wrapped as the cause.
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException(c.getName());
	}
}
