package app.chart.label;

import app.graphics.ChartFont;
import text.collation.CopyContext;
import text.collation.Copyable;

/**
 * The default text label of a chart (the plot's m_label): the root the other labels inherit
 * their font and font colour from. Its font is the chart's default (Arial 10 pt) with a basis on
 * the chart's size.
 */
public class DefaultLabel extends ChartTextLabel
{
  private ChartFont m_defaultFont;

  DefaultLabel(LabelContext context)
  {
    super(context);
  }

  protected DefaultLabel(DefaultLabel other, CopyContext context)
  {
    super(other, context);
  }

  @Override
  public Copyable clone(CopyContext context)
  {
    return new DefaultLabel(this, context);
  }

  @Override
  ChartTextLabel getParentLabel()
  {
    // There is no parent, so inheritance of font and font colour stops at this label.
    return null;
  }

  /** The chart's own size is the basis of its fonts. */
  @Override
  short getScale()
  {
    return 0;
  }

  @Override
  ChartFont getDefaultFont()
  {
    // The font is built on first use and then kept, so the group is read only on that first call.
    if (m_defaultFont == null)
    {
      m_defaultFont = new ChartFont(m_context.getGroup());
      m_defaultFont.initFontBasis();
      m_defaultFont = makeFont2(m_defaultFont);
    }
    return m_defaultFont;
  }

  /** Automatic text colour: palette index 0x7FFF. */
  @Override
  int getDefaultFontColorIndex()
  {
    // The colour is always automatic, whatever the label's format.
    return 0x7FFF;
  }
}
