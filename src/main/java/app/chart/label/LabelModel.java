package app.chart.label;

/**
 * A data label of a series or of one data point.
 */
public class LabelModel
{
  public LabelFormat getFormat()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setFormat(LabelFormat format)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public LabelStyle getStyle()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public LabelStyle createStyle()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public short getSeriesType()
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
