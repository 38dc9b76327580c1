package com.mirafen;

import app.chart.label.FillFormat;
import app.chart.label.LabelFormat;
import app.chart.label.LineFormat;

import app.graphics.ColorRef;
import app.graphics.Font;

/**
 * Exposes formatting for the chart target.
 */
public class ChartFormat
{

    /**
     * Legend placements are plain codes from 0 to 4, not bit flags, so they are not meant to be
     * combined.
     */
    public static final short LegendPlacementBottom = 0;
    public static final short LegendPlacementCorner = 1;
    public static final short LegendPlacementTop = 2;
    public static final short LegendPlacementRight = 3;
    public static final short LegendPlacementLeft = 4;

    public static final short MarkerNone = 0;
    public static final short MarkerSquare = 1;
    public static final short MarkerDiamond = 2;
    public static final short MarkerTriangle = 3;
    public static final short MarkerX = 4;
    public static final short MarkerStar = 5;
    public static final short MarkerDowJonesClose = 6;
    public static final short MarkerStdDeviation = 7;
    public static final short MarkerCircle = 8;
    public static final short MarkerPlus = 9;
    public static final short MarkerDownTriangle = 10;
    public static final short MarkerDowJonesOpen = 11;

    public static final short DataLabelPositionDefault = 0;
    public static final short DataLabelPositionOutside = 1;
    public static final short DataLabelPositionInside = 2;
    public static final short DataLabelPositionCenter = 3;
    public static final short DataLabelPositionAxis = 4;
    public static final short DataLabelPositionAbove = 5;
    public static final short DataLabelPositionBelow = 6;
    public static final short DataLabelPositionLeft = 7;
    public static final short DataLabelPositionRight = 8;
    public static final short DataLabelPositionAuto = 9;

    /**
     * Unlike the mask bits below, these are consecutive codes and do not combine with |: Value |
     * Percent gives 3, which is Category.
     */
    public static final short DataLabelNone = 0;
    public static final short DataLabelValue = 1;
    public static final short DataLabelPercent = 2;
    public static final short DataLabelCategory = 3;
    public static final short DataLabelCategoryAndPercent = 4;
    public static final short DataLabelBubbleSize = 5;

    /**
     * Each mask is a distinct single bit, so masks combine with | without overlap: SeriesName |
     * Percentage gives 0x9, and all five together give 0x1F.
     */
    public static final short DataLabelSeriesNameMask = 0x1;
    public static final short DataLabelXValueMask = 0x2;
    public static final short DataLabelYValueMask = 0x4;
    public static final short DataLabelPercentageMask = 0x8;
    public static final short DataLabelSizeValueMask = 0x10;

    /**
     * Style codes are not consecutive and LineNull is 255, so they cannot be iterated or derived
     * from one another by offset.
     */
    public static final short LineNull = 255;
    public static final short LineSolid = 1;
    public static final short LineDash = 6;
    public static final short LineDot = 3;
    public static final short LineDashDot = 7;
    public static final short LineDashDotDot = 8;

    /**
     * Weights step by 15 from 0, so an ordinal such as 2 does not mean Medium; pass the constant
     * (30) instead.
     */
    public static final short Hairline = 0;
    public static final short Narrow = 15;
    public static final short Medium = 30;
    public static final short Wide = 45;

    /**
     * ChartFormat keeps no state of its own. Every accessor reads or writes this object directly,
     * so two wrappers over the same Format see each other's changes.
     */
    private LabelFormat formatTarget;

    /**
     * Package-private, so only com.mirafen code can create one. A null Format is not checked here
     * and fails with NullPointerException at the first accessor call.
     */
    ChartFormat(LabelFormat f) {
        formatTarget = f;
    }

    /**
     * Exposes the wrapped Format to other com.mirafen classes; changes made through it show up in
     * every getter of this wrapper.
     */
    LabelFormat getFormatTarget() {
        return formatTarget;
    }

    /**
     * Position of the data label.
     * @return short
     */
    public short getDataLabelPosition() {
        return formatTarget.getDataLabelPosition();
    }

    /**
     * Position of the data label.
     * @param position short
     * @throws Exception
     */
    public void setDataLabelPosition(short position) throws Exception {
        formatTarget.setDataLabelPosition(position);
    }

    /**
     * Separator used between the values of a data label.
     */
    public String getDataLabelSeparator() {
        return formatTarget.getDataLabelSeparator();
    }

    /**
     * Separator used between the values of a data label.
     */
    public void setDataLabelSeparator(String separator) {
        formatTarget.setDataLabelSeparator(separator);
    }

    /**
     * Type of data labels to be displayed.
     * @return short
     */
    public short getDataLabelType() {
        return formatTarget.getDataLabelType();
    }

    /**
     * Type of data labels to be displayed.
     * @param dataLabel
     * @throws Exception
     */
    public void setDataLabelType(short dataLabel) throws Exception {
        formatTarget.setDataLabelType(dataLabel);
    }

    /**
     * Used for get DataLabel types
     * @return int
     */
    public int getDataLabelTypes() {
        return formatTarget.getDataLabelTypes();
    }

    /**
     * Used for set DataLabel types
     * @param dataLabelType
     * @throws Exception
     */
    public void setDataLabelTypes(int dataLabelType) throws Exception {
        formatTarget.setDataLabelTypes(dataLabelType);
    }

    /**
     * Returns the marker background color.
     */
    public int getMarkerBackground() {
        return formatTarget.getMarkerBackground().getRGB();
    }

    /**
     * Sets the marker background color.
     */
    public void setMarkerBackground(int color) {
        // The same int is given for both ColorRef arguments, and getMarkerBackground reads back
        // only getRGB() of the stored ColorRef.
        formatTarget.setMarkerBackground(new ColorRef(color, color));
    }

    /**
     * Returns the marker foreground color.
     */
    public int getMarkerForeground() {
        return formatTarget.getMarkerForeground().getRGB();
    }

    /**
     * Sets the marker foreground color.
     */
    public void setMarkerForeground(int color) {
        formatTarget.setMarkerForeground(new ColorRef(color, color));
    }

    /**
     * The marker size.
     * @return the marker size.
     */
    public int getMarkerSize() {
        return formatTarget.getMarkerSize();
    }

    /**
     * Set marker size.
     */
    public void setMarkerSize(int markerSize) throws Exception {
        formatTarget.setMarkerSize(markerSize);
    }

    /**
     * Returns the marker style.
     */
    public short getMarkerStyle() {
        return formatTarget.getMarkerStyle();
    }

    /**
     * Sets the marker style.
     */
    public void setMarkerStyle(short style) throws Exception {
        formatTarget.setMarkerStyle(style);
    }

    /**
     * Returns true if the area will have a shadow.
     */
    public boolean isFillShadow() {
        return formatTarget.isFillShadow();
    }

    /**
     * Whether or not area will have a shadow.
     */
    public void setFillShadow(boolean value) {
        formatTarget.setFillShadow(value);
    }

    /**
     * Returns true if the marker is chosen automatically.
     */
    public boolean isMarkerAuto() {
        return formatTarget.isMarkerAuto();
    }

    /**
     * Sets the Marker automatic.
     */
    public void setMarkerAuto(boolean Marker) {
        formatTarget.setMarkerAuto(Marker);
    }

    /**
     * Returns whether the number format of the Marker should be linked to the
     * value format of the data source.
     */
    public boolean isValueFormatLinkedToDataSource() {
        return formatTarget.isValueFormatLinkedToDataSource();
    }

    /**
     * Sets whether the Marker should be linked to the value format of the data source.
     */
    public void setValueFormatLinkedToDataSource(boolean fUse) {
        formatTarget.setValueFormatLinkedToDataSource(fUse);
    }

    /**
     * Returns true if the fill is auto.
     */
    public boolean isFillAuto() {
        // Reads the fill sub-object on each call rather than caching it, so the result reflects
        // the current state of the target.
        return formatTarget.fill().isAuto();
    }

    /**
     * Sets whether the fill is automatically chosen.
     */
    public void setFillAuto(boolean value) {
        formatTarget.fill().setAuto(value);
    }

    /**
     * Returns the background color of the fill.
     */
    public int getBackColor() {
        return formatTarget.fill().getBackColor().getRGB();
    }

    /**
     * Sets the background color the fill.
     */
    public void setBackColor(int backColor) {
        formatTarget.fill().setBackColor(new ColorRef(backColor, backColor));
    }

    /**
     * Returns the foreground color of the fill.
     */
    public int getForeColor() {
        return formatTarget.fill().getForeColor().getRGB();
    }

    /**
     * Sets the foreground color of the fill.
     */
    public void setForeColor(int foreColor) {
        formatTarget.fill().setForeColor(new ColorRef(foreColor, foreColor));
    }

    /**
     * Returns the fill pattern.
     */
    public int getPattern() {
        // Returns int while setPattern takes short, so a value read here must be cast back before
        // it is passed in.
        return formatTarget.getPattern();
    }

    /**
     * Sets the fill pattern.
     * @param pattern The pattern to set
     */
    public void setPattern(short pattern) throws Exception {
        formatTarget.setPattern(pattern);
    }

    /**
     * Gets the foreground color of the pattern.
     */
    public int getPatternFG() {
        return formatTarget.getPatternFG().getRGB();
    }

    /**
     * Sets the foreground color of the pattern.
     */
    public void setPatternFG(int patternFG) {
        formatTarget.setPatternFG(new ColorRef(patternFG, patternFG));
    }

    /**
     * Returns true if the fill is solid.
     */
    public boolean isSolid() {
        return formatTarget.fill().isSolid();
    }

    /**
     * Sets to a solid fill.
     */
    public void setSolid() {
        formatTarget.fill().setSolid();
    }

    /**
     * Sets a horizontal two-color gradient fill.
     */
    public void setGradient() {
        // The direction is always horizontal; this class offers no way to choose another gradient
        // direction.
        formatTarget.fill().setTwoColorGradient(FillFormat.eGradientHorizontal, (short)1);
    }

    /**
     * Returns the color of the line.
     */
    public int getLineColor() {
        return formatTarget.line().getColor().getRGB();
    }

    /**
     * Sets the color of the line.
     *
     * @param lineColor color of the line.
     */
    public void setLineColor(int lineColor) {
        formatTarget.line().setColor(new ColorRef(lineColor, lineColor));
    }

    /**
     * Returns true if the line is chosen automatically.
     */
    public boolean isLineAuto() {
        return formatTarget.line().isAuto();
    }

    /**
     * Sets automatically chosen.
     */
    public void setLineAuto() {
        formatTarget.line().setAuto();
    }

    /**
     * Returns true if the line is not displayed.
     */
    public boolean isLineNone() {
        return formatTarget.line().isNone();
    }

    /**
     * Sets the line to not be displayed.
     */
    public void setLineNone() {
        formatTarget.line().setNone();
    }

    /**
     * Sets to a custom Line.
     */
    public void setLineCustom() {
        formatTarget.line().setCustom();
    }

    /**
     * Returns the line style.
     */
    public short getLineStyle() {
        // The style is read back through getValue() of the stored LineFormat.EStyle, so it is
        // compared with the Line constants as a short.
        return formatTarget.line().getStyle().getValue();
    }

    /**
     * Sets the line style.
     */
    public void setLineStyle(short value) {
        formatTarget.line().setStyle(new LineFormat.EStyle(value));
    }

    /**
     * Returns the line Weight.
     */
    public int getLineWeight() {
        // Compare the result with Hairline, Narrow, Medium and Wide, not with ordinals 0 to 3.
        return formatTarget.line().getWeight().getValue();
    }

    /**
     * Sets the line Weight.
     */
    public void setLineWeight(int weight) {
        formatTarget.line().setWeight(new LineFormat.EWeight(weight));
    }

    /**
     * Returns true if the line is displayed with a shadow.
     */
    public boolean isLineShadow() {
        return formatTarget.line().isShadow();
    }

    /**
     * Sets whether the line has a Shadow.
     */
    public void setLineShadow(boolean shadow) {
        formatTarget.line().setShadow(shadow);
    }

    public String getFontName() {
        return formatTarget.font().getName();
    }

    public void setFontName(String fontName) {
        formatTarget.font().setName(fontName);
    }

    /**
     * Returns the font size in twips.
     */
    public int getFontSize() {
        // Twips are twentieths of a point, so a 10 pt font reads back as 200.
        return formatTarget.font().getSizeTwips();
    }

    /**
     * Sets the font size in twips.
     */
    public void setFontSize(int sizeTwips) {
        // Failures are not passed on here: any Exception from setSizeTwips is printed to standard
        // error and dropped, so a caller cannot tell that a size was rejected, unlike the setters
        // in this class that declare throws.
        try {
            formatTarget.font().setSizeTwips(sizeTwips);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true if the font has italic style.
     */
    public boolean getFontItalic() {
        return formatTarget.font().isItalic();
    }

    /**
     * Sets the font italic style.
     */
    public void setFontItalic(boolean italic) {
        formatTarget.font().setItalic(italic);
    }

    /**
     * Returns true if the font has underline style.
     */
    public boolean getFontUnderline() {
        // Any underline style other than none reads as true, and setFontUnderline(true) always
        // writes a single underline, so another underline style becomes single after a round trip.
        return formatTarget.font().getUnderline() != Font.eUnderlineNone;
    }

    /**
     * Sets the font underline style.
     */
    public void setFontUnderline(boolean underline) {
        formatTarget.font().setUnderline(underline
                                         ? Font.eUnderlineSingle
                                         : Font.eUnderlineNone);
    }

    /**
     * Returns true if the font has bold style.
     */
    public boolean getFontBold() {
        return formatTarget.font().isBold();
    }

    /**
     * Sets the font bold style.
     */
    public void setFontBold(boolean bold) {
        formatTarget.font().setBold(bold);
    }

    /**
     * Returns the font color.
     */
    public int getFontColor() {
        return formatTarget.font().getColor().getRGB();
    }

    /**
     * Sets the font color.
     */
    public void setFontColor(int color) {
        formatTarget.font().setColor(new ColorRef(color, color));
    }

    /**
     * Returns true if the font should be automatically scaled.
     */
    public boolean isFontAutoScale() {
        return formatTarget.font().isAutoScale();
    }

    /**
     * Sets whether the font should be automatically scaled.
     */
    public void setFontAutoScale(boolean scale) {
        formatTarget.font().setAutoScale(scale);
    }

    /**
     * Returns whether the number format should be linked to the data source.
     */
    public boolean isLinkedToDataSource() {
        return formatTarget.number().isLinkedToDataSource();
    }

    /**
     * Sets whether the number format should be linked to the data source.
     */
    public void setLinkedToDataSource(boolean linked) {
        formatTarget.number().setLinkedToDataSource(linked);
    }

    /**
     * Returns the custom number format string.
     */
    public String getCustomFormat() {
        return formatTarget.number().getCustomFormat();
    }

    /**
     * Sets the custom number format string.
     */
    public void setCustomFormat(String customFormat) throws Exception {
        formatTarget.number().setCustomFormat(customFormat);
    }

    /**
     * Sets the text rotation.
     */
    public void setTextRotation(int rotation) throws Exception {
        // The int is narrowed to short, so values outside -32768..32767 wrap instead of failing;
        // 65626, for example, becomes 90.
        formatTarget.align().setRotation((short)rotation);
    }

    /**
     * Sets the font size in points.
     */
    public void setFontSizeInPoints(double sizePoints) throws CellException {
        // Takes points, while getFontSize and setFontSize use twips; 12.0 here corresponds to 240
        // there.
        formatTarget.setFontSizeInPoints(sizePoints);
    }

    /**
     * Orientation of the text.
     */
    public int getOrientation() {
        return formatTarget.getOrientation();
    }

    /**
     * Orientation of the text.
     * @param orientation int
     */
    public void setOrientation(int orientation) throws CellException {
        // The same short narrowing as setTextRotation applies, so an out-of-range orientation
        // wraps before it reaches the target.
        formatTarget.setOrientation((short)orientation);
    }

    /**
     * Whether the fill pattern is automatic.
     */
    public boolean isPatternAuto() {
        return formatTarget.isPatternAuto();
    }

    /**
     * Sets whether the fill pattern is automatic.
     */
    public void setPatternAuto(boolean patternAuto) {
        formatTarget.setPatternAuto(patternAuto);
    }

}
