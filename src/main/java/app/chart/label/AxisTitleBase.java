package app.chart.label;

import text.collation.ChartText;
import text.collation.CopyContext;

/**
 * The title label of a chart or of an axis: a text label whose text is its own, or the value its
 * data source gives (m_value, read by updateTitle). Without text it is hidden.
 */
public abstract class AxisTitleBase extends ChartTextLabel
{
  private LabelFormat m_format = new LabelFormat();
  private String m_text;
  /** The title as the data source gives it; null when the source gives none. */
  ChartText m_value;

  AxisTitleBase(LabelContext context)
  {
    super(context);
  }

  protected AxisTitleBase(AxisTitleBase other, CopyContext context)
  {
    // This constructor starts with a new format, no text and no value; copy(src) carries those
    // over.
    super(other, context);
  }

  public LabelFormat getFormat()
  {
    return m_format;
  }

  public void setFormat(LabelFormat format)
  {
    m_format = format.copyOf();
  }

  public boolean isVisible()
  {
    // Only the own text counts: an empty text hides the title, even when m_value is set.
    return m_text != null && m_text.length() > 0;
  }

  @Override
  public String getText()
  {
    return m_text;
  }

  public void setText(String text)
  {
    m_text = text;
  }

  /** Whether the title shows the value of its data source rather than text of its own. */
  public boolean isFormula()
  {
    return m_value != null;
  }

  /** Reads the chart title's value from the data source. */
  void updateTitle()
  {
    DataSource data = getDataSource();
    // Without a data source m_value becomes null, so isFormula turns false.
    m_value = data == null ? null : data.getTitleValue();
  }

  /** Reads the title's value again. */
  void update()
  {
    updateTitle();
  }

  @Override
  ChartTextLabel getParentLabel()
  {
    // Titles inherit font and color from the plot's label.
    return getPlot().m_label;
  }

  void copy(AxisTitleBase src)
  {
    m_format = src.m_format.copyOf();
    m_text = src.m_text;
    // The copy refers to the same value object as its source.
    m_value = src.m_value;
  }
}
