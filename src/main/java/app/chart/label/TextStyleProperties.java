package app.chart.label;

import app.graphics.TextStyle;
import com.mirafen.CellException;
import text.collation.IllegalValueException;

/**
 * The text style part of a chart format (LabelFormat.textStyleProperties): alignment, reading
 * order and orientation of a label's text, given (defined) or not.
 */
public class TextStyleProperties
{
  private final TextStyle m_style = new TextStyle();
  private boolean m_bDefined;

  public boolean isDefined()
  {
    return m_bDefined;
  }

  /** Takes a label's text style. */
  public void set(TextStyle style) throws CellException
  {
    m_style.copy(style, null);
    // Marked defined even when the style equals the default.
    m_bDefined = true;
  }

  /** Gives the label the style, when one is defined. */
  public void get(TextStyle style)
  {
    // When nothing is defined, the caller's style is left untouched.
    if (m_bDefined)
      style.copy(m_style, null);
  }

  /** The text rotation in degrees, 0 while the orientation is automatic. */
  public short getRotation()
  {
    // Automatic orientation reads as 0, whatever value is stored.
    return (short) (m_style.isOrientationAuto() ? 0 : m_style.getOrientationValue());
  }

  /** -90 to 90 degrees, or 255 for stacked letters. */
  public void setRotation(short rotation) throws IllegalValueException
  {
    // For example, 45 and 255 pass, while 91 and -91 throw.
    if ((rotation < -90 || rotation > 90) && rotation != 255)
      throw new IllegalValueException();
    // An explicit rotation turns automatic orientation off.
    m_style.setOrientationAuto(false);
    m_style.setOrientationValue(rotation);
    m_bDefined = true;
  }

  void copy(TextStyleProperties src)
  {
    m_style.copy(src.m_style, null);
    m_bDefined = src.m_bDefined;
  }
}
