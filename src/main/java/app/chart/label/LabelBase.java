package app.chart.label;

import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.Registrant;

/**
 * The backdrop of a chart element: its fill and its frame line, read from and written to a
 * LabelFormat.
 */
public abstract class LabelBase implements Copyable
{
  protected LabelContext m_context;
  private FillFormat m_fill;
  private ChartLine m_line = new ChartLine();

  LabelBase(LabelContext context)
  {
    m_context = context;
    // A fill and a line are always present, so getFill and getLineStyle never return null.
    m_fill = new FillFormat(context);
  }

  protected LabelBase(LabelBase other, CopyContext context)
  {
    m_context = other.m_context;
    // The fill starts fresh here, and copyFrom later gives it the other element's values.
    m_fill = new FillFormat(other.m_context);
  }

  /** Makes the fill and the line automatic. */
  public void init(boolean defaults)
  {
    m_fill.init();
    // A new line replaces the old one, so a line object taken earlier from getLineStyle is no
    // longer this element's.
    m_line = new ChartLine();
  }

  public void init(LabelBase other)
  {
    m_fill.copy(other.m_fill, null);
    // The line is rebuilt and not shared, so later changes to either element's line stay apart.
    m_line = copyLine(other.m_line);
  }

  public void copyFrom(Registrant source, CopyContext context)
  {
    init((LabelBase) source);
  }

  /** The same fill and line as the other element's. */
  public boolean equals(LabelBase other)
  {
    // The fill is compared by pattern, auto and foreground colour only, so the background colour
    // plays no part.
    return m_fill.getPattern() == other.m_fill.getPattern() && m_fill.isAuto() == other.m_fill.isAuto()
      && m_fill.getForeColor().equals(other.m_fill.getForeColor()) && m_line.isAuto() == other.m_line.isAuto()
      && m_line.isNone() == other.m_line.isNone() && m_line.getStyle() == other.m_line.getStyle()
      && m_line.getWeight() == other.m_line.getWeight() && m_line.getRGBColor().equals(other.m_line.getRGBColor());
  }

  /** The fill is automatic and, with line, so is the frame line. */
  public boolean isDefaultBackDropFormat(boolean line)
  {
    return m_fill.isAuto() && (!line || m_line.isAuto());
  }

  public FillFormat getFill()
  {
    return m_fill;
  }

  public LineStyleTarget getLineStyle()
  {
    return m_line;
  }

  Plot getPlot()
  {
    return m_context.getPlotAPI();
  }

  /** A new label of the same kind, to be filled by copyFrom. */
  public abstract Copyable clone(CopyContext context);

  public Copyable newInstance(CopyContext context)
  {
    return clone(context);
  }

  public void copy(Registrant source, CopyContext context)
  {
    copyFrom(source, context);
  }

  /** Brings the owner (axis, series, ...) up to date after the element changed. */
  abstract void refreshFromOwner();

  /** Writes the fill and the line into the format. */
  void applyTo(LabelFormat format)
  {
    // The format's fill is overwritten as a whole.
    format.fill().copy(m_fill, null);
    format.line().copyFrom(m_line);
  }

  /** Takes the fill and the line the format defines. */
  void readFrom(LabelFormat format)
  {
    // A fill the format leaves undefined keeps this element's fill. The line is always passed on,
    // and refreshFromOwner runs last, after both are read.
    if (format.fill().isUsed())
      m_fill.copy(format.fill(), null);
    format.line().applyTo(m_line);
    refreshFromOwner();
  }

  private static ChartLine copyLine(ChartLine src)
  {
    ChartLine line = new ChartLine();
    // Auto takes precedence over none; otherwise the line is made explicit. Style, colour, weight
    // and shadow are copied in all three cases.
    if (src.isAuto())
      line.setAuto();
    else if (src.isNone())
      line.setNone();
    else
      line.setAuto(false);
    line.setStyle(src.getStyle());
    line.setColor(src.getRGBColor());
    line.setWeight(src.getWeight());
    line.setShadow(src.isShadow());
    return line;
  }
}
