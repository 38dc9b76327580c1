package app.chart.label;

/**
 * One series of a chart.
 */
public class Series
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

  public short getType()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean checkType(short type)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setType(short type)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public int getDataPointCount()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setYAxisIndex(int index)
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
