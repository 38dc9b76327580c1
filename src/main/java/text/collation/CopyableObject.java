package text.collation;

import java.lang.reflect.Constructor;

/**
 * Base of the copyable model objects. newInstance goes to createCopy, which by default calls the
 * subclass's copy constructor (Subclass(Subclass, CopyContext)); copy goes to copyFrom, where each
 * subclass copies its own state and calls super.copyFrom.
 */
public abstract class CopyableObject implements Copyable {
	protected CopyableObject() {
	}

	protected CopyableObject(CopyableObject src, CopyContext context) {
	}

	@Override
	public Copyable newInstance(CopyContext context) {
		return createCopy(context);
	}

	@Override
	public void copy(Registrant source, CopyContext context) {
		copyFrom(source, context);
	}

	protected Copyable createCopy(CopyContext context) {
		try {
			// Looks up a constructor whose first parameter is the exact runtime class. Each
			// concrete subclass must declare its own, because one declared on a superclass is not
			// found.
			Constructor<? extends CopyableObject> c = getClass().getDeclaredConstructor(getClass(), CopyContext.class);
			// Lets protected and private copy constructors be called.
			c.setAccessible(true);
			return c.newInstance(this, context);
		} catch (ReflectiveOperationException e) {
			// Every reflective failure, including an exception thrown inside the constructor,
			// surfaces as IllegalStateException.
			throw new IllegalStateException(getClass().getName() + " has no copy constructor", e);
		}
	}

	/** The root holds no state of its own, so there is nothing to copy at this level. */
	protected void copyFrom(Registrant source, CopyContext context) {
	}

	/** Refuses a bad argument (ChartElement). */
	protected static void throwBadArgument() throws ChartElement {
		throw new ChartElement();
	}
}
