package text.collation;

/**
 * Null-safe helpers of the copy protocol.
 */
public final class CopyUtil {
	private CopyUtil() {
	}

	/** The copy of obj in the context; obj itself without a context; null for null. */
	public static Object getDstCopy(Object obj, CopyContext context) {
		return obj == null || context == null ? obj : context.getDstCopy(obj);
	}

	/** A new copy of a copyable obj; null for null; obj itself when it cannot be copied. */
	public static Object clone(Object obj, CopyContext context) {
		// Goes past the context's map, so an object already copied in it is copied again.
		return obj instanceof Copyable ? ((Copyable) obj).clone(context) : obj;
	}
}
