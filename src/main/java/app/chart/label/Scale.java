package app.chart.label;

/**
 * The scale of an axis: its limits, units, crossing and tick spacing.
 */
public abstract class Scale
{
  public short getType()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public double getIntersection()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setIntersection(double value, boolean auto)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean isAutoIntersection()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public double getMajorUnit()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setMajorUnit(double unit)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean isAutoMajorUnit()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setAutoMajorUnit(boolean auto)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public double getMinorUnit()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setMinorUnit(double unit)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean isAutoMinorUnit()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setAutoMinorUnit(boolean auto)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setMajorUnitAndInterval(short unit, int interval)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setMinorUnitAndInterval(short unit, int interval)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setMinAndMax(double min, double max)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setAutoMaximum(boolean auto)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setAutoMinimum(boolean auto)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean isCrossBetween()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setCrossBetween(boolean set)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean isCrossMax()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setCrossMax(boolean set)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean isLogarithmic()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setLogarithmic(boolean set)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean isReverseOrder()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setReverseOrder(boolean set)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public int getLabelFrequency()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setLabelFrequency(int frequency)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public int getTickFrequency()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setTickFrequency(int frequency)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void invalidate(boolean notify)
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
