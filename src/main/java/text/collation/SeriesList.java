package text.collation;

/**
 * A list of the series of a chart, in the order they are plotted.
 */
public class SeriesList extends ObjectList
{
	public SeriesList()
	{
		// Passes Object as the item class, the widest one.
		super(Object.class);
	}
}
