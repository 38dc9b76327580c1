/*
 * Holds a chart series marker's type (auto, custom or none), style, background and foreground
 * colors and size in twips. It also keeps a separate auto color and auto style that fill in the
 * automatic look. The style, color and size setters switch the type to custom and flag the
 * property as defined. writeTo passes on only the defined properties, while readFrom flags all of
 * them. A palette index of -1 means no color, and style code 0 stands for no marker.
 */
package app.chart.label;

import app.graphics.ColorRef;
import app.graphics.PaletteBase;
import text.collation.ShortEnum;
import text.collation.Copyable;
import text.collation.CopyContext;
import text.collation.IllegalValueException;
import text.collation.PropertySet;
import text.collation.Registrant;

public class MarkerFormat extends PaletteBase {

    private EStyle markerStyle;

    private EType markerType;

    /**
     * Color objects are assigned by reference in the setters, so a caller's ColorRef becomes the
     * stored one.
     */
    private ColorRef backColor = new ColorRef(0);

    private ColorRef foreColor = new ColorRef(0);

    private int sizeTwips;

    /**
     * Color and style applied by applyAutoDefaults; set from outside through setAutoFormat.
     */
    private ColorRef autoColor = new ColorRef(0);

    private EStyle autoStyle;

    public MarkerFormat(LabelFormat format) {
        super(format);
    }

    @Override
    public Copyable newInstance(CopyContext context) {
        // Copying is not supported for this class; both Copyable methods throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public void copy(Registrant source, CopyContext context) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void init() {
        super.init();
        markerType = eAuto;
        markerStyle = eSquare;
        autoStyle = eSquare;
        sizeTwips = ChartUtils.getMarkerAutoSize();
        backColor = new ColorRef( 1);
        // The auto color starts as the same ColorRef object as the background color.
        autoColor = backColor;
        foreColor =  new ColorRef(0);
    }

    public ColorRef getBackColor() {
        // Converts to a palette index first, so the none check sees the current index; a none
        // color comes back as a new ColorRef(-1) rather than the stored object.
        toPaletteIndex(backColor);
        return isBackColorNone() ? new ColorRef( -1 ) : backColor;
    }

    public ColorRef getForeColor() {
        toPaletteIndex(foreColor);
        return isForeColorNone() ? new ColorRef( -1 ) : foreColor;
    }

    public int getSizeTwips() {
        return sizeTwips;
    }

    public EType getType() {
        return markerType;
    }

    public boolean isAuto() {
        return markerType == eAuto;
    }

    public boolean isNone() {
        return markerType == eNone;
    }

    public boolean isBackColorNone() {
        return backColor.getIndex() == -1;
    }

    public boolean isForeColorNone() {
        return foreColor.getIndex() == -1;
    }

    public void setAuto() {
        setType(eAuto);
        applyAutoDefaults();
    }

    public void setBackColor(ColorRef color) {
        backColor = color;
        // OR-ing 0xFF000000 sets the alpha byte and keeps the RGB bits, and it changes the
        // caller's object too. setBackColorIndex below skips this step.
        backColor.setRGB(backColor.getRGB() | 0xFF000000); // make it opaque
        setCustom();
        setDefineProp(eBackColor, true);
    }

    public void setBackColorIndex(ColorRef color) {
        backColor = color;
        setCustom();
        setDefineProp(eBackColor, true);
    }

    public void setForeColor(ColorRef color) {
        foreColor = color;
        foreColor.setRGB(foreColor.getRGB() | 0xFF000000); // make it opaque
        setCustom();
        setDefineProp(eForeColor, true);
    }

    public void setForeColorIndex(ColorRef color) {
        foreColor = color;
        setCustom();
        setDefineProp(eForeColor, true);
    }

    public void setNone() {
        setType(eNone);
    }

    public void setSizeTwips(int sizeTwips) throws IllegalValueException {
        // The range check runs before assignment, so a rejected size leaves the marker unchanged
        // and still not custom.
        if (!ChartUtils.checkMarkerSize(sizeTwips)) throw new IllegalValueException();
        this.sizeTwips = sizeTwips;
        setCustom();
        setDefineProp(eSize, true);
    }

    public void setStyle(EStyle style) {
        markerStyle = style;
        setCustom();
        setDefineProp(eStyle, true);
    }

    public void setCustom() {
        setType(eCustom);
    }

    public void setType(EType type) {
        markerType = type;
        // Only the type flag is defined here; other properties keep their defined state.
        setDefineProp(eType, true);
    }

    public void validateProperty(PropertySet.EProperty property) throws IllegalValueException {
        // Accepts only this class's EProperty instances, not those of other property sets.
        if (!(property instanceof EProperty)) throw new IllegalValueException();
    }

    public EStyle getEStyle(short sStyle) throws IllegalValueException {
        // Codes 1 to 11 match the codes given to the EStyle constants below; 0 and any other code
        // throw, so "no marker" must be handled before calling.
        switch (sStyle) {
            case 1:
                return eSquare;
            case 2:
                return eDiamond;
            case 3:
                return eTriangle;
            case 4:
                return eX;
            case 5:
                return eStar;
            case 6:
                return eDowJonesClose;
            case 7:
                return eStdDeviation;
            case 8:
                return eCircle;
            case 9:
                return ePlus;
            case 10:
                return eDownTriangle;
            case 11:
                return eDowJonesOpen;
        }
        throw new IllegalValueException();
    }

    void setAutoFormat(ColorRef color, short sStyle) throws IllegalValueException {
        autoColor = color;
        autoStyle = getEStyle(sStyle);
        // The new auto look is applied at once only when no custom marker is set; a custom marker
        // keeps its own values.
        if (isAuto() || isNone()) applyAutoDefaults();
    }

    void applyAutoDefaults() {
        // Cross, star and plus styles get no background color (-1), while other styles fill with
        // the auto color. The type and the defined flags are left as they are.
        if (autoStyle == eX || autoStyle == eStar || autoStyle == ePlus)
            backColor = new ColorRef( -1 );
        else
            backColor = autoColor;
        foreColor = autoColor;
        sizeTwips = ChartUtils.getMarkerAutoSize();
        markerStyle = autoStyle;
    }


    short getStyleCode() {
        // A none marker reports code 0 whatever style is stored, which is the reverse of
        // setStyleCode.
        if (isNone()) return 0;
        short value = markerStyle.getValue();
        return value;
    }

    void setStyleCode(short sStyle) throws IllegalValueException {
        if (sStyle == 0)
            setNone();
        else
            setStyle(getEStyle(sStyle));
    }

    void writeTo(MarkerData data) {
        // Writes nothing for an unused format or one whose type was never defined, so MarkerData
        // keeps its current values.
        if (!isUsed()) return;
        if (!isDefineProp(eType)) return;

        if (isAuto()) {
            data.setAuto();
            return;
        }
        if (isNone()) {
            data.setNone();
            return;
        }
        // A custom marker clears the auto flag directly, then copies only the properties flagged
        // as defined.
        data.m_bAuto = false;
        if (isDefineProp(eStyle)) data.setStyle(markerStyle.getValue());
        if (isDefineProp(eBackColor)) {
            toPaletteIndex(backColor);
            data.setBackground(isBackColorNone() ? -1 : backColor.getRGB());
        }
        if (isDefineProp(eForeColor)) {
            toPaletteIndex(foreColor);
            data.setForeground(isForeColorNone() ? -1 : foreColor.getRGB());
        }
        if (isDefineProp(eSize)) data.setSize(sizeTwips);
    }

    void readFrom(MarkerData data) throws IllegalValueException {
        // Every property is marked defined before the type is checked, so later writeTo calls emit
        // them even when only auto or none was read.
        setDefineProp(eType, true);
        setDefineProp(eStyle, true);
        setDefineProp(eBackColor, true);
        setDefineProp(eForeColor, true);
        setDefineProp(eSize, true);

        if (data.m_bAuto) {
            markerType = eAuto;
            return;
        }
        if (data.isNone()) {
            markerType = eNone;
            return;
        }

        // The type, colors and size are set before the style lookup, so an unknown style code
        // throws after these fields have already changed.
        markerType = eCustom;
        // Each color is built from the same MarkerData value passed twice.
        backColor = new ColorRef(data.m_iBackground, data.m_iBackground);
        foreColor = new ColorRef(data.m_iForeground, data.m_iForeground);
        sizeTwips = data.m_iSize;
        markerStyle = getEStyle(data.m_sStyle);
    }

    public  static final class EStyle extends ShortEnum {

        public EStyle(short sCode) {
            super(sCode);
        }

    }

    public  static final class EProperty extends PropertySet.EProperty {

        /**
         * Shared by every EProperty instance, so each getNextPosition call anywhere hands out the
         * next number, starting from 0.
         */
        private static int nextIndex = 0;

        @Override
        public int getNextPosition() {
            return nextIndex++;
        }
    }

    public static final  EProperty eStyle = new EProperty(),
            eForeColor = new EProperty(),
            eBackColor = new EProperty(),
            eSize = new EProperty(),
            eType = new EProperty();

    public static final  EType eAuto = new EType();
    public  static final EType eCustom = new EType();
    public  static final EType eNone = new EType();

    public static final EStyle eSquare = new EStyle( (short) 0x1);
    public static final EStyle eDiamond = new EStyle( (short) 0x2);
    public static final EStyle eTriangle = new EStyle( (short) 0x3);
    public static final EStyle eX = new EStyle( (short) 0x4);
    public static final EStyle eStar = new EStyle( (short) 0x5);
    public static final EStyle eDowJonesClose = new EStyle( (short) 0x6);
    public static final EStyle eStdDeviation = new EStyle( (short) 0x7);
    public static final EStyle eCircle = new EStyle( (short) 0x8);
    public static final EStyle ePlus = new EStyle( (short) 0x9);
    public static final EStyle eDownTriangle = new EStyle( (short) 0xA);
    public static final EStyle eDowJonesOpen = new EStyle( (short) 0xB);

    public static final class EType extends ShortEnum {

    }
}
