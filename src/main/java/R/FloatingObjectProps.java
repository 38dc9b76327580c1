package R;

import text.collation.Attributes;

/**
 * The properties of floating objects that a selection of them shares: how they follow the cells,
 * and whether they are printed.
 */
public interface FloatingObjectProps extends Attributes
{
	public final static class EProperty extends Attributes.EProperty
	{
		/**
		 * Static, so every EProperty instance shares one counter. Each call gives the next number,
		 * in call order.
		 */
		private static int nextIndex = 0;

		public int getNextPosition()
		{
			return nextIndex++;
		}
	}

	public final static EProperty ePlacement = new EProperty(), ePrintObject = new EProperty();

	public FloatingObject.EPlacement getPlacementStyle();

	public void setPlacementStyle(FloatingObject.EPlacement placement);

	public boolean isPrintObject();

	public void setPrintObject(boolean print);
}
