package app.chart.label;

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
  private ColorPalette m_palette = new ColorPalette();
  private final FillFormat m_fill = new FillFormat(this);
  private final LineFormat m_line = new LineFormat(this);
  private final MarkerFormat m_marker = new MarkerFormat(this);
  private final LabelFont m_font = new LabelFont(this);
  private final NumberFormat m_number = new NumberFormat();
  private final Alignment m_align = new Alignment();
  private short m_sDataLabelPosition;
  private short m_sDataLabelType;
  private int m_nDataLabelTypes;
  private String m_strDataLabelSeparator = ", ";
  private boolean m_bFillShadow;

  public LabelFormat()
  {
    m_fill.init();
    m_line.init();
    m_marker.init();
    m_font.setName("Arial");
    try
    {
      m_font.setSizeTwips(200);
    }
    catch (CellException e)
    {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public ColorPalette getPalette()
  {
    return m_palette;
  }

  public void setPalette(ColorPalette palette)
  {
    m_palette = palette;
  }

  public FillFormat fill()
  {
    return m_fill;
  }

  public LineFormat line()
  {
    return m_line;
  }

  public MarkerFormat marker()
  {
    return m_marker;
  }

  public LabelFont font()
  {
    return m_font;
  }

  public NumberFormat number()
  {
    return m_number;
  }

  public Alignment align()
  {
    return m_align;
  }

  /** 0 default, 1 outside end, 2 inside end, 3 center, 4 inside base, 5 above, 6 below, 7 left, 8 right, 9 best fit. */
  public short getDataLabelPosition()
  {
    return m_sDataLabelPosition;
  }

  public void setDataLabelPosition(short position) throws IllegalValueException
  {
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
    return m_marker.getSizeTwips() / 20;
  }

  public void setMarkerSize(int points) throws IllegalValueException
  {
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
    return m_number.isLinkedToDataSource();
  }

  public void setValueFormatLinkedToDataSource(boolean linked)
  {
    m_number.setLinkedToDataSource(linked);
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

  public void setFontSizeInPoints(double points) throws CellException
  {
    m_font.setSizePoints(points);
  }

  /** The text rotation in degrees (-90 to 90), or 255 for stacked letters. */
  public int getOrientation()
  {
    return m_align.getRotation();
  }

  public void setOrientation(short orientation) throws CellException
  {
    m_align.setRotation(orientation);
  }

  LabelFormat copyOf()
  {
    LabelFormat f = new LabelFormat();
    f.m_palette = m_palette;
    f.m_fill.copy(m_fill, null);
    ChartLine line = new ChartLine();
    m_line.applyTo(line);
    f.m_line.copyFrom(line);
    MarkerData marker = new MarkerData();
    m_marker.writeTo(marker);
    try
    {
      f.m_marker.readFrom(marker);
    }
    catch (IllegalValueException e)
    {
      throw new IllegalStateException(e);
    }
    f.m_font.copy(m_font, null);
    f.m_number.m_strCustomFormat = m_number.m_strCustomFormat;
    f.m_number.m_bLinked = m_number.m_bLinked;
    f.m_align.m_sRotation = m_align.m_sRotation;
    f.m_sDataLabelPosition = m_sDataLabelPosition;
    f.m_sDataLabelType = m_sDataLabelType;
    f.m_nDataLabelTypes = m_nDataLabelTypes;
    f.m_strDataLabelSeparator = m_strDataLabelSeparator;
    f.m_bFillShadow = m_bFillShadow;
    return f;
  }

  /** The number format of the element's values: a custom format code, or the source cells' own. */
  public static class NumberFormat
  {
    String m_strCustomFormat = "General";
    boolean m_bLinked = true;

    public String getCustomFormat()
    {
      return m_strCustomFormat;
    }

    /** A custom format unlinks the values from their source cells' format. */
    public void setCustomFormat(String format)
    {
      m_strCustomFormat = format;
      m_bLinked = false;
    }

    public boolean isLinkedToDataSource()
    {
      return m_bLinked;
    }

    public void setLinkedToDataSource(boolean linked)
    {
      m_bLinked = linked;
    }
  }

  /** The text alignment of the element. */
  public static class Alignment
  {
    short m_sRotation;

    public short getRotation()
    {
      return m_sRotation;
    }

    public void setRotation(short rotation) throws IllegalValueException
    {
      if ((rotation < -90 || rotation > 90) && rotation != 255)
        throw new IllegalValueException();
      m_sRotation = rotation;
    }
  }
}
