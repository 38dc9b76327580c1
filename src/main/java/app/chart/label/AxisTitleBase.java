package app.chart.label;

import app.graphics.TextStyle;

/**
 * The title label of a chart or of an axis.
 */
public abstract class AxisTitleBase
{
  public TextStyle m_textStyle;

  public LabelFormat getFormat()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setFormat(LabelFormat format)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean isVisible()
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
