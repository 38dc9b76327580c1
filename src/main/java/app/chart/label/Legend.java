package app.chart.label;

/**
 * The legend of a chart.
 */
public class Legend
{
  public LabelFormat getFormat()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setFormat(LabelFormat format)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public short getPlacement()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setPlacement(short placement)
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
