package app.chart.label;

import app.graphics.DrawContext;

/**
 * Lays out and paints a chart model at a size and scale.
 */
public class ChartContext
{
  private final LabelContext m_chart;

  public ChartContext(LabelContext chart)
  {
    m_chart = chart;
  }

  public void setSize(int width, int height)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setScale(int scale)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void draw(DrawContext dc)
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
