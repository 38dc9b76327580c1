package text.collation;

/**
 * Helpers for pairs of shared arrays.
 */
public final class SharedArrays
{
	private SharedArrays()
	{
	}

	/** Records each object of dst as the copy of the object at the same position of src. */
	public static void setDstCopy(SharedArray dst, SharedArray src, CopyContext context)
	{
		// A null src maps nothing; dst must not be null.
		if (src == null)
			return;
		// Only the common length is paired. A mapping already in the context is kept, so an
		// earlier copy wins.
		for (int i = Math.min(dst.getSize(), src.getSize()); --i >= 0;)
			if (src.getObject(i) != null && !context.hasDstCopy(src.getObject(i)))
				context.setDstCopy(src.getObject(i), dst.getObject(i));
	}
}
