package app.chart.label;

import app.graphics.ChartFont;
import app.graphics.ColorPalette;

import text.collation.CollationSpec;
import text.collation.ValueFormat;

/**
 * What a chart model asks of its owner: the chart shape on a sheet, or a standalone source.
 */
public interface ModelSource
{
  /**
   * The owner keeps this flag, not the chart model; the setter below writes it.
   */
  boolean isPlotVisibleValuesOnly();

  void setPlotVisibleValuesOnly(boolean set);

  /** Where the series data comes from; null for a chart without data. */
  DataSource getDataSource();

  /** The group whose lock, locale and resources the chart shares. */
  CollationSpec getGroup();

  /** The palette the chart's colour indexes refer to. */
  ColorPalette getPalette();

  /** The shared font equal to font (the owner may register it), to store in a label. */
  ChartFont makeFont(ChartFont font);

  /** The chart changed: its owner shows it again. */
  void modified();

  /** The number format of values whose format is linked to their source. */
  ValueFormat getDefaultValueFormat();
}
