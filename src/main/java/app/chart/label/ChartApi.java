package app.chart.label;

/**
 * The chart API that ChartFacade offers to programs.
 */
public interface ChartApi
{
}
