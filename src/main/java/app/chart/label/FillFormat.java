package app.chart.label;

import app.graphics.ColorRef;
import app.graphics.PaletteBase;
import app.graphics.PaletteContext;
import text.collation.Attributes;
import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.IllegalValueException;
import text.collation.Registrant;
import text.collation.ShortEnum;
import text.collation.TextBuffer;

/**
 * The fill of a chart element: auto, none, solid, pattern (cell pattern codes 2 to 18 over a
 * foreground and a background colour) or a two-colour gradient.
 */
public class FillFormat extends PaletteBase
{
  /**
   * These are the keys for setDefineProp. Each EProperty takes its position from a counter shared
   * by the class, so the order of these declarations fixes the positions.
   */
  public final static EProperty eType = new EProperty();
  public final static EProperty eForeColor = new EProperty();
  public final static EProperty eBackColor = new EProperty();
  public final static EProperty ePattern = new EProperty();
  public final static EType eAuto = new EType();
  public final static EType eNone = new EType();
  public final static EType eSolid = new EType();
  public final static EType ePatterned = new EType();
  public final static EType eGradient = new EType();
  public final static EGradient eGradientHorizontal = new EGradient((short) 1);
  private EType m_type = eAuto;
  /**
   * Both colours start as white (RGB 0xFFFFFF).
   */
  private ColorRef m_foreColor = new ColorRef(0xFFFFFF, 9);
  private ColorRef m_backColor = new ColorRef(0xFFFFFF, 9);
  /**
   * Code 1 means solid. getPattern returns the stored code only while the type is patterned.
   */
  private short m_sPattern = 1;
  private EGradient m_gradient;
  private short m_sGradientVariant;

  public FillFormat(PaletteContext context)
  {
    super(context);
  }

  @Override
  public Copyable newInstance(CopyContext context)
  {
    // The new format shares this format's palette context, and copy fills in its values.
    return new FillFormat(this.context);
  }

  @Override
  public void copy(Registrant source, CopyContext context)
  {
    super.copy(source, context);
    FillFormat src = (FillFormat) source;
    m_type = src.m_type;
    // Each colour gets a new ColorRef, so the two formats never share a colour object. The
    // gradient style is a shared constant.
    m_foreColor = new ColorRef(src.m_foreColor);
    m_backColor = new ColorRef(src.m_backColor);
    m_sPattern = src.m_sPattern;
    m_gradient = src.m_gradient;
    m_sGradientVariant = src.m_sGradientVariant;
  }

  /** The fill to render and write: this format itself, whose colours are resolved in the palette. */
  public FillFormat getRWFill()
  {
    return this;
  }

  public boolean isAuto()
  {
    return m_type == eAuto;
  }

  public boolean isNone()
  {
    return m_type == eNone;
  }

  public boolean isSolid()
  {
    return m_type == eSolid;
  }

  public boolean isPattern()
  {
    return m_type == ePatterned;
  }

  public boolean isGradient()
  {
    return m_type == eGradient;
  }

  /** Turning auto off makes a solid fill in the current foreground colour. */
  public void setAuto(boolean auto)
  {
    setType(auto ? eAuto : eSolid);
  }

  public void setNone()
  {
    setType(eNone);
  }

  public void setSolid()
  {
    setType(eSolid);
  }

  public void setTwoColorGradient(EGradient style, short variant)
  {
    m_gradient = style;
    m_sGradientVariant = variant;
    // Style and variant are stored first. setType then marks only eType as defined.
    setType(eGradient);
  }

  public ColorRef getForeColor()
  {
    // The colour is brought to a palette index first. The kept object itself is then returned, not
    // a copy.
    toPaletteIndex(m_foreColor);
    return m_foreColor;
  }

  public ColorRef getBackColor()
  {
    toPaletteIndex(m_backColor);
    return m_backColor;
  }

  /** The palette index of the foreground colour. */
  public int getForegroundColor()
  {
    return getForeColor().getIndex();
  }

  public int getBackgroundColor()
  {
    return getBackColor().getIndex();
  }

  /** A none fill lets what lies behind show through. */
  public boolean isTransparent()
  {
    return isNone();
  }

  /** A two-colour gradient as DrawingML (a:gradFill, foreground to background); null for other fills. */
  public String getGradientString()
  {
    if (!isGradient())
      return null;
    // Alpha is masked off, leaving six hex digits per colour. Stop positions run from 0 to 100000
    // (100 %). ang is in 60000ths of a degree, so 5400000 is 90 degrees for the horizontal style,
    // and any other style gives 0.
    return new TextBuffer().append("<a:gradFill><a:gsLst><a:gs pos=\"0\"><a:srgbClr val=\"").appendHex(getForeColor().getRGB() & 0xFFFFFF, 6)
        .append("\"/></a:gs><a:gs pos=\"100000\"><a:srgbClr val=\"").appendHex(getBackColor().getRGB() & 0xFFFFFF, 6)
        .append("\"/></a:gs></a:gsLst><a:lin ang=\"").append(m_gradient == eGradientHorizontal ? 5400000 : 0)
        .append("\" scaled=\"1\"/></a:gradFill>").toString();
  }

  /** The colour is kept as given (made opaque); an auto or none fill becomes solid. */
  public void setForeColor(ColorRef color)
  {
    // The caller's ColorRef is kept and made opaque in place, so the caller's object changes as
    // well.
    m_foreColor = color;
    m_foreColor.setRGB(m_foreColor.getRGB() | 0xFF000000);
    if (isAuto() || isNone())
      setType(eSolid);
    setDefineProp(eForeColor, true);
  }

  public void setBackColor(ColorRef color)
  {
    m_backColor = color;
    m_backColor.setRGB(m_backColor.getRGB() | 0xFF000000);
    if (isAuto() || isNone())
      setType(eSolid);
    setDefineProp(eBackColor, true);
  }

  /** The cell pattern code: 0 none, 1 solid, 2 to 18 a pattern. */
  public int getPattern()
  {
    // An auto, solid or gradient fill reports 1.
    return isNone() ? 0 : isPattern() ? m_sPattern : 1;
  }

  public void setPattern(short pattern) throws IllegalValueException
  {
    // A code out of range throws before anything is changed.
    if (pattern < 0 || pattern > 18)
      throw new IllegalValueException();
    m_sPattern = pattern;
    // The type follows the code: 0 gives none, 1 gives solid, and 2 to 18 give patterned.
    setType(pattern == 0 ? eNone : pattern == 1 ? eSolid : ePatterned);
    setDefineProp(ePattern, true);
  }

  public void setType(EType type)
  {
    m_type = type;
    setDefineProp(eType, true);
  }

  public final static class EType extends ShortEnum
  {
  }

  public final static class EGradient extends ShortEnum
  {
    public EGradient(short value)
    {
      super(value);
    }
  }

  public final static class EProperty extends Attributes.EProperty
  {
    /**
     * The counter is shared by every EProperty of this class and is never reset.
     */
    private static int nextPosition = 0;

    @Override
    public int getNextPosition()
    {
      return nextPosition++;
    }
  }
}
