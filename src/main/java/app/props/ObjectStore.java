package app.props;

import text.collation.CopyContext;
import text.collation.ReadContext;
import text.collation.Registrant;
import text.collation.Viewport;

/**
 * The shapes of a drawing as they are read from a file.
 */
public class ObjectStore
{
	/**
	 * A shape read before its kind is known; the shape that replaces it takes its place.
	 */
	public static class Stub extends ShapeBase
	{
		protected Stub(Stub src, CopyContext context)
		{
			super(src, context);
		}

		public Stub(ShapeContainer container, int shid, GroupShape group, short eType, Viewport st) throws Exception
		{
			super(container, shid, group, eType, st);
		}

		/** A control or chart stub (family 2) with the shape id shid, read by context. */
		public Stub(ShapeContainer container, int shid, GroupShape group, ReadContext context) throws Exception
		{
			super(container, shid, group, (short) 2, context);
		}

		/** Takes the properties and the place of source, the shape this stub replaces. */
		@Override
		public void sharedCopy(Registrant source, CopyContext context)
		{
			// This does only the inherited sharing. The replacing shape takes the stub's drawing,
			// group, id and anchor through ShapeBase(Stub, short).
			super.sharedCopy(source, context);
		}
	}
}
