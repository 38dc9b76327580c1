package app.chart.label;

import app.graphics.TextStyle;

/**
 * The title label of a chart or of an axis. Without text of its own it is hidden.
 */
public abstract class AxisTitleBase
{
  public TextStyle m_textStyle;
  private LabelFormat m_format = new LabelFormat();
  private String m_text;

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
    return m_text != null && m_text.length() > 0;
  }

  public String getText()
  {
    return m_text;
  }

  public void setText(String text)
  {
    m_text = text;
  }

  void copy(AxisTitleBase src)
  {
    m_format = src.m_format.copyOf();
    m_text = src.m_text;
  }
}
