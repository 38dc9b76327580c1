package app.chart.label;

/**
 * Where a chart model reads its series values, names and titles from.
 */
public interface DataSource
{
}
