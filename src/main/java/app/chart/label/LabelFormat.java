/*
 * Holds the whole format of one chart element: fill, line and marker parts, font, alignment and
 * number properties, and the data label settings. The fill, line, marker and font parts are built
 * with this format as their palette context. Most getters and setters pass through to those parts.
 * The data label codes are checked against their ranges before they are stored. copyOf builds a
 * new format from this one, carrying the line and the marker over through intermediate ChartLine
 * and MarkerData objects and sharing the palette object.
 */
package app.chart.label;

import app.graphics.ChartFont;
import app.graphics.ColorPalette;
import app.graphics.ColorRef;
import app.graphics.PaletteContext;
import com.mirafen.CellException;
import text.collation.IllegalValueException;

/**
 * The format of a chart element: fill, line, marker, font, number and alignment, plus its data
 * label settings. The colour indexes of its parts refer to this format's palette (the book's
 * default palette until setPalette).
 */
public class LabelFormat implements PaletteContext
{
  /**
   * The parts below are given this format as their context, so their colour indexes resolve
   * against this palette.
   */
  private ColorPalette m_palette = new ColorPalette();
  private final FillFormat m_fill = new FillFormat(this);
  private final LineFormat m_line = new LineFormat(this);
  private final MarkerFormat m_marker = new MarkerFormat(this);
  public final FontProperties fontProperties = new FontProperties(this);
  public final TextStyleProperties textStyleProperties = new TextStyleProperties();
  public final ValueFormatProperties valueFormatProperties = new ValueFormatProperties();
  private short m_sDataLabelPosition;
  private short m_sDataLabelType;
  /**
   * A mask of the flags listed at getDataLabelTypes; while it is 0, LabelModel falls back on the
   * flags of m_sDataLabelType.
   */
  private int m_nDataLabelTypes;
  private String m_strDataLabelSeparator = ", ";
  private boolean m_bFillShadow;

  public LabelFormat()
  {
    // The parts start from their initial state, so a fresh format and each copyOf result begin
    // from the same defaults before anything is copied in.
    m_fill.init();
    m_line.init();
    m_marker.init();
  }

  @Override
  public ColorPalette getPalette()
  {
    return m_palette;
  }

  public FillFormat fill()
  {
    return m_fill;
  }

  public LineFormat line()
  {
    return m_line;
  }

  public FontProperties font()
  {
    return fontProperties;
  }

  public ValueFormatProperties number()
  {
    return valueFormatProperties;
  }

  public TextStyleProperties align()
  {
    return textStyleProperties;
  }

  /** 0 default, 1 outside end, 2 inside end, 3 center, 4 inside base, 5 above, 6 below, 7 left, 8 right, 9 best fit. */
  public short getDataLabelPosition()
  {
    return m_sDataLabelPosition;
  }

  public void setDataLabelPosition(short position) throws IllegalValueException
  {
    // A code outside 0 to 9 throws before any assignment, so the stored position keeps its old
    // value.
    if (position < 0 || position > 9)
      throw new IllegalValueException();
    m_sDataLabelPosition = position;
  }

  public String getDataLabelSeparator()
  {
    return m_strDataLabelSeparator;
  }

  public void setDataLabelSeparator(String separator)
  {
    m_strDataLabelSeparator = separator;
  }

  /** 0 none, 1 value, 2 percent, 3 category, 4 category and percent, 5 bubble size. */
  public short getDataLabelType()
  {
    return m_sDataLabelType;
  }

  public void setDataLabelType(short type) throws IllegalValueException
  {
    // The range 0 to 5 matches the six entries of LabelModel's TYPE_FLAGS table, which is indexed
    // by this value.
    if (type < 0 || type > 5)
      throw new IllegalValueException();
    m_sDataLabelType = type;
  }

  /** A mask of 0x1 series name, 0x2 X value, 0x4 Y value, 0x8 percentage, 0x10 bubble size. */
  public int getDataLabelTypes()
  {
    return m_nDataLabelTypes;
  }

  public void setDataLabelTypes(int types) throws IllegalValueException
  {
    // Any bit above 0x10 is refused: 0x5 (series name and Y value) passes, 0x20 throws and leaves
    // the old mask.
    if ((types & ~0x1F) != 0)
      throw new IllegalValueException();
    m_nDataLabelTypes = types;
  }

  public ColorRef getMarkerBackground()
  {
    return m_marker.getBackColor();
  }

  public void setMarkerBackground(ColorRef color)
  {
    m_marker.setBackColor(color);
  }

  public ColorRef getMarkerForeground()
  {
    return m_marker.getForeColor();
  }

  public void setMarkerForeground(ColorRef color)
  {
    m_marker.setForeColor(color);
  }

  /** The marker size in points. */
  public int getMarkerSize()
  {
    // The marker keeps its size in twips, 20 to a point; the integer division drops any remainder,
    // so 150 twips reads as 7 points.
    return m_marker.getSizeTwips() / 20;
  }

  public void setMarkerSize(int points) throws IllegalValueException
  {
    // 7 points is stored as 140 twips; an IllegalValueException from the marker's setter passes to
    // the caller.
    m_marker.setSizeTwips(points * 20);
  }

  /** 0 none, else a MarkerFormat style code. */
  public short getMarkerStyle()
  {
    return m_marker.getStyleCode();
  }

  public void setMarkerStyle(short style) throws IllegalValueException
  {
    m_marker.setStyleCode(style);
  }

  public boolean isMarkerAuto()
  {
    return m_marker.isAuto();
  }

  public void setMarkerAuto(boolean auto)
  {
    if (auto)
      m_marker.setAuto();
    else
      m_marker.setCustom();
  }

  public boolean isFillShadow()
  {
    return m_bFillShadow;
  }

  public void setFillShadow(boolean shadow)
  {
    m_bFillShadow = shadow;
  }

  public boolean isValueFormatLinkedToDataSource()
  {
    return valueFormatProperties.isLinkedToDataSource();
  }

  public void setValueFormatLinkedToDataSource(boolean linked)
  {
    valueFormatProperties.setLinkedToDataSource(linked);
  }

  public int getPattern()
  {
    return m_fill.getPattern();
  }

  public void setPattern(short pattern) throws IllegalValueException
  {
    m_fill.setPattern(pattern);
  }

  public ColorRef getPatternFG()
  {
    return m_fill.getForeColor();
  }

  public void setPatternFG(ColorRef color)
  {
    m_fill.setForeColor(color);
  }

  public boolean isPatternAuto()
  {
    return m_fill.isAuto();
  }

  public void setPatternAuto(boolean auto)
  {
    m_fill.setAuto(auto);
  }

  /** The font colour (its RGB and palette index). */
  public ColorRef getFontColor()
  {
    return fontProperties.getColor();
  }

  public ColorRef getFontColorIndex()
  {
    return fontProperties.getColorIndex();
  }

  /** Merges a label's font: an attribute stays defined only while all the labels agree. */
  public void addFont(ChartFont font)
  {
    fontProperties.add(font);
  }

  public void setFontSizeInPoints(double points) throws CellException
  {
    fontProperties.setSizePoints(points);
  }

  /** The text rotation in degrees (-90 to 90), or 255 for stacked letters. */
  public int getOrientation()
  {
    return textStyleProperties.getRotation();
  }

  public void setOrientation(short orientation) throws CellException
  {
    textStyleProperties.setRotation(orientation);
  }

  LabelFormat copyOf()
  {
    LabelFormat f = new LabelFormat();
    // The palette is shared, not copied, so the copy's parts resolve colour indexes against the
    // same object as the source's.
    f.m_palette = m_palette;
    f.m_fill.copy(m_fill, null);
    // The line is carried over by writing this format's line into a ChartLine and reading that
    // back into the copy's line.
    ChartLine line = new ChartLine();
    m_line.applyTo(line);
    f.m_line.copyFrom(line);
    MarkerData marker = new MarkerData();
    m_marker.writeTo(marker);
    // readFrom declares IllegalValueException; it is rethrown unchecked so copyOf declares no
    // checked exception.
    try
    {
      f.m_marker.readFrom(marker);
    }
    catch (IllegalValueException e)
    {
      throw new IllegalStateException(e);
    }
    f.fontProperties.copy(fontProperties, null);
    f.valueFormatProperties.copy(valueFormatProperties, null);
    f.textStyleProperties.copy(textStyleProperties);
    f.m_sDataLabelPosition = m_sDataLabelPosition;
    f.m_sDataLabelType = m_sDataLabelType;
    f.m_nDataLabelTypes = m_nDataLabelTypes;
    f.m_strDataLabelSeparator = m_strDataLabelSeparator;
    f.m_bFillShadow = m_bFillShadow;
    return f;
  }
}
