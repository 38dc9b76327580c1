package app.chart.label;

/**
 * What a chart model asks of its owner: the chart shape on a sheet, or a standalone source.
 */
public interface ModelSource
{
  boolean isPlotVisibleValuesOnly();

  void setPlotVisibleValuesOnly(boolean set);
}
