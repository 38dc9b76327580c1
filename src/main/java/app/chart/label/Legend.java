package app.chart.label;

/**
 * The legend of a chart.
 */
public class Legend
{
  private LabelFormat m_format = new LabelFormat();
  private short m_ePlacement = 3;
  private boolean m_bVisible = true;

  public LabelFormat getFormat()
  {
    return m_format;
  }

  public void setFormat(LabelFormat format)
  {
    m_format = format.copyOf();
  }

  /** 0 bottom, 1 corner, 2 top, 3 right, 4 left. */
  public short getPlacement()
  {
    return m_ePlacement;
  }

  public void setPlacement(short placement)
  {
    m_ePlacement = placement;
  }

  public boolean isVisible()
  {
    return m_bVisible;
  }

  public void setVisible(boolean visible)
  {
    m_bVisible = visible;
  }

  void copy(Legend src)
  {
    m_format = src.m_format.copyOf();
    m_ePlacement = src.m_ePlacement;
    m_bVisible = src.m_bVisible;
  }
}
