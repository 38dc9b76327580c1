package app.chart.label;

/**
 * The text and position of a data label.
 */
public class LabelStyle
{
  public String getText()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setText(String text, boolean link)
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
