package app.chart.label;

/**
 * The layout of the axes of an axis group as the painter works it out.
 */
public class AxisLayout
{
}
