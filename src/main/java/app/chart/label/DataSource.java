package app.chart.label;

/**
 * Where a chart model reads its series values, names and titles from.
 */
public interface DataSource
{
  int getSeriesCount();

  /** The name of a series as its name cell or text gives it; null when it has none. */
  String getSeriesLabel(int series);

  /** The values of a series; NaN stands for an empty or non-numeric cell. */
  double[] getSeriesValues(int series);

  /** The category labels; null when the chart numbers its categories. */
  String[] getCategoryLabels();
}
