package app.chart.label;

/**
 * What a chart controller asks of the program that shows it.
 */
public class ChartControllerSource
{
}
