package app.chart.label;

/**
 * What a chart model asks of its owner: the chart shape on a sheet, or a standalone source.
 */
public interface ModelSource
{
  boolean isPlotVisibleValuesOnly();

  void setPlotVisibleValuesOnly(boolean set);

  /** Where the series data comes from; null for a chart without data. */
  DataSource getDataSource();

  /** The group whose lock, locale and resources the chart shares. */
  text.collation.CollationSpec getGroup();

  /** The palette the chart's colour indexes refer to. */
  app.graphics.ColorPalette getPalette();

  /** The shared font equal to font (the owner may register it), to store in a label. */
  app.graphics.ChartFont makeFont(app.graphics.ChartFont font);

  /** The chart changed: its owner shows it again. */
  void modified();

  /** The number format of values whose format is linked to their source. */
  text.collation.ValueFormat getDefaultValueFormat();
}
