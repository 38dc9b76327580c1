package app.chart.label;

/**
 * Lines drawn across a chart, such as grid lines or the drop lines of a stock chart.
 */
public class LineGroup
{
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

  public void setVisible(boolean visible)
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
