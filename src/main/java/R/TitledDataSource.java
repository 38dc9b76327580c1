package R;

/**
 * A chart data source that has a title of its own.
 */
public interface TitledDataSource
{
	/** The chart title as the data give it; null when they give none. */
	String getTitle();
}
