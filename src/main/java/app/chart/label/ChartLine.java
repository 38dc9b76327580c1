package app.chart.label;

import app.graphics.ColorRef;
import app.graphics.RWPen;

/**
 * The line of one chart element as the painter and the writers read it, filled from its
 * LineFormat by applyTo. It is also its own pen: a weight code is 12700 EMUs (1 pt) per 15.
 */
public class ChartLine implements LineStyleTarget, RWPen
{
  private boolean m_bAuto = true;
  private boolean m_bNone;
  private boolean m_bShadow;
  private int m_nStyle = 1;
  private ColorRef m_color = new ColorRef(0, 8);
  private int m_nWeight;
  private boolean m_bDefaultColor = true;

  public boolean isAuto()
  {
    return m_bAuto;
  }

  public boolean isNone()
  {
    return m_bNone;
  }

  public boolean isShadow()
  {
    return m_bShadow;
  }

  public void setAuto()
  {
    setAuto(true);
  }

  public void setAuto(boolean auto)
  {
    m_bAuto = auto;
    // Even setAuto(false) clears none, which leaves the line neither automatic nor none.
    m_bNone = false;
  }

  public void setNone()
  {
    m_bAuto = false;
    m_bNone = true;
  }

  public void setShadow(boolean shadow)
  {
    m_bShadow = shadow;
  }

  public int getStyle()
  {
    return m_nStyle;
  }

  public void setStyle(int style)
  {
    m_nStyle = style;
  }

  public ColorRef getRGBColor()
  {
    return m_color;
  }

  public ColorRef getColor()
  {
    return m_color;
  }

  public void setColor(ColorRef color)
  {
    m_color = color;
    // A colour set here counts as chosen; setDefaultColor puts one in but keeps the default flag.
    m_bDefaultColor = false;
  }

  public void setDefaultColor(ColorRef color)
  {
    m_color = color;
    m_bDefaultColor = true;
  }

  public boolean isDefaultColor()
  {
    return m_bDefaultColor;
  }

  public void setTransparent()
  {
    setNone();
  }

  public boolean isTransparent()
  {
    return m_bNone;
  }

  public int getWeight()
  {
    return m_nWeight;
  }

  public void setWeight(int weight)
  {
    m_nWeight = weight;
  }

  /** A hairline is 0.75 pt (9525 EMUs); the other weights are 1 pt per 15. */
  public int getWidthEMUs()
  {
    // Weights are cut to whole points: 20 gives 1 * 12700 and 30 gives 25400; every weight under
    // 15 gives the hairline.
    return m_nWeight < 15 ? 9525 : m_nWeight / 15 * 12700;
  }

  public void setWidthEMUs(int widthEMUs)
  {
    // Widths are cut to whole points before the weight is looked up: 9525 EMUs gives 0, and 25400
    // gives 30.
    m_nWeight = LineFormat.getEWeight(widthEMUs / 12700 * 15).getValue();
  }

  public boolean isDefaultWidth()
  {
    return m_nWeight == 0;
  }

  public RWPen getRWPen()
  {
    return this;
  }
}
