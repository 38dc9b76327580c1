/*
 * Category-axis scale that spaces labels and ticks by whole-number frequencies over a count of
 * category values. The layout methods turn the value count into major divisions. They then divide
 * by the label or tick frequency to get how many labels and ticks to lay out and which category
 * each layout slot maps to. Logarithmic or multi-level axes fall back to a frequency of 1.
 * Frequencies change through setters, and copy, init and resetToDefaults keep the two frequencies
 * and the auto-label flag together.
 */
package app.chart.label;

import com.mirafen.CellException;
import text.collation.Copyable;
import text.collation.CopyContext;
import text.collation.FormatBuffer;
import text.collation.Registrant;

public class CategoryAxis extends Scale {

    CategoryAxis(Axis axis) {
        super(axis);
    }

    protected CategoryAxis(CategoryAxis other, CopyContext context) {
        super(other, context);
    }

    @Override
    public Copyable newInstance(CopyContext context) {
        return new CategoryAxis(this, context);
    }

    @Override
    public void copy(Registrant source, CopyContext context) {
        // Copies this class's three fields before super.copy; the cast fails if the source is not
        // a CategoryAxis.
        CategoryAxis other = (CategoryAxis) source;
        m_iLabelFrequency = other.m_iLabelFrequency;
        m_iTickFrequency = other.m_iTickFrequency;
        m_bAutoLabelFrequency = other.m_bAutoLabelFrequency;
        super.copy(source, context);
    }

    @Override
    public boolean doCrossBetween() {
        // Crossing between categories is used for every cross type except 13.
        return getCrossType() != 13;
    }

    @Override
    public boolean doOptimizeLabelFrequency() {
        return true;
    }

    @Override
    public int getLabelCountForLayout() {
        // With 10 values, crossing between and label frequency 3: major is 10, so 10 / 3 = 3 with
        // remainder 1, giving 4 labels. Without crossing between, major is 9, 9 / 3 = 3, plus the
        // fixed 1, again giving 4.
        int major = getMajorDivisionsForLayout();
        int value = checkCategoryScaleValue();
        int iCount = major / value + (doCrossBetween() ? (major % value > 0 ? 1 : 0) : 1);
        return iCount;
    }

    @Override
    public int getLabelFrequency() throws CellException {
        return m_iLabelFrequency;
    }

    public int getTickLabelFrequency() {
        return m_iLabelFrequency;
    }

    @Override
    public int getLabelIndexFromLayoutIndex(int i) {
        // Maps a layout slot to a category index; with frequency 3, slot 2 is category 6.
        return i * checkCategoryScaleValue();
    }

    @Override
    public int getMajorDivisionsForLayout() {
        int valueCount = getValueCount();
        // Crossing between needs one division per value, otherwise one fewer, and never fewer than
        // 1, so a single value still gives one division.
        return Math.max(doCrossBetween() ? valueCount : valueCount - 1, 1);
    }

    @Override
    public int getTickCountForLayout(boolean bShow) {
        // Ticks include both ends: 10 divisions with tick frequency 2 give 10 / 2 + 1 = 6 ticks;
        // hidden ticks count as 0.
        return bShow ? getMajorDivisionsForLayout() / getAxisScaleValues() + 1 : 0;
    }

    @Override
    public int getTickFrequency() throws CellException {
        return m_iTickFrequency;
    }

    @Override
    public int getTickIndexFromLayoutIndex(int i, boolean bShow) {
        return bShow ? i * getAxisScaleValues() : i;
    }

    @Override
    public short getType() {
        return 3;
    }

    @Override
    public boolean isScaledForLayout() {
        // Layout scaling applies only while the label frequency is automatic on a single-level
        // axis.
        return m_bAutoLabelFrequency && !isMultipleLevels();
    }

    @Override
    public void scaleLinear(int i) {
        // Stores the frequency as given, with no range check and without touching the auto flag.
        m_iLabelFrequency = i;
    }

    @Override
    public void setLabelFrequency(int i) throws CellException {
        setLabelFrequency(i, false);
    }

    public void setLabelFrequency(int iFreq, boolean bAuto) throws CellException {
        // An automatic request skips the range check, because the given frequency is not stored.
        if( !bAuto && !ChartUtils.checkCategoryScaleValue(iFreq))
            throwBadArgument();

        // Nothing changes, and auto positioning is left alone, when both the frequency and the
        // auto flag already match.
        if (m_iLabelFrequency != iFreq || bAuto != m_bAutoLabelFrequency) {
            m_bAutoLabelFrequency = bAuto;
            if( !bAuto )
                m_iLabelFrequency = iFreq;
            setAutoPosition(false);
        }
    }

    @Override
    public void setTickFrequency(int iFreq) throws CellException {
        // The range check runs before any state changes, so a bad value leaves the axis as it was.
        if( !ChartUtils.checkCategoryScaleValue(iFreq))
            throwBadArgument();

        if (m_iTickFrequency != iFreq) {
            m_iTickFrequency = iFreq;
            setAutoPosition(false);
        }
    }

    @Override
    public void updateValues() {
    }

    @Override
    public void validate() {
    }

    @Override
    public FormatBuffer valueToBufferForLayout(int iValueType, int iIndex, FormatBuffer buffer) {
        return valueToBuffer(iValueType, getLabelIndexFromLayoutIndex(iIndex), buffer);
    }

    int checkCategoryScaleValue() {
        // Frequency used for label layout; logarithmic or multi-level axes always use 1, whatever
        // is stored.
        return ( !isLogarithmic() && !isMultipleLevels() ) ? m_iLabelFrequency : 1;
    }

    int getAxisScaleValues() {
        // Tick counterpart of checkCategoryScaleValue, with the same fallback to 1.
        return ( !isLogarithmic() && !isMultipleLevels() ) ? m_iTickFrequency : 1;
    }

    @Override
    void resetToDefaults() {
        super.resetToDefaults();
        m_iLabelFrequency = 1;
        m_iTickFrequency = 1;
        // Defaults show every label and every tick, with the label frequency left automatic.
        m_bAutoLabelFrequency = true;
    }

    public void init(CategoryAxis other) {
        super.init(other);
        m_iLabelFrequency = other.m_iLabelFrequency;
        m_iTickFrequency = other.m_iTickFrequency;
        m_bAutoLabelFrequency = other.m_bAutoLabelFrequency;
    }

    @Override
    void updateData() {
        // Asks the chart context for the scale values of this axis type, its value source and its
        // label levels.
        getContext().getAxisScaleValues(getAxisType(), getValueSource(), getLabelLevelsArray());
    }

    /**
     * Sets the frequency for tick labels for the axis and turns off the
     * automatic label frequency.
     * @param labelFreq is the frequency. A value of 1 means show all labels,
     *     a value of 2 means show every second label, etc. Default is 1.
     */
    public void setTickLabelFrequency(int labelFreq) {
        // Unlike setLabelFrequency, this neither range-checks the value nor resets auto
        // positioning.
        m_bAutoLabelFrequency = false;
        m_iLabelFrequency = labelFreq;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Starts at -1; the copy constructor path and init do not carry it over.
     */
    private int offset = -1;

    public boolean m_bAutoLabelFrequency;
    public int m_iLabelFrequency;
    public int m_iTickFrequency;

}
