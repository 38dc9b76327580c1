package app.chart.label;

import app.graphics.DrawContext;

import text.collation.FormatBuffer;

/**
 * The series group of a 2-D plot: the painter lays out each series' shapes and labels into its
 * SeriesInfo, and the group draws the series, then the leader lines, then the data labels.
 */
public class PlotSeriesGroup extends SeriesGroup
{
  public PlotSeriesGroup(ChartContext context)
  {
    super(context);
  }

  /** Every chart type of a 2-D plot is drawn by this group. */
  @Override
  public boolean checkType(short type)
  {
    return true;
  }

  @Override
  public void drawElements(DrawContext dc, SelectionRequest request)
  {
    // The drawing order sets the layering: leader lines over the series, labels over both.
    drawSeriesLayers(dc, request);
    drawDataLabelLines(dc, request);
    drawDataPointLabels(dc, request);
  }

  @Override
  public boolean isPaintable()
  {
    // Nothing to paint while the group is empty.
    return getSize() > 0;
  }

  @Override
  public void layout(DrawContext dc)
  {
    layoutSeries(dc);
  }

  @Override
  public SeriesInfo createSeriesInfo(short type)
  {
    // The type is ignored; every type gets a plain SeriesInfo.
    return new SeriesInfo(m_painter);
  }

  /** The plot area keeps the location of the plot's label. */
  @Override
  void setAutoLocationAndCreate(boolean flag)
  {
    getModelLocation().setAutoLocation(flag);
  }

  @Override
  void setAutoSizeAndCreate(boolean flag)
  {
    getModelLocation().setAutoSize(flag);
  }

  /** The API names the plot area by no index. */
  @Override
  public void getAPISelectionParams(int[] params)
  {
    // Both selection indexes are set to -1.
    params[0] = params[1] = -1;
  }

  @Override
  FormatBuffer createLabelBuffer()
  {
    return null;
  }
}
