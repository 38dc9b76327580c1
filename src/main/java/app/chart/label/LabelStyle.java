package app.chart.label;

/**
 * The text and position of a data label.
 */
public class LabelStyle
{
  private String m_text;
  private boolean m_bLink;

  public String getText()
  {
    return m_text;
  }

  public void setText(String text, boolean link)
  {
    m_text = text;
    m_bLink = link;
  }

  /** True when the text is a formula linking the label to a cell. */
  public boolean isLink()
  {
    return m_bLink;
  }
}
