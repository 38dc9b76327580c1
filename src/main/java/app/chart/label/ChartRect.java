package app.chart.label;

import app.graphics.Margins;

/**
 * The rectangle of a chart element; with m_bDontSize the element keeps its size when the chart is
 * resized (ChartBounds.fixup).
 */
public class ChartRect extends Margins
{
  /**
   * False by default, so an element resizes with the chart unless this is set.
   */
  public boolean m_bDontSize;
}
