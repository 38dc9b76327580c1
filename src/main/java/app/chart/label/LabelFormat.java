package app.chart.label;

/**
 * The format of a chart element: fill, line, font, number and alignment.
 */
public class LabelFormat
{
}
