/*
 * Shared state and behaviour for chart text labels: font, font color index, text style, value
 * format, wrap flags and location. Font and color are stored only when they differ from the parent
 * label given by getParentLabel, with null and -1 meaning inherit, so getFont and
 * getFontColorIndex resolve up that chain. applyTo writes the settings into a LabelFormat and
 * readFrom reads them back through matching helpers, while copyFrom and init(ChartTextLabel)
 * duplicate a label. Fonts with a size basis are rebuilt through the model source with this
 * label's scale, and scaleFontBasis resizes them when the chart size changes.
 */
package app.chart.label;

import text.collation.CopyContext;
import text.collation.CopyUtil;
import text.collation.ItemList;
import text.collation.CollationSpec;
import text.collation.Registrant;
import text.collation.FormatBuffer;
import text.collation.ValueFormat;

import app.graphics.ColorRef;
import app.graphics.Point;
import app.graphics.Rect;
import app.graphics.TextStyle;
import app.graphics.ChartFont;
import app.graphics.FontBasis;

import numeric.DoubleMath;

import com.mirafen.CellException;

public abstract class ChartTextLabel extends LabelBase 
{

ChartTextLabel(LabelContext labelcontext)
{
    super(labelcontext);
    m_location = new LabelLocation();
    m_textStyle = new TextStyle();
}

protected ChartTextLabel(ChartTextLabel ichartlabel, CopyContext copycontext)
{
    super(ichartlabel, copycontext);
}

public void appendText(String s)
{
}

@Override
public void copyFrom(Registrant iregistrant, CopyContext copycontext)
{
    ChartTextLabel chartlabel = (ChartTextLabel)iregistrant;
    // Location and text style are cloned through the context and the plain settings copied as they
    // are; font and value format are mapped only after the base copy.
    m_location = (LabelLocation)CopyUtil.clone(chartlabel.m_location, copycontext);
    m_textStyle = (TextStyle)CopyUtil.clone(chartlabel.m_textStyle, copycontext);
    fontColorIndex = chartlabel.fontColorIndex;
    m_iReduceFontHeight = chartlabel.m_iReduceFontHeight;
    m_bAllowCharacterWrap = chartlabel.m_bAllowCharacterWrap;
    m_bAutoWordWrap = chartlabel.m_bAutoWordWrap;
    m_bValueFormatLinked = chartlabel.m_bValueFormatLinked;
    super.copyFrom(iregistrant, copycontext);
    font = cloneFont(chartlabel.font, copycontext);
    m_valueFormat = cloneValueFormat(chartlabel.m_valueFormat, copycontext);
}

/**
 * Returns the context's copy of the font, or the same font without a context; null stays null. A
 * font with a size basis is copied, its basis reinitialised and the font made again through the
 * model source, when one exists.
 */
private ChartFont cloneFont(ChartFont tfontobject, CopyContext copycontext)
{
    ChartFont tfontobject1 = tfontobject;
    if(tfontobject != null)
    {
        if(copycontext != null)
            tfontobject1 = (ChartFont)CopyUtil.getDstCopy(tfontobject, copycontext);
        if(tfontobject1.isFontBasis() && getModelSource() != null)
        {
            ChartFont tfontobject2 = copyFontObject(tfontobject1);
            tfontobject2.initFontBasis();
            tfontobject1 = makeFont2(tfontobject2);
        }
    }
    return tfontobject1;
}

/**
 * Without a context, or for a null format, the same reference is returned.
 */
private ValueFormat cloneValueFormat(ValueFormat iformatobject, CopyContext copycontext)
{
    ValueFormat iformatobject1 = iformatobject;
    if(iformatobject != null && copycontext != null)
        iformatobject1 = (ValueFormat)CopyUtil.getDstCopy(iformatobject, copycontext);
    return iformatobject1;
}

public boolean doReduceFont()
{
    // Reduction is on whenever the minimum height is not the -1 sentinel that init sets.
    return !isReduceFontHeightUnset();
}

public boolean equals(ChartTextLabel ichartlabel)
{
    // Font and value format are compared by reference, the text style by value.
    return super.equals(ichartlabel) && equalsFont(ichartlabel) && equalsValueFormat(ichartlabel) && equalsTextStyle(ichartlabel);
}

public boolean equalsFont(ChartTextLabel ichartlabel)
{
    return font == ichartlabel.font && fontColorIndex == ichartlabel.fontColorIndex;
}

public boolean equalsTextStyle(ChartTextLabel ichartlabel)
{
    return m_textStyle.equals(ichartlabel.m_textStyle);
}

public boolean equalsValueFormat(ChartTextLabel ichartlabel)
{
    return m_valueFormat == ichartlabel.m_valueFormat && m_bValueFormatLinked == ichartlabel.m_bValueFormatLinked;
}

public ChartFont getFont()
{
    // A null font means inherit, so the parent's font is used, or null when there is no parent.
    return isFont() ? font : getParentFont();
}

public int getFontColorIndex()
{
    // -1 means inherit from the parent label, which itself yields -1 when there is none.
    return fontColorIndex != -1 ? fontColorIndex : getParentFontColorIndex();
}

public int getFontHeightMinReduce()
{
    return m_iReduceFontHeight;
}

public LabelLocation getLocation()
{
    return m_location;
}

public TextStyle getTextStyle()
{
    return m_textStyle;
}

public void init(boolean flag, boolean flag1)
{
    // flag goes to the base init and flag1 to the location.
    super.init(flag);
    m_location.init(flag1);
    // Font and color are reset first; then the value format becomes the model default linked to
    // the data source, the text style gets fixed codes, and -1 turns font reduction off.
    resetToDefaults();
    m_valueFormat = defaultValueFormat();
    m_bValueFormatLinked = true;
    m_textStyle.setHorizontalAlignment(2);
    m_textStyle.setVerticalAlignment(1);
    m_textStyle.setOrientationAuto(false);
    m_textStyle.setOrientationType(0);
    m_textStyle.setReadingOrder(0);
    m_textStyle.setTextWidthKludge(true);
    m_iReduceFontHeight = -1;
    m_bAllowCharacterWrap = true;
    m_bAutoWordWrap = true;
}

/**
 * Copies settings without a copy context, so font and value format keep their references unless
 * the font has a size basis, which is rebuilt.
 */
public void init(ChartTextLabel ichartlabel)
{
    super.init(ichartlabel);
    m_location.init(ichartlabel.m_location);
    m_textStyle.copy(ichartlabel.m_textStyle, null);
    font = cloneFont(ichartlabel.font, null);
    m_valueFormat = cloneValueFormat(ichartlabel.m_valueFormat, null);
    m_bValueFormatLinked = ichartlabel.m_bValueFormatLinked;
    fontColorIndex = ichartlabel.fontColorIndex;
    m_iReduceFontHeight = ichartlabel.m_iReduceFontHeight;
    m_bAllowCharacterWrap = ichartlabel.m_bAllowCharacterWrap;
    m_bAutoWordWrap = ichartlabel.m_bAutoWordWrap;
}

public boolean isAllowCharacterWrap()
{
    return m_bAllowCharacterWrap;
}

public boolean isAutoWordWrap()
{
    return m_bAutoWordWrap;
}

public boolean isDefaultFont()
{
    // With the defaults here (null font, -1 color) this is true exactly when the label stores
    // neither a font nor a color.
    return isDefaultFontColorIndex() && font == getDefaultFont();
}

public boolean isDefaultFontColorIndex()
{
    return fontColorIndex == getDefaultFontColorIndex();
}

public boolean isFont()
{
    return font != null;
}

public void setFont(ChartFont tfontobject)
{
    // Storing null when the font equals the parent's keeps the label inheriting, so getFont
    // follows later parent changes.
    font = tfontobject != getParentFont() ? tfontobject : null;
}

public void setFontColorIndex(int i)
{
    // Same rule for color: a value equal to the parent's is stored as -1.
    fontColorIndex = i != getParentFontColorIndex() ? i : -1;
}

public FormatBuffer valueToBuffer(FormatBuffer buffer)
{
    return buffer;
}

abstract ChartTextLabel getParentLabel();

void addFontsTo(ItemList items)
{
    // Only a locally stored font is added; an inherited one is left to the parent.
    if(isFont())
        items.addItem(font);
}

void addFontColor(LabelFormat iformat)
{
    // The effective font may be the parent's own object, so its color is set to the effective
    // index only for addFont and put back afterwards.
    ChartFont tfontobject = getFont();
    byte byte0 = tfontobject.getColor().getIndex();
    tfontobject.setColor(new ColorRef(getFontColorIndex()));
    iformat.addFont(tfontobject);
    tfontobject.setColor(new ColorRef(byte0));
}

void scaleFontBasis()
{
    // Only a local font with a size basis is rescaled; inherited fonts are left alone.
    if(isFont() && font.isFontBasis())
    {
        FontBasis fontbasis = font.getFontBasis();
        if(fontbasis.isSizeBasisEstablished())
        {
            short word0 = fontbasis.m_sWidth;
            short word1 = fontbasis.m_sHeight;
            short word2 = fontbasis.m_sFontHeight;
            // d is the factor from the stored basis size to the current format size, and the new
            // height is the basis font height times d over 100.
            double d = Rect.getAspectDimensions(formatSize(fontbasis), word0, word1);
            double d1 = ((double)word2 * d) / 100D;
            // Heights that started between 160 and 240 and land between 120 and 280 are pinned
            // into 160 to 240: a height of 200 with d 70 gives 140, raised to 160; with d 130 it
            // gives 260, lowered to 240. Results outside that band are kept.
            if(word2 >= 160 && word2 <= 240)
            {
                if(d1 >= 120D)
                    d1 = Math.max(d1, 160D);
                if(d1 <= 280D)
                    d1 = Math.min(d1, 240D);
            }
            int i = DoubleMath.round5(d1);
            // A new font is made only if the rounded height differs, so an unchanged size keeps
            // the same font object.
            if(i != font.m_nHeight)
            {
                ChartFont tfontobject = copyFontObject(font);
                tfontobject.setSize((short)i);
                setFont(makeFont2(tfontobject));
            }
        } else
        {
            // No established size basis: the current format size is written into a copy, made only
            // when it differs from the stored width and height.
            Point point = formatSize(fontbasis);
            int j = point.x;
            int k = point.y;
            if(fontbasis.m_sWidth != j || fontbasis.m_sHeight != k)
            {
                ChartFont tfontobject1 = copyFontObject(font);
                FontBasis fontbasis1 = tfontobject1.getFontBasis();
                fontbasis1.m_sWidth = (short)j;
                fontbasis1.m_sHeight = (short)k;
                setFont(makeFont2(tfontobject1));
            }
        }
    }
}

void clearFontBasisFont()
{
    // Uses the effective font, so an inherited basis font becomes a local copy without the basis
    // unless it then equals the parent's.
    ChartFont tfontobject = getFont();
    if(tfontobject.isFontBasis())
    {
        ChartFont tfontobject1 = copyFontObject(tfontobject);
        tfontobject1.clearFontBasis();
        setFont(makeFont2(tfontobject1));
    }
}

ChartFont copyFontObject(ChartFont tfontobject)
{
    // A fresh font in the context's group, filled from the given one.
    ChartFont tfontobject1 = new ChartFont(m_context.getGroup());
    tfontobject1.copy(tfontobject);
    return tfontobject1;
}

@Override
void refreshFromOwner()
{
}

void resetToDefaults()
{
    // Subclasses can override the two default getters; here they give null and -1, the inherit
    // values.
    font = getDefaultFont();
    fontColorIndex = getDefaultFontColorIndex();
}

boolean isReduceFontHeightUnset()
{
    return m_iReduceFontHeight == -1;
}

public boolean isDefaultValueFormat()
{
    return m_bValueFormatLinked && m_valueFormat == defaultValueFormat();
}

DataSource getDataSource()
{
    return m_context.getDataSource();
}

ChartFont getDefaultFont()
{
    return null;
}

int getDefaultFontColorIndex()
{
    return -1;
}

short getScale()
{
    // Taken from the parent label; makeFont2 writes it into a font basis.
    return getParentLabel().getScale();
}

void applyFont(LabelFormat iformat)
{
    // The color is swapped to the effective index only while the font is copied into the format,
    // then the original ColorRef is restored.
    ChartFont tfontobject = getFont();
    ColorRef colorRef = tfontobject.getColor();
    tfontobject.setColor(new ColorRef(getFontColorIndex()));
    iformat.fontProperties.set(tfontobject);
    tfontobject.setColor(colorRef);
}

void applyTextStyle(LabelFormat iformat)
{
    try
    {
        // A CellException is ignored so applyTo still goes on to the value format.
        iformat.textStyleProperties.set(m_textStyle);
    }
    catch(CellException cellexception) { }
}

void applyValueFormat(LabelFormat iformat)
{
    ValueFormatProperties valueformatproperties = iformat.valueFormatProperties;
    valueformatproperties.setValueFormat(m_valueFormat);
    valueformatproperties.setLinkedToDataSource(m_bValueFormatLinked);
}

@Override
void applyTo(LabelFormat iformat)
{
    // applyTo and readFrom handle the same parts in the same order: base, font, text style, value
    // format.
    super.applyTo(iformat);
    applyFont(iformat);
    applyTextStyle(iformat);
    applyValueFormat(iformat);
}

ModelSource getModelSource()
{
    return m_context.getModelSource();
}

public CollationSpec getGroup()
{
    return m_context.getGroup();
}

public ChartFont getParentFont()
{
    ChartTextLabel chartlabel = getParentLabel();
    return chartlabel != null ? chartlabel.getFont() : null;
}

int getParentFontColorIndex()
{
    ChartTextLabel chartlabel = getParentLabel();
    return chartlabel != null ? chartlabel.getFontColorIndex() : -1;
}

ChartFont makeFont2(ChartFont tfontobject)
{
    // The basis carries this label's scale before the model source makes the font that callers
    // store.
    if(tfontobject.isFontBasis())
        tfontobject.getFontBasis().m_sScale = getScale();
    return getModelSource().makeFont(tfontobject);
}

void markFontUsed()
{
    if(isFont())
        font.setUsed();
}

void readFont(LabelFormat iformat)
{
    FontProperties fontproperties = iformat.fontProperties;
    // Only defined properties are read, into a copy of the effective font; the copy keeps the old
    // color so color changes come only from the color property below.
    if(fontproperties.isDefined())
    {
        ChartFont tfontobject = getFont();
        ChartFont tfontobject1 = copyFontObject(tfontobject);
        fontproperties.get(tfontobject1);
        tfontobject1.setColor(tfontobject.getColor());
        setFont(makeFont2(tfontobject1));
        if(fontproperties.isDefineProp(FontProperties.eColor))
        {
            // isFont is checked because setFont may have stored null when the result matched the
            // parent's font.
            if(isFont())
                font.setColor(iformat.getFontColor());
            setFontColorIndex(iformat.getFontColorIndex().getIndex());
        }
        // A basis without an established size asks the context to recompute font scale.
        if(tfontobject1.isFontBasis() && !tfontobject1.getFontBasis().isSizeBasisEstablished())
            m_context.invalidateFontScale();
    }
}

void readTextStyle(LabelFormat iformat)
{
    iformat.textStyleProperties.get(m_textStyle);
}

void readValueFormat(LabelFormat iformat)
{
    ValueFormatProperties valueformatproperties = iformat.valueFormatProperties;
    if(valueformatproperties.isDefined())
    {
        // Linked changes only when defined; a linked label always takes the model default format,
        // and an unlinked one takes the format's value only when that is defined.
        if(valueformatproperties.isDefineProp(ValueFormatProperties.eLinked))
            m_bValueFormatLinked = valueformatproperties.isLinkedToDataSource();
        if(m_bValueFormatLinked)
            m_valueFormat = defaultValueFormat();
        else
        if(valueformatproperties.isDefineProp(ValueFormatProperties.eFormat))
            m_valueFormat = valueformatproperties.getValueFormatObject();
    }
}

@Override
void readFrom(LabelFormat iformat)
{
    super.readFrom(iformat);
    readFont(iformat);
    readTextStyle(iformat);
    readValueFormat(iformat);
}

private ValueFormat defaultValueFormat()
{
    return getModelSource().getDefaultValueFormat();
}

// Chart size, scaled by the plot growth when the font basis scales with the plot.
private Point formatSize(FontBasis fontbasis)
{
    Point point = m_context.createPoint();
    m_context.fillChartSize(point);
    switch(fontbasis.m_sScale)
    {
    case 1: // '\001'
        Plot plot = getPlot();
        // The int casts truncate, so a growth of 0.5 on a width of 101 gives 50.
        point.x = (int)((double)point.x * plot.m_dPlotGrowthX);
        point.y = (int)((double)point.y * plot.m_dPlotGrowthY);
        break;

    default:
        break;
    }
    return point;
}

public String getText()
{
	return null;
}

public void setValueFormatLinked(boolean bValueFormatLinked)
{
	m_bValueFormatLinked = bValueFormatLinked;
}

public void setValueFormat(ValueFormat valueFormat)
{
	m_valueFormat = valueFormat;
}

public boolean checkLocation()
{
	LabelLocation location = getLocation();
	// True means a read-write location existed; otherwise one is made and filled, and false is
	// returned.
	if (location.hasRWLocation())
	{
		return true;
	}
	else
	{
		// create the location and fill its percent coordinates from the model position
		location.createRWLocation();
		linkLocationToPlot();
		return false;
	}
}

protected void linkLocationToPlot()
{
	LabelLocation location = getLocation();
	// The coordinates object is taken from the location and filled in place.
	LabelLocation.PercentCoordinates oldCoords = location.getPercentCoordinates();
	fillPercentCoordinates(location, oldCoords);
}

// Stores the model position as fractions of the chart's twips size.
protected void fillPercentCoordinates(LabelLocation location, LabelLocation.PercentCoordinates coords)
{
	Rect r = new Rect();
	int width = m_context.getTwipsCoordinates().width;
	int height = m_context.getTwipsCoordinates().height;
	m_context.modelCoordinatesToTwips(location, r);
	// A model rectangle at x 1440 in a chart 5760 twips wide gives x 0.25.
	coords.setX((double)r.x / (double)width);
	coords.setY((double)r.y / (double)height);
	coords.setWidth((double)r.width / (double)width);
	coords.setHeight((double)r.height / (double)height);
}

public LabelLocation.RWLocation createLocation()
{
	getLocation().createRWLocation();
	return getLocation().getRWLocation();
}

public void clearLocation()
{
	getLocation().clearRWLocation();
}

/**
 * -1 means inherit the parent label's color index.
 */
private int fontColorIndex;
/**
 * null means inherit the parent label's font.
 */
private ChartFont font;
public LabelLocation m_location;
public TextStyle m_textStyle;
public ValueFormat m_valueFormat;
public boolean m_bValueFormatLinked;
/**
 * -1 means no minimum height, so doReduceFont returns false.
 */
public int m_iReduceFontHeight;
public boolean m_bAllowCharacterWrap;
public boolean m_bAutoWordWrap;


}
