/*
 * Holds a partial cell format in which nearly every property is paired with a flag saying whether
 * it is set, so one format can carry some attributes and leave the rest alone. Among the setters,
 * only setIsFontItalic and setIsFontBold also raise their own flag; every other setter needs the
 * caller to set the flags separately. getCellFormat turns the flagged properties into a CellFormat
 * for the owning sheet's workbook. Most values reach it only when both a group flag (font,
 * alignment, border, protection) and their own flag are set. newInstance, copy and setCustomFormat
 * replicate flags and values when formats are copied, and equals compares them.
 */
package R;

import app.graphics.CellBorder;
import app.graphics.ColorPalette;
import app.graphics.ColorRef;
import app.graphics.FontImpl;
import text.collation.BaseFormat;
import text.collation.FormatItem;
import text.collation.Registrant;
import text.collation.ValueFormat;
import java.util.Objects;

public class CellFormatData extends BaseFormat {

  /**
   * The owning sheet, through which getBook reaches the workbook and palette used by
   * getCellFormat; being transient, it is skipped by Java serialization.
   */
  private final transient Sheet sheet;

  private boolean fontDefined; // font
  private boolean fontStyleDefined; // font
  private boolean fontItalicDefined; // font
  private boolean fontItalic;
  private boolean fontBoldDefined;
  private boolean fontBold;
  private boolean fontStrikeoutDefined;
  private boolean fontStrikeout;
  private boolean fontUnderlineDefined; // font
  private boolean fontSizeDefined;
  /**
   * Only zero versus nonzero matters to getCellFormat, which turns this into an on or off
   * underline.
   */
  private short fontUnderline;
  private boolean fontColorDefined; // font
  /**
   * Colors start as ColorRef(0) rather than null, so equals can call equals on them before any
   * setter has run.
   */
  private ColorRef fontColor = new ColorRef(0);
  private boolean borderDefined;
  private boolean topBorderDefined;
  private boolean leftBorderDefined;
  private boolean bottomBorderDefined;
  private boolean rightBorderDefined;
  /**
   * Holds per-side style and color index fields that getCellFormat reads for each flagged side.
   */
  private final CellBorder border = new CellBorder();
  private boolean patternDefined;
  private boolean fillPatternDefined;
  private boolean patternFGDefined;
  private boolean patternBGDefined;
  private byte fillPattern;
  private ColorRef fgColor = new ColorRef(0);
  private ColorRef bgColor = new ColorRef(0);
  private boolean protectDefined;
  private boolean hiddenDefined;
  private boolean locked;
  private boolean hidden;
  private boolean lockedDefined;

  private boolean wrapDefined;
  private boolean rotateDefined;
  private boolean readingOrderDefined;
  private boolean justifyDefined;
  private boolean indentDefined;
  private boolean shrinkToFitDefined;
  private int hAlignment;

  private int vAlignment;
  private int rotation;
  private int readingOrder;
  private boolean wrap;
  private int indent;

  private boolean shrinkToFit;
  private boolean valueFormatDefined;
  private boolean customValueFormat;
  private boolean hAlignDefined;
  private boolean pivotRangeButton;
  private boolean alignDefined;
  private boolean vAlignDefined;
  private ValueFormat valueFormat;
  /**
   * Size in twips, at twenty per point, as setFontSizePoints computes it.
   */
  private int fontSizeTwips; // font

  /**
   * A new format defines nothing, because every flag starts false.
   */
  public CellFormatData(Sheet sheet)
  { this.sheet = sheet;
  }

  public FormatItem newInstance(text.collation.CopyContext options)
  { CopyContext context = (CopyContext)options;
    // A copy that crosses sheets is bound to the destination sheet; otherwise it keeps this
    // format's sheet. The options must be this package's CopyContext, or the cast throws
    // ClassCastException.
    return new CellFormatData(context.isCopyBetweenSheets() ? context.getDstSheet() : sheet);
  }

  /**
   * The source must be a CellFormatData, or the cast throws ClassCastException; the options
   * argument is not used.
   */
  public void copy(Registrant source, text.collation.CopyContext options)
  { setCustomFormat((CellFormatData)source);
  }

  /**
   * Colors and the value format are assigned by reference, so afterwards both formats point at the
   * same ColorRef and ValueFormat objects, and a mutation of one of those objects shows in both.
   */
  public void setCustomFormat(CellFormatData cellFmt)
  {  
    // The copy skips justify, indent and shrinkToFit, which getCellFormat does not read.
    fontDefined = cellFmt.fontDefined;
    fontStyleDefined = cellFmt.fontStyleDefined;
    fontItalicDefined = cellFmt.fontItalicDefined;
    fontItalic = cellFmt.fontItalic;
    fontBoldDefined = cellFmt.fontBoldDefined;
    fontBold = cellFmt.fontBold;
    fontStrikeoutDefined = cellFmt.fontStrikeoutDefined;
    fontStrikeout = cellFmt.fontStrikeout;
    fontSizeDefined = cellFmt.fontSizeDefined;
    fontSizeTwips = cellFmt.fontSizeTwips;
    protectDefined = cellFmt.protectDefined;
    lockedDefined = cellFmt.lockedDefined;
    locked = cellFmt.locked;
    hiddenDefined = cellFmt.hiddenDefined;
    hidden = cellFmt.hidden;
    pivotRangeButton = cellFmt.pivotRangeButton;
    fontUnderlineDefined = cellFmt.fontUnderlineDefined;
    fontUnderline = cellFmt.fontUnderline;
    fontColorDefined = cellFmt.fontColorDefined;
    fontColor = cellFmt.fontColor;
    borderDefined = cellFmt.borderDefined;
    topBorderDefined = cellFmt.topBorderDefined;
    leftBorderDefined = cellFmt.leftBorderDefined;
    bottomBorderDefined = cellFmt.bottomBorderDefined;
    rightBorderDefined = cellFmt.rightBorderDefined;
    // The border is final, so it is updated through border.copy instead of being reassigned.
    border.copy(cellFmt.border);
    patternDefined = cellFmt.patternDefined;
    fillPatternDefined = cellFmt.fillPatternDefined;
    patternFGDefined = cellFmt.patternFGDefined;
    patternBGDefined = cellFmt.patternBGDefined;
    fillPattern = cellFmt.fillPattern;
    fgColor = cellFmt.fgColor;
    bgColor = cellFmt.bgColor;
    rotateDefined = cellFmt.rotateDefined;
    rotation = cellFmt.rotation;
    readingOrderDefined = cellFmt.readingOrderDefined;
    readingOrder = cellFmt.readingOrder;
    wrapDefined = cellFmt.wrapDefined;
    wrap = cellFmt.wrap;
    alignDefined = cellFmt.alignDefined;
    hAlignDefined = cellFmt.hAlignDefined;
    hAlignment = cellFmt.hAlignment;
    vAlignDefined = cellFmt.vAlignDefined;
    vAlignment = cellFmt.vAlignment;
    valueFormatDefined = cellFmt.valueFormatDefined;
    customValueFormat = cellFmt.customValueFormat;
    valueFormat = cellFmt.valueFormat;
  }

  /**
   * This takes a Registrant, so it overloads rather than overrides Object.equals(Object), and a
   * call through a variable typed Object resolves to equals(Object) instead. Null and any other
   * type give false.
   */
  public boolean equals(Registrant o) {

    if (!(o instanceof CellFormatData)) {
      return false;
    }
    // Indent, justify and shrinkToFit, with their flags, and the pivot button flag are left out,
    // so formats that differ only in those compare equal. The value format goes through
    // Objects.equals, so two null formats match.
    CellFormatData cellFmt = (CellFormatData)o;

    // Colors are compared by value. Alignment, rotation, value format and protection also
    // affect equality.
    return fontDefined == cellFmt.fontDefined &&
    fontStyleDefined == cellFmt.fontStyleDefined &&
    fontItalicDefined == cellFmt.fontItalicDefined &&
    fontItalic == cellFmt.fontItalic &&
    fontBoldDefined == cellFmt.fontBoldDefined &&
    fontBold == cellFmt.fontBold &&
    fontStrikeoutDefined == cellFmt.fontStrikeoutDefined &&
    fontStrikeout == cellFmt.fontStrikeout &&
    fontUnderlineDefined == cellFmt.fontUnderlineDefined &&
    fontUnderline == cellFmt.fontUnderline &&
    fontColorDefined == cellFmt.fontColorDefined &&
    fontColor.equals(cellFmt.fontColor) &&
    borderDefined == cellFmt.borderDefined &&
    topBorderDefined == cellFmt.topBorderDefined &&
    leftBorderDefined == cellFmt.leftBorderDefined &&
    bottomBorderDefined == cellFmt.bottomBorderDefined &&
    rightBorderDefined == cellFmt.rightBorderDefined &&
    border.equals(cellFmt.border) &&
    patternDefined == cellFmt.patternDefined &&
    fillPatternDefined == cellFmt.fillPatternDefined &&
    patternFGDefined == cellFmt.patternFGDefined &&
    patternBGDefined == cellFmt.patternBGDefined &&
    fillPattern == cellFmt.fillPattern &&
    fgColor.equals(cellFmt.fgColor) &&
    bgColor.equals(cellFmt.bgColor) &&
    fontSizeDefined == cellFmt.fontSizeDefined && fontSizeTwips == cellFmt.fontSizeTwips &&
    alignDefined == cellFmt.alignDefined &&
    hAlignDefined == cellFmt.hAlignDefined &&
    hAlignment == cellFmt.hAlignment &&
    vAlignDefined == cellFmt.vAlignDefined &&
    vAlignment == cellFmt.vAlignment &&
    wrapDefined == cellFmt.wrapDefined &&
    wrap == cellFmt.wrap &&
    rotateDefined == cellFmt.rotateDefined &&
    rotation == cellFmt.rotation &&
    readingOrderDefined == cellFmt.readingOrderDefined &&
    readingOrder == cellFmt.readingOrder &&
    valueFormatDefined == cellFmt.valueFormatDefined &&
    customValueFormat == cellFmt.customValueFormat &&
    Objects.equals(valueFormat, cellFmt.valueFormat) &&
    protectDefined == cellFmt.protectDefined &&
    lockedDefined == cellFmt.lockedDefined &&
    locked == cellFmt.locked &&
    hiddenDefined == cellFmt.hiddenDefined &&
    hidden == cellFmt.hidden;
  }

  public CellBorder getBorder() 
  { return border;
  }

  public Sheet getSheet() 
  { return sheet;
  }

  public Workbook getBook() 
  { 
    // getCellFormat depends on this workbook both for the new CellFormat and for the palette that
    // resolves border colors.
    return getSheet().m_book;
  }

  // This function specifies whether or not it is a button for the pivot table
  // field
  public boolean isPivotRangeButton()
  { return pivotRangeButton;
  }

  // This function sets whether or not it is a button for the pivot table field
  public void setIsPivotRangeButton(boolean isPivotRangeButton)
  { this.pivotRangeButton = isPivotRangeButton;
  }

  public void setIsAlignDefined(boolean isAlignDefined)
  { this.alignDefined = isAlignDefined;
  }

  public boolean isAlignDefined()
  { return alignDefined;
  }

  public void setIsHAlignDefined(boolean isHAlignDefined)
  { this.hAlignDefined = isHAlignDefined;
  }

  public boolean isHAlignDefined()
  { return hAlignDefined;
  }

  public void setIsVAlignDefined(boolean isVAlignDefined)
  { this.vAlignDefined = isVAlignDefined;
  }

  public boolean isVAlignDefined()
  { return vAlignDefined;
  }

  public void setIsWrapDefined(boolean isWrapDefined)
  { this.wrapDefined = isWrapDefined;
  }

  public boolean isWrapDefined()
  { return wrapDefined;
  }

  public void setIsRotateDefined(boolean isRotateDefined)
  { this.rotateDefined = isRotateDefined;
  }

  public boolean isRotateDefined()
  { return rotateDefined;
  }

  public void setIsReadingOrderDefined(boolean isReadingOrderDefined)
  { this.readingOrderDefined = isReadingOrderDefined;
  }

  public void setIsJustifyDefined(boolean isJustifyDefined)
  { this.justifyDefined = isJustifyDefined;
  }

  public boolean isJustifyDefined()
  { return justifyDefined;
  }

  public void setIsIndentDefined(boolean isIndentDefined)
  { this.indentDefined = isIndentDefined;
  }

  public boolean isIndentDefined()
  { return indentDefined;
  }

  public void setIsShrinkToFitDefined(boolean isShrinkToFitDefined)
  { this.shrinkToFitDefined = isShrinkToFitDefined;
  }

  public boolean isShrinkToFitDefined()
  { return shrinkToFitDefined;
  }

  public void setHAlignment(int hAlignment)
  { this.hAlignment = hAlignment;
  }

  public int getHAlignment()
  { return hAlignment;
  }

  public void setVAlignment(int vAlignment)
  { this.vAlignment = vAlignment;
  }

  public int getVAlignment()
  { return vAlignment;
  }

  public void setIsWrap(boolean isWrap)
  { this.wrap = isWrap;
  }

  public boolean isWrap()
  { return wrap;
  }

  public void setRotation(int rotation)
  { this.rotation = rotation;
  }

  public int getRotation()
  { return rotation;
  }

  public void setReadingOrder(int readingOrder)
  { this.readingOrder = readingOrder;
  }

  public int getReadingOrder()
  { return readingOrder;
  }

  public void setIndent(int indent)
  { this.indent = indent;
  }

  public int getIndent()
  { return indent;
  }

  public void setIsShrinkToFit(boolean isShrinkToFit)
  { this.shrinkToFit = isShrinkToFit;
  }

  public boolean isShrinkToFit()
  { return shrinkToFit;
  }

  public void setIsValueFormatDefined(boolean isValueFormatDefined)
  { this.valueFormatDefined = isValueFormatDefined;
  }

  public boolean isValueFormatDefined()
  { return valueFormatDefined;
  }

  public void setIsCustomValueFormat(boolean isCustomValueFormat)
  { this.customValueFormat = isCustomValueFormat;
  }

  public boolean isCustomValueFormat()
  { return customValueFormat;
  }

  public void setValueFormat(ValueFormat valueFormat)
  { this.valueFormat = valueFormat;
  }

  public ValueFormat getValueFormat()
  { return valueFormat;
  }

  public void setIsFontDefined(boolean isFontDefined)
  { this.fontDefined = isFontDefined;
  }

  public boolean isFontDefined()
  { return fontDefined;
  }

  public void setIsFontStyleDefined(boolean isFontStyleDefined)
  { this.fontStyleDefined = isFontStyleDefined;
  }

  public boolean isFontStyleDefined()
  { return fontStyleDefined;
  }

  public void setIsFontItalicDefined(boolean isFontItalicDefined)
  { this.fontItalicDefined = isFontItalicDefined;
  }

  public boolean isFontItalicDefined()
  { return fontItalicDefined;
  }

  public void setIsFontItalic(boolean isFontItalic)
  { 
    this.fontItalic = isFontItalic;
    // Setting the value also marks italic as defined. getCellFormat still applies it only when
    // fontDefined and fontStyleDefined are set as well.
    setIsFontItalicDefined(true);
  }

  public boolean isFontItalic()
  { return fontItalic;
  }

  public void setIsFontBoldDefined(boolean isFontBoldDefined)
  { this.fontBoldDefined = isFontBoldDefined;
  }

  public boolean isFontBoldDefined()
  { return fontBoldDefined;
  }

  public void setIsFontBold(boolean isFontBold)
  { 
    this.fontBold = isFontBold;
    // As with italic, this marks bold as defined, but bold still needs fontDefined and
    // fontStyleDefined to reach getCellFormat.
    setIsFontBoldDefined(true);
  }

  public boolean isFontBold()
  { return fontBold;
  }

  public void setIsFontStrikeoutDefined(boolean isFontStrikeoutDefined)
  { this.fontStrikeoutDefined = isFontStrikeoutDefined;
  }

  public boolean isFontStrikeoutDefined()
  { return fontStrikeoutDefined;
  }

  /**
   * Unlike italic and bold, this leaves fontStrikeoutDefined untouched, so callers must set that
   * flag themselves.
   */
  public void setIsFontStrikeout(boolean isFontStrikeout)
  { this.fontStrikeout = isFontStrikeout;
  }

  public boolean isFontStrikeout()
  { return fontStrikeout;
  }

  public void setIsFontUnderlineDefined(boolean isFontUnderlineDefined)
  { this.fontUnderlineDefined = isFontUnderlineDefined;
  }

  public boolean isFontUnderlineDefined()
  { return fontUnderlineDefined;
  }

  public void setIsFontSizeDefined(boolean isFontSizeDefined)
  { this.fontSizeDefined = isFontSizeDefined;
  }

  public boolean isFontSizeDefined()
  { return fontSizeDefined;
  }

  /**
   * Stores the value as is; getCellFormat passes it to the font's setSizeTwips.
   */
  public void setFontSizeTwips(int points)
  { this.fontSizeTwips = points;
  }

  public int getFontSizeTwips()
  { return fontSizeTwips;
  }

  /**
   * Converts points to twips at twenty per point, adding 0.5 before the int cast to round. For
   * example, 11.03 points gives 220.6 + 0.5 = 221.1, which is stored as 221, and 12 points gives
   * 240.
   */
  public void setFontSizePoints(double points)
  { setFontSizeTwips((int)(20 * points + 0.5));
  }

  public void setFontUnderline(short fontUnderline)
  { this.fontUnderline = fontUnderline;
  }

  public short getFontUnderline()
  { return fontUnderline;
  }

  public void setIsFontColorDefined(boolean isFontColorDefined)
  { this.fontColorDefined = isFontColorDefined;
  }

  public boolean isFontColorDefined()
  { return fontColorDefined;
  }

  public void setFontColor(ColorRef color)
  { this.fontColor = color;
  }

  public ColorRef getFontColor()
  { return fontColor;
  }

  public void setIsBorderDefined(boolean isBorderDefined)
  { this.borderDefined = isBorderDefined;
  }

  public boolean isBorderDefined()
  { return borderDefined;
  }

  public void setIsTopBorderDefined(boolean isTopBorderDefined)
  { this.topBorderDefined = isTopBorderDefined;
  }

  public boolean isTopBorderDefined()
  { return topBorderDefined;
  }

  public void setIsLeftBorderDefined(boolean isLeftBorderDefined)
  { this.leftBorderDefined = isLeftBorderDefined;
  }

  public boolean isLeftBorderDefined()
  { return leftBorderDefined;
  }

  public void setIsBottomBorderDefined(boolean isBottomBorderDefined)
  { this.bottomBorderDefined = isBottomBorderDefined;
  }

  public boolean isBottomBorderDefined()
  { return bottomBorderDefined;
  }

  public void setIsRightBorderDefined(boolean isRightBorderDefined)
  { this.rightBorderDefined = isRightBorderDefined;
  }

  public boolean isRightBorderDefined()
  { return rightBorderDefined;
  }

  public void setIsPatternDefined(boolean isPatternDefined)
  { this.patternDefined = isPatternDefined;
  }

  public boolean isPatternDefined()
  { return patternDefined;
  }

  public void setIsFillPatternDefined(boolean isFillPatternDefined)
  { this.fillPatternDefined = isFillPatternDefined;
  }

  public boolean isFillPatternDefined()
  { return fillPatternDefined;
  }

  public void setIsPatternFGDefined(boolean isPatternFGDefined)
  { this.patternFGDefined = isPatternFGDefined;
  }

  public boolean isPatternFGDefined()
  { return patternFGDefined;
  }

  public void setIsPatternBGDefined(boolean isPatternBGDefined)
  { this.patternBGDefined = isPatternBGDefined;
  }

  public boolean isPatternBGDefined()
  { return patternBGDefined;
  }

  public void setFillPattern(byte pattern)
  { this.fillPattern = pattern;
  }

  public byte getFillPattern()
  { return fillPattern;
  }

  public void setFGColor(ColorRef color)
  { this.fgColor = color;
  }

  public ColorRef getFGColor()
  { return fgColor;
  }

  public void setBGColor(ColorRef color)
  { this.bgColor = color;
  }

  public ColorRef getBGColor()
  { return bgColor;
  }

  public void setIsProtectDefined(boolean isProtectDefined)
  { this.protectDefined = isProtectDefined;
  }

  public boolean isProtectDefined()
  { return protectDefined;
  }

  /**
   * Locked and hidden reach the CellFormat only when protectDefined and their own defined flag are
   * both set.
   */
  public void setIsLocked(boolean isLocked)
  { this.locked = isLocked;
  }

  public boolean isLocked()
  { return locked;
  }

  public void setIsHidden(boolean isHidden)
  { this.hidden = isHidden;
  }

  public boolean isHidden()
  { return hidden;
  }

  public void setIsLockedDefined(boolean isLockedDefined)
  { this.lockedDefined = isLockedDefined;
  }

  public boolean isLockedDefined()
  { return lockedDefined;
  }

  public void setIsHiddenDefined(boolean isHiddenDefined)
  { this.hiddenDefined = isHiddenDefined;
  }

  public boolean isHiddenDefined()
  { return hiddenDefined;
  }

  // This function returns a cell format containing only the
  // properties defined in this structure
  public CellFormat getCellFormat()
  { Workbook book = getBook();
    // Starts from a new CellFormat for the owning workbook and writes in only the flagged
    // properties, so every unflagged property keeps the new CellFormat's starting value.
    CellFormat cellFormat = new CellFormat(book);
    // Any Throwable thrown by a setter ends the copying at that point, skipping the later groups,
    // and the partly filled format is still returned.
    try
    {
      // The undefined-allowed switch is set before the first property is written, so it is already
      // in place for every setter below.
      cellFormat.setUndefinedAlwaysAllowed(true);

      // Border color fields are resolved through this palette's getRGB before they reach the
      // border format.
      ColorPalette palette = book.getPalette();

// Set the value format
      if (isValueFormatDefined())
        cellFormat.setValueFormat(getValueFormat());

// Set font
      if (isFontDefined())
      { 
        // Size, italic, bold and color go to the font object, while strikeout and underline are
        // set on the cell format itself. All of them are skipped when fontDefined is false,
        // whatever their own flags say, so setIsFontItalic(true) alone changes nothing here.
        FontImpl font = cellFormat.getFontFormat();

        if (isFontSizeDefined())
          font.setSizeTwips(getFontSizeTwips());
        // Italic and bold each need three flags: fontDefined, fontStyleDefined and their own.
        if (isFontStyleDefined()) // italic/bold
        { if (isFontItalicDefined())
            font.setItalic(isFontItalic());
          if (isFontBoldDefined())
            font.setBold(isFontBold());
        }
        if (isFontStrikeoutDefined())
          cellFormat.setFontStrikeout(isFontStrikeout());
        if (isFontUnderlineDefined())
          cellFormat.setFontUnderline(getFontUnderline() != 0);
        if (isFontColorDefined())
          font.setColor(getFontColor());
      }

// Set the alignment
      if (isAlignDefined())
      { CellAlignment align = cellFormat.align();
        // Alignment values are narrowed to short. Reading order, indent, justify and shrinkToFit
        // are not written anywhere in this method.
        if (isHAlignDefined())
          align.setHorizontalAlignment((short)getHAlignment());
        if (isVAlignDefined())
          align.setVerticalAlignment((short)getVAlignment());
        if (isWrapDefined())
          align.setWordWrap(isWrap());
        if (isRotateDefined())
          align.setRotation((short)getRotation());
      }

// Set the border attributes
      if (isBorderDefined())
      { CellBorder eBorder = getBorder();

        // Each side needs borderDefined plus its own flag, and then both its style and its color
        // are written; a side's style is never written without its color.
        if (isTopBorderDefined())
        { cellFormat.getBorderFormat().setStyle(BorderSide.eBorderTop,
              (short)eBorder.m_nTopStyle);
          cellFormat.getBorderFormat().setColor(BorderSide.eBorderTop,
              palette.getRGB(eBorder.m_nTopColor));
        }
        if (isLeftBorderDefined())
        { cellFormat.getBorderFormat().setStyle(BorderSide.eBorderLeft,
              (short)eBorder.m_nLeftStyle);
          cellFormat.getBorderFormat().setColor(BorderSide.eBorderLeft,
              palette.getRGB(eBorder.m_nLeftColor));
        }
        if (isBottomBorderDefined())
        { cellFormat.getBorderFormat().setStyle(BorderSide.eBorderBottom,
              (short)eBorder.m_nBottomStyle);
          cellFormat.getBorderFormat().setColor(BorderSide.eBorderBottom,
              palette.getRGB(eBorder.m_nBottomColor));
        }
        if (isRightBorderDefined())
        { cellFormat.getBorderFormat().setStyle(BorderSide.eBorderRight,
              (short)eBorder.m_nRightStyle);
          cellFormat.getBorderFormat().setColor(BorderSide.eBorderRight,
              palette.getRGB(eBorder.m_nRightColor));
        }
      }

// Set the pattern
      if (isFillPatternDefined())
        cellFormat.setPattern((short)getFillPattern());
      // Pattern settings are not gated by patternDefined; fill pattern, foreground and background
      // are each written whenever their own flag is set. Each color goes both to its pattern index
      // setter and to setFG or setBG.
      if (isPatternFGDefined())
      { cellFormat.setPatternFGIndex(getFGColor()); 
        cellFormat.setFG(getFGColor());
      }
      if (isPatternBGDefined())
      { cellFormat.setPatternBGIndex(getBGColor());
        cellFormat.setBG(getBGColor());
      }

// Set the protection
      if (isProtectDefined())
      { CellProtection protection = cellFormat.protection();
        // Both locked and hidden also require the protectDefined group flag checked above.
        if (isLockedDefined())
          protection.setLocked(isLocked());
        if (isHiddenDefined())
          protection.setHidden(isHidden());
      }
      // Only a true flag is written; false leaves the new CellFormat's starting value.
      if (isPivotRangeButton())
        cellFormat.setPivotRangeButton(true);
    } catch(Throwable e)
      {
      }

    return cellFormat;
  }
 
  // clears any orientation by defining the rotation as none
  public void clearOrientation()
  { setIsAlignDefined(true);
    // The align flag is raised too, because getCellFormat reads rotation only inside the
    // alignDefined group; without it the rotation set here would not be applied.
    setIsRotateDefined(true);
    setRotation(Orientation.eOrientationNone.getValue());
  }

  public String toString()
  { return super.toString();
  }

}
