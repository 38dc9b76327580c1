package app.chart.label;

/**
 * A series marker as the painter and the file records hold it: auto, or a style code (0 none,
 * 1 to 11 as MarkerFormat.EStyle), background and foreground RGB (-1 none) and size in twips.
 */
public class MarkerData
{
  public boolean m_bAuto = true;
  public short m_sStyle = 1;
  public int m_iBackground = -1;
  public int m_iForeground = -1;
  public int m_iSize = ChartUtils.getMarkerAutoSize();

  public void setAuto()
  {
    m_bAuto = true;
  }

  public void setNone()
  {
    // Clears auto as well. setAuto keeps the style, so setNone then setAuto gives an auto marker
    // with style 0.
    m_bAuto = false;
    m_sStyle = 0;
  }

  public boolean isNone()
  {
    // An auto marker with style 0 is not none.
    return !m_bAuto && m_sStyle == 0;
  }

  public void setStyle(short style)
  {
    m_sStyle = style;
  }

  public void setBackground(int rgb)
  {
    m_iBackground = rgb;
  }

  public void setForeground(int rgb)
  {
    m_iForeground = rgb;
  }

  public void setSize(int twips)
  {
    m_iSize = twips;
  }
}
