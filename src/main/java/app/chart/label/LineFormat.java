/*
 * Line formatting for chart labels: a type (auto, custom or none), a dash style, a weight, a color
 * and a shadow flag. Each setter marks its property as defined, and applyTo pushes only defined
 * properties to a LineStyleTarget, while copyFrom reads a target back and marks all of them
 * defined. A saved color and weight act as the fallback that resetToSolid restores for auto or
 * none lines. Numeric style and weight codes map to the shared enum constants through getEStyle
 * and getEWeight.
 */
package app.chart.label;

import app.graphics.ColorRef;
import app.graphics.PaletteBase;
import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.InvalidValueException;
import text.collation.PropertySet;
import text.collation.Registrant;
import text.collation.ShortEnum;

public class LineFormat extends PaletteBase
{
  public final static EProperty eColor = new EProperty();
  public final static EProperty eStyle = new EProperty();
  public final static EProperty eShadow = new EProperty();
  public final static EProperty eType = new EProperty();
  public final static EProperty eWeight = new EProperty();
  public final static EStyle eLineSolid = new EStyle((short)1);
  public final static EStyle eLineDash = new EStyle((short)6);
  public final static EStyle eLineDot = new EStyle((short)3);
  public final static EStyle eLineDashDot = new EStyle((short)7);
  public final static EStyle eLineDashDotDot = new EStyle((short)8);
  public final static EType eAuto = new EType();
  public final static EType eCustom = new EType();
  public final static EType eNone = new EType();
  /**
   * Weight thresholds used by getEWeight: values below 15 map to hairline, below 30 to narrow,
   * below 45 to medium, and higher to wide.
   */
  public final static EWeight eHairline = new EWeight(0);
  public final static EWeight eNarrow = new EWeight(15);
  public final static EWeight eMedium = new EWeight(30);
  public final static EWeight eWide = new EWeight(45);
  private ColorRef color = new ColorRef(0);
  /**
   * Fallback color and weight set by setFormatValues and put back by resetToSolid.
   */
  private ColorRef savedColor = new ColorRef(0);
  private EWeight savedWeight;
  private EStyle lineStyle;
  private EType type;
  private EWeight weight;
  private boolean shadow;

  public LineFormat(LabelFormat parentFormat)
  {
    super(parentFormat);
  }

  @Override
  public Copyable newInstance(CopyContext deepcopy)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void copy(Registrant srcReg, CopyContext deepcopy)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void init()
  {
    super.init();
    weight = savedWeight = eHairline;
    lineStyle = eLineSolid;
    type = eAuto;
    // color and savedColor end up as the same ColorRef object.
    color = savedColor = new ColorRef(0);
    shadow = false;
  }

  public ColorRef getColor()
  {
    // The stored object is passed to toPaletteIndex first and then returned itself; getColorIndex
    // does exactly the same.
    toPaletteIndex(color);
    return color;
  }

  public ColorRef getColorIndex()
  {
    toPaletteIndex(color);
    return color;
  }

  public EStyle getStyle()
  {
    return lineStyle;
  }

  public EType getType()
  {
    return type;
  }

  public EWeight getWeight()
  {
    return weight;
  }

  public boolean isAuto()
  {
    return (type == eAuto);
  }

  public boolean isNone()
  {
    return (type == eNone);
  }

  public boolean isShadow()
  {
    return shadow;
  }

  public void setAuto()
  {
    setType(eAuto);
    resetToSolid();
  }

  public void setColor(ColorRef color)
  {
    this.color = color;
    // ORs 0xff000000 into the RGB value, setting its top byte, and changes the passed object
    // itself; setColorIndex stores it unchanged.
    this.color.setRGB(this.color.getRGB() | 0xff000000);
    setCustom();
    setDefineProp(eColor, true);
  }

  public void setColorIndex(ColorRef color)
  {
    this.color = color;
    setCustom();
    setDefineProp(eColor, true);
  }

  public void setCustom()
  {
    setType(eCustom);
  }

  public void setNone()
  {
    setType(eNone);
  }

  public void setShadow(boolean shadow)
  {
    this.shadow = shadow;
    setDefineProp(eShadow, true);
  }

  public void setStyle(EStyle style)
  {
    lineStyle = style;
    setCustom();
    setDefineProp(eStyle, true);
  }

  public void setWeight(EWeight weight)
  {
    this.weight = weight;
    setCustom();
    setDefineProp(eWeight, true);
  }

  public void setType(EType type)
  {
    this.type = type;
    setDefineProp(eType, true);
  }

  public void validateProperty(PropertySet.EProperty property) throws InvalidValueException
  {
    if (!(property instanceof EProperty))
    {
      throw new InvalidValueException();
    }
  }

  int getWeightValue()
  {
    return weight.getValue();
  }

  void setWeightValue(int weightValue)
  {
    setWeight(getEWeight(weightValue));
  }

  short getStyleValue()
  {
    // 255 stands for a none line; setStyleValue reads 255 back as setNone.
    return isNone() ? (short) 255 : lineStyle.getValue();
  }

  void setStyleValue(short value)
  {
    if (value == (short) 255)
    {
      setNone();
    }
    else
    {
      setStyle(getEStyle(value));
    }
  }

  void setFormatValues(ColorRef defaultColor, int weight)
  {
    savedColor = defaultColor;
    savedWeight = getEWeight(weight);
    // The live values are reset only for auto or none lines, so a custom line keeps its own color
    // and weight.
    if (isAuto() || isNone())
    {
      resetToSolid();
    }
  }

  void resetToSolid()
  {
    color = savedColor;
    weight = savedWeight;
    lineStyle = eLineSolid;
  }

  public static EStyle getEStyle(short value)
  {
    // Example: 4 and 6 both give eLineDash, so a round trip through getStyleValue can change the
    // code; any unlisted value, 1 included, gives solid.
    switch (value)
    {
      case 2:
      case 3:
        return eLineDot;
      case 4:
      case 6:
        return eLineDash;
      case 5:
      case 7:
        return eLineDashDot;
      case 8:
      case 9:
        return eLineDashDotDot;
      default:
        return eLineSolid;
    }
  }

  public static EWeight getEWeight(int value)
  {
    if (value < 15)
    {
      return eHairline;
    }
    if (value < 30)
    {
      return eNarrow;
    }
    if (value < 45)
    {
      return eMedium;
    }
    return eWide;
  }

  void applyTo(LineStyleTarget target)
  {
    // Nothing is applied when isUsed() is false; type decides the branch, and style, color and
    // weight go to the target only for a custom line, each only if defined.
    if (isUsed())
    {
      if (isDefineProp(eType))
      {
        if (isAuto())
        {
          target.setAuto();
        }
        else if (isNone())
        {
          target.setNone();
        }
        else
        {
          target.setAuto(false);
          if (isDefineProp(eStyle))
          {
            target.setStyle(lineStyle.getValue());
          }
          if (isDefineProp(eColor))
          {
            toPaletteIndex(color);
            target.setColor(color);
          }
          if (isDefineProp(eWeight))
          {
            target.setWeight(weight.getValue());
          }
        }
      }
      // The shadow is applied on its own, whatever the type.
      if (isDefineProp(eShadow))
      {
        target.setShadow(shadow);
      }
    }
  }

  void copyFrom(LineStyleTarget target)
  {
    setDefineProp(eType, true);
    setDefineProp(eStyle, true);
    setDefineProp(eColor, true);
    setDefineProp(eWeight, true);
    setDefineProp(eShadow, true);
    // For auto or none targets, the color, weight and style are left as they were; only a custom
    // target replaces them.
    if (target.isAuto())
    {
      type = eAuto;
    }
    else if (target.isNone())
    {
      type = eNone;
    }
    else
    {
      type = eCustom;
      ColorRef clrrefColor = target.getRGBColor();
      // A new ColorRef is built from the target's color before it is converted to a palette index.
      color = new ColorRef(clrrefColor);
      toPaletteIndex(color);
      weight = getEWeight(target.getWeight());
      lineStyle = getEStyle((short) target.getStyle());
    }
    shadow = target.isShadow();
  }

  public final static class EStyle extends ShortEnum
  {
    public EStyle(short value)
    {
      super(value);
    }
  }

  public final static class EProperty extends PropertySet.EProperty
  {
    /**
     * Static, so one counter is shared by every EProperty; each getNextPosition call returns the
     * next int.
     */
    private static int nextPosition = 0;

    @Override
    public int getNextPosition()
    {
      return nextPosition++;
    }

  }

  public final static class EType extends ShortEnum
  {

  }

  public final static class EWeight extends ShortEnum
  {
    public EWeight(int value)
    {
      // The int value is narrowed to a short.
      super((short)value);
    }
  }

}
