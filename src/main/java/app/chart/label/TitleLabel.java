package app.chart.label;

/**
 * The title of a chart or of one axis.
 */
public class TitleLabel extends AxisTitleBase
{
}
