package app.chart.label;

import app.graphics.FontImpl;
import app.graphics.PaletteContext;

import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.Registrant;

/**
 * The font part of a chart format (LabelFormat.fontProperties): font attributes, each defined or
 * not (several labels' fonts merge by add), and whether the size follows the chart's size (auto
 * scale).
 */
public class FontProperties extends FontImpl
{
  /**
   * A font scales with the chart's size until this is turned off.
   */
  private boolean m_bAutoScale = true;

  public FontProperties(PaletteContext context)
  {
    super(context);
    init();
  }

  @Override
  public Copyable newInstance(CopyContext context)
  {
    return new FontProperties(this.context);
  }

  @Override
  public void copy(Registrant other, CopyContext context)
  {
    super.copy(other, context);
    // other must be a FontProperties, or the cast fails. The flag is copied after the base
    // attributes.
    m_bAutoScale = ((FontProperties) other).m_bAutoScale;
  }

  /** Whether any font attribute is given. */
  public boolean isDefined()
  {
    // This is true when any attribute is used, whatever the auto-scale flag.
    return isUsed();
  }

  public boolean isAutoScale()
  {
    return m_bAutoScale;
  }

  public void setAutoScale(boolean autoScale)
  {
    m_bAutoScale = autoScale;
  }
}
