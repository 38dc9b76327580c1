package app.chart.label;

import text.collation.CopyContext;
import text.collation.Copyable;

/**
 * The fill and frame line of an area of a chart (a series, a data point, a wall, an up or down
 * bar) as a backdrop, read from the area's LabelFormat; changes go back to that format.
 */
public class AreaFormat extends LabelBase
{
  private final LabelFormat m_format;
  private boolean m_bReading;

  AreaFormat(LabelContext context, LabelFormat format)
  {
    super(context);
    m_format = format;
    // While readFrom runs, refreshFromOwner must not write half-read values back into the format.
    m_bReading = true;
    readFrom(format);
    m_bReading = false;
  }

  protected AreaFormat(AreaFormat other, CopyContext context)
  {
    super(other, context);
    // The copy writes to the same LabelFormat object as its source; m_bReading starts false.
    m_format = other.m_format;
  }

  @Override
  public Copyable clone(CopyContext context)
  {
    return new AreaFormat(this, context);
  }

  /** Writes the fill and the line back into the area's format. */
  @Override
  void refreshFromOwner()
  {
    if (!m_bReading)
      applyTo(m_format);
  }
}
