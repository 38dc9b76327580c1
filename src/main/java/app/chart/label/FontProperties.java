package app.chart.label;

import app.graphics.FontImpl;
import app.graphics.PaletteContext;

/**
 * The font of a chart format (LabelFormat.font): font attributes, each defined or not, and
 * whether the size follows the chart's size (auto scale).
 */
public class LabelFont extends FontImpl
{
  private boolean m_bAutoScale = true;

  public LabelFont(PaletteContext context)
  {
    super(context);
    init();
  }

  @Override
  public text.collation.Copyable newInstance(text.collation.CopyContext context)
  {
    return new LabelFont(this.context);
  }

  @Override
  public void copy(text.collation.Registrant other, text.collation.CopyContext context)
  {
    super.copy(other, context);
    m_bAutoScale = ((LabelFont) other).m_bAutoScale;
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
