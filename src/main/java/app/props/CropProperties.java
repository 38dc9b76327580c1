package app.props;

import text.collation.Attributes;
import text.collation.CollationException;

/**
 * The crop of pictures, in points from each side of the picture.
 */
public interface CropProperties extends Attributes
{
	public final static class EProperty extends Attributes.EProperty
	{
		/**
		 * One counter shared by all crop properties; each call hands out the next position,
		 * starting at 0.
		 */
		private static int nextIndex = 0;

		public int getNextPosition()
		{
			return nextIndex++;
		}
	}

	public final static EProperty eCropTop = new EProperty(), eCropBottom = new EProperty(),
		eCropLeft = new EProperty(), eCropRight = new EProperty();

	/** Refuses a property that is not a crop property. */
	public void validateProperty(Attributes.EProperty id) throws CollationException;

	public double getCropTop();

	public double getCropBottom();

	public double getCropLeft();

	public double getCropRight();

	/**
	 * The setters throw CollationException when the value cannot be set.
	 */
	public void setCropTop(double top) throws CollationException;

	public void setCropBottom(double bottom) throws CollationException;

	public void setCropLeft(double left) throws CollationException;

	public void setCropRight(double right) throws CollationException;
}
