package app.chart.label;

/**
 * Told of what happens to the charts of a view.
 */
public interface ChartViewListener
{
}
