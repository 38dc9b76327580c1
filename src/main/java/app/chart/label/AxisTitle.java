package app.chart.label;

/**
 * An axis of a chart (X, Y or Z by type, with an index on the Y axes): its scale, ticks, grids and title.
 */
public class AxisTitle
{
  public AxisTitleBase m_title;
  public TickFormat m_majorTick;
  public Scale m_scale;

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

  public boolean isVertical()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean isValueScale()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public int getLengthRatio()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setLengthRatio(int ratio)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setScaleType(short type)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public Scale getScale()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public AxisTitleBase getTitle()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public TickFormat getMajorTick()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public LineGroup getMajorGrid()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public LineGroup getMinorGrid()
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
