package app.chart.label;

import text.collation.FormatBuffer;

import java.util.ArrayList;

/**
 * A data label of a series or of one data point.
 */
public class LabelModel
{
  private final Series m_series;
  private final LabelContext m_chart;
  private LabelFormat m_format = new LabelFormat();
  private LabelStyle m_style;
  private final LineGroup m_leaderLines = new LineGroup(false);
  /** The point the label belongs to; -1 for the label of a whole series or chart. */
  private final int m_nPoint;
  /** The painted label's location holder, made by createLabel. */
  private ChartTextLabel m_label;
  /** Whether a point's label was deleted, so it does not show its series' label. */
  private boolean m_bDeleted;

  LabelModel(Series series)
  {
    this(series, -1);
  }

  /** The label of one point of the series. */
  LabelModel(Series series, int point)
  {
    m_series = series;
    m_chart = null;
    m_nPoint = point;
  }

  /** A label of the chart itself (not of one series): its series type is the chart's type. */
  public LabelModel(LabelContext chart)
  {
    m_series = null;
    m_chart = chart;
    m_nPoint = -1;
  }

  /** Back to a plain label: the default format, no text or position. */
  public void init()
  {
    m_format = new LabelFormat();
    m_style = null;
    m_bDeleted = false;
  }

  public LabelFormat getFormat()
  {
    return m_format;
  }

  public void setFormat(LabelFormat format)
  {
    // A copy is stored, so later changes to the argument do not reach this label. The palette is
    // still shared.
    m_format = format.copyOf();
  }

  /** The label's text and position; null while the series shows no data label. */
  public LabelStyle getStyle()
  {
    // An own style is returned as is. Without one, a hidden label gives null and a visible one
    // gets a fresh style on each call.
    return m_style != null || !isVisible() ? m_style : getStyleImpl();
  }

  public LabelStyle createStyle()
  {
    if (m_style == null)
      m_style = new LabelStyle();
    return m_style;
  }

  /** Whether the label has a text label (font, number format) of its own: the model keeps its format in getFormat only. */
  public boolean hasLabel()
  {
    return false;
  }

  /** The label's own text label; null (hasLabel). */
  public ChartTextLabel getLabelImpl()
  {
    return null;
  }

  public boolean hasStyle()
  {
    return m_style != null;
  }

  /** The text and position as written: what it shows, its position and separator, from the format. */
  public LabelStyle getStyleImpl()
  {
    // When an own style exists, it is filled in place, so this call overwrites its type, separator
    // and positions.
    LabelStyle s = m_style != null ? m_style : new LabelStyle();
    LabelFormat format = shownFormat();
    s.m_sType = (short) types(format);
    s.m_separator = format.getDataLabelSeparator();
    s.m_ePosition = format.getDataLabelPosition();
    short type = getSeriesType();
    // columns and bars outside their end, pies best fit, areas centred, lines and points at the right
    s.m_eDefaultPosition = (short) (type == 0 || type == 4 ? 1 : type == 6 || type == 7 ? 9 : type == 2 || type == 3 ? 3 : 8);
    return s;
  }

  private static int types(LabelFormat format)
  {
    int types = format.getDataLabelTypes();
    // A non-zero mask wins over the single type. For example, a mask of 0 with type 4 gives 0xA
    // (category and percent).
    return types != 0 ? types : TYPE_FLAGS[format.getDataLabelType()];
  }

  /** The format that says what is shown: a point's own, or its series' while the point's shows nothing and was not deleted. */
  private LabelFormat shownFormat()
  {
    // m_series is always set when m_nPoint >= 0. A deleted point keeps its own empty format, so it
    // shows nothing rather than its series' label.
    return m_nPoint >= 0 && !m_bDeleted && types(m_format) == 0 ? m_series.getDataLabel().m_format : m_format;
  }

  /** The label shows its own text or at least one of the value, category, series name, percent. */
  public boolean isVisible()
  {
    // && binds before ||, so an own text makes the label visible whatever the format shows.
    return m_style != null && m_style.getText() != null || types(shownFormat()) != 0;
  }

  /** The painted label's location holder. */
  public ChartTextLabel getLabel()
  {
    createLabel();
    return m_label;
  }

  public void createLabel()
  {
    if (m_label == null)
      m_label = new DefaultLabel(m_series != null ? m_series.chart() : m_chart);
  }

  /** Hides the label: back to the plain format and no text. */
  public void delete()
  {
    init();
    // Only a point's label is marked deleted. A series or chart label is just reset.
    m_bDeleted = m_nPoint >= 0;
  }

  /**
   * Puts the label's text into the buffer: its own text, or what the style shows of the point
   * (series name, category, value, percent of the series' positive total) joined by the separator.
   */
  public FormatBuffer valueToBuffer(FormatBuffer buffer)
  {
    buffer.clear();
    LabelStyle s = getStyleImpl();
    if (s.getText() != null)
    {
      buffer.append(s.getText());
      return buffer;
    }
    // A series or chart label has no single value to show, so without its own text it stays empty.
    if (m_series == null || m_nPoint < 0)
      return buffer;
    double[] values = m_series.getValues();
    // A point past the end of the values gets NaN, which skips the value and the percent.
    double v = m_nPoint < values.length ? values[m_nPoint] : Double.NaN;
    String[] cats = m_series.chart().getDataSource() == null ? null : m_series.chart().getDataSource().getCategoryLabels();
    ArrayList<String> parts = new ArrayList<>();
    if ((s.m_sType & 0x1) != 0)
      parts.add(m_series.getName());
    if ((s.m_sType & 0x2) != 0)
      parts.add(cats != null && m_nPoint < cats.length ? cats[m_nPoint] : Integer.toString(m_nPoint + 1));
    if ((s.m_sType & 0x4) != 0 && !Double.isNaN(v))
      parts.add(m_series.chart().formatValue(v, shownFormat().number(), m_series.getIndex(), 1));
    if ((s.m_sType & 0x8) != 0 && !Double.isNaN(v))
    {
      // Only positive values count toward the total. For example, values 2, -1, 6 with v = 2 give
      // a sum of 8, so the label shows 25%.
      double sum = 0;
      for (double d : values)
        if (d > 0)
          sum += d;
      parts.add(sum > 0 ? Math.round(100 * v / sum) + "%" : "0%");
    }
    for (int i = 0; i < parts.size(); i++)
      buffer.append(i > 0 ? (s.m_separator != null ? s.m_separator : ", ") : "").append(parts.get(i));
    return buffer;
  }

  /** The flags of LabelFormat.getDataLabelType: none, value, percent, category, category and percent, bubble size. */
  private static final int[] TYPE_FLAGS = { 0, 0x4, 0x8, 0x2, 0xA, 0x10 };

  /** The lines from pie slices to their labels. */
  public LineGroup getLeaderLines()
  {
    return m_leaderLines;
  }

  public short getSeriesType()
  {
    // A chart label always has m_chart set by its constructor.
    return m_series != null ? m_series.getType() : m_chart.getChartType();
  }
}
