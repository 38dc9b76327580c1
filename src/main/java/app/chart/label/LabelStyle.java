package app.chart.label;

/**
 * The text and position of a data label.
 */
public class LabelStyle
{
  private String m_text;
  private boolean m_bLink;
  /** What the label shows (LabelModel.getStyleImpl): 0x1 series name, 0x2 category, 0x4 value, 0x8 percentage, 0x10 bubble size. */
  public short m_sType;
  /**
   * null means valueToBuffer joins the parts with ", ".
   */
  public String m_separator;
  short m_ePosition;
  /** The position a label of the series type takes while its own position is 0. */
  short m_eDefaultPosition;

  public short getDefaultPosition()
  {
    return m_eDefaultPosition;
  }

  /** LabelFormat.getDataLabelPosition: 0 default, 1 outside end ... 9 best fit. */
  public short getPosition()
  {
    return m_ePosition;
  }

  /** The label shows the values it is set to show, not a text of its own. */
  public boolean isAutoText()
  {
    // Only null counts as automatic. An empty string is an own text.
    return m_text == null;
  }

  public String getText()
  {
    return m_text;
  }

  public void setText(String text, boolean link)
  {
    m_text = text;
    // The link flag is stored as given and is not checked against the text.
    m_bLink = link;
  }

  /** True when the text is a formula linking the label to a cell. */
  public boolean isLink()
  {
    return m_bLink;
  }
}
