package app.chart.label;

/**
 * What a chart view asks of the program that shows it.
 */
public class ChartViewSource
{
}
