package app.chart.label;

/**
 * One data point of a series, with its own format and label.
 */
public class DataPoint
{
  public LabelModel getDataLabel()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public LabelFormat getFormat()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setFormat(LabelFormat format)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public int getExplosion()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setExplosion(int explosion)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public short getSeriesType()
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
