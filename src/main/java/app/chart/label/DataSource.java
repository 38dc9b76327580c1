package app.chart.label;

import text.collation.ChartText;
import text.collation.ValueFormat;

/**
 * Where a chart model reads its series values, names and titles from.
 */
public interface DataSource
{
  /**
   * Series are indexed 0 to count - 1. On each LabelContext.getSeriesCount call the model adds or
   * drops series at the end to match this count. A series' values may be shorter or longer than
   * the category labels.
   */
  int getSeriesCount();

  /** The name of a series as its name cell or text gives it; null when it has none. */
  String getSeriesLabel(int series);

  /** The values of a series; NaN stands for an empty or non-numeric cell. */
  double[] getSeriesValues(int series);

  /** The X values of a series (a scatter or bubble chart's); null when the data give none. */
  double[] getSeriesXValues(int series);

  /** The bubble sizes of a series; null when the data give none. */
  double[] getSeriesSizeValues(int series);

  /** The number format of the first cell of a series part (1 the values, 2 the X values); null when it has no cells. */
  ValueFormat getValueFormat(int series, int part);

  /** The category labels; null when the chart numbers its categories. */
  String[] getCategoryLabels();

  /** The chart title as the data give it; null when they give none. */
  ChartText getTitleValue();

  /** The title of an axis (type 0 X, 1 Y, 2 Z; index of the Y axis) as the data give it; null when they give none. */
  ChartText getAxisTitleValue(short axisType, int axisIndex);
}
