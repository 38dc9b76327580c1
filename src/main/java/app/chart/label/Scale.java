package app.chart.label;

import java.util.ArrayList;

import com.mirafen.CellException;
import text.collation.Copyable;
import text.collation.CopyContext;
import text.collation.FormatBuffer;
import text.collation.InvalidValueException;
import text.collation.Registrant;

/**
 * The scale of an axis: its limits, units, crossing and tick spacing. Values that are automatic
 * are worked out from the data by fit.
 */
public abstract class Scale implements Copyable
{
  /**
   * Defaults: limits 0 to 1, major unit 1, minor 0.2 (a fifth of the major unit, as fit makes it).
   */
  double m_min, m_max = 1, m_major = 1, m_minor = 0.2, m_cross;
  boolean m_bAutoMin = true, m_bAutoMax = true, m_bAutoMajor = true, m_bAutoMinor = true;
  /** The other axis crosses at the automatic place (zero or the first category). */
  public boolean m_bAutoIntersection = true;
  /** The other axis crosses at the minimum: the model keeps no such setting (a fixed crossing is a value). */
  public boolean m_bCrossMin;
  boolean m_bLog, m_bReverse, m_bCrossBetween = true, m_bCrossMax;
  int m_nLabelFreq = 1, m_nTickFreq = 1;
  short m_eMajorTimeUnit, m_eMinorTimeUnit;
  /**
   * False while the automatic limits may be stale; validate refits only then.
   */
  boolean m_bValid;
  boolean m_bAutoPosition = true;
  /** The axis the scale belongs to; null for a scale not yet placed on an axis. */
  private Axis m_axis;
  /** The labels of the scale's values (categories, or series names on a series axis), one list per label level. */
  private final ArrayList<String> m_values = new ArrayList<>();
  private final ArrayList<String[]> m_labelLevels = new ArrayList<>();

  protected Scale()
  {
  }

  Scale(Axis axis)
  {
    m_axis = axis;
    resetToDefaults();
  }

  protected Scale(Scale other, CopyContext context)
  {
    m_axis = other.m_axis;
  }

  public abstract short getType();

  public void copy(Registrant source, CopyContext context)
  {
    // The source must be a Scale, or the cast throws ClassCastException.
    copy((Scale) source);
  }

  /** Takes the settings of another scale. */
  public void init(Scale other)
  {
    copy(other);
  }

  /** The settings of a new scale: everything automatic, labels and ticks on every value. */
  void resetToDefaults()
  {
    // The limits, units, crossing value and time units are left as they are.
    m_bAutoMin = m_bAutoMax = m_bAutoMajor = m_bAutoMinor = m_bAutoIntersection = true;
    m_bLog = m_bReverse = m_bCrossMax = false;
    m_bCrossBetween = true;
    m_nLabelFreq = m_nTickFreq = 1;
    m_bAutoPosition = true;
  }

  public LabelContext getContext()
  {
    return m_axis.getChart();
  }

  /** 0 X, 1 Y, 2 Z (series). */
  public short getAxisType()
  {
    return m_axis.getAxisType();
  }

  /** 13 when the other axis crosses on the tick marks (midpoints of categories), else 0 (between them). */
  public short getCrossType()
  {
    return (short) (m_bCrossBetween ? 0 : 13);
  }

  /** Whether the layout places labels and ticks by itself; a set frequency turns it off. */
  public void setAutoPosition(boolean auto)
  {
    m_bAutoPosition = auto;
  }

  void throwBadArgument() throws CellException
  {
    throw new InvalidValueException();
  }

  /** The labels the scale's values are read into by updateData. */
  public ArrayList<String> getValueSource()
  {
    return m_values;
  }

  public ArrayList<String[]> getLabelLevelsArray()
  {
    return m_labelLevels;
  }

  public int getValueCount()
  {
    return m_values.size();
  }

  /** Whether the values carry labels of more than one level (grouped categories). */
  public boolean isMultipleLevels()
  {
    return m_labelLevels.size() > 1;
  }

  /** Reads the labels of the axis's values from the chart. */
  void updateData()
  {
    getContext().getAxisScaleValues(getAxisType(), getValueSource(), getLabelLevelsArray());
  }

  /** Appends the label of value index (of the label level valueType) to the buffer. */
  public FormatBuffer valueToBuffer(int valueType, int index, FormatBuffer buffer)
  {
    // Level 0, or a level out of range, reads from m_values. A missing or null label appends
    // nothing.
    if (valueType > 0 && valueType < m_labelLevels.size())
    {
      String[] level = m_labelLevels.get(valueType);
      if (index >= 0 && index < level.length && level[index] != null)
        buffer.append(level[index]);
    }
    else if (index >= 0 && index < m_values.size())
      buffer.append(m_values.get(index));
    return buffer;
  }

  /** The label of the layout's index-th label slot. */
  public FormatBuffer valueToBufferForLayout(int valueType, int index, FormatBuffer buffer)
  {
    return valueToBuffer(valueType, getLabelIndexFromLayoutIndex(index), buffer);
  }

  /** Whether the values sit between the tick marks. */
  public boolean doCrossBetween()
  {
    return m_bCrossBetween;
  }

  /** Whether the layout may thin out the labels that do not fit. */
  public boolean doOptimizeLabelFrequency()
  {
    return false;
  }

  /** The number of major steps between the limits, at least 1. */
  public int getMajorDivisionsForLayout()
  {
    // Log scale: the count of major-unit factors between the limits, so 1 to 1000 with unit 10
    // gives 3. Linear: 0 to 100 with unit 20 gives 5. Never below 1.
    if (m_bLog)
      return Math.max(1, (int) Math.round(Math.log(m_max / m_min) / Math.log(m_major)));
    return Math.max(1, (int) Math.round((m_max - m_min) / m_major));
  }

  public int getLabelCountForLayout()
  {
    // One label per major tick, both ends included, so 5 steps give 6 labels.
    return getMajorDivisionsForLayout() + 1;
  }

  public int getLabelIndexFromLayoutIndex(int i)
  {
    return i;
  }

  public int getTickCountForLayout(boolean bShow)
  {
    return bShow ? getMajorDivisionsForLayout() + 1 : 0;
  }

  public int getTickIndexFromLayoutIndex(int i, boolean bShow)
  {
    return i;
  }

  /** Whether the layout chose the label frequency (scaleLinear) rather than the user. */
  public boolean isScaledForLayout()
  {
    return false;
  }

  /** The layout's label frequency. */
  public void scaleLinear(int frequency)
  {
    m_nLabelFreq = frequency;
  }

  /** Marks the automatic limits to be worked out again from the data. */
  public void updateValues()
  {
    // Only marks the scale; the refit waits for validate.
    m_bValid = false;
  }

  /** Works the automatic limits out again when they are out of date. */
  public void validate()
  {
    if (!m_bValid)
      fit(m_min, m_max);
  }

  public double getIntersection()
  {
    return m_cross;
  }

  public void setIntersection(double value, boolean auto)
  {
    m_cross = value;
    m_bAutoIntersection = auto;
    // Each setter ends by marking the scale stale, so the next validate refits it.
    invalidate(true);
  }

  public boolean isAutoIntersection()
  {
    return m_bAutoIntersection;
  }

  public double getMajorUnit()
  {
    return m_major;
  }

  public void setMajorUnit(double unit) throws CellException
  {
    // The negated test refuses NaN as well as 0 and negative units.
    if (!(unit > 0))
      throw new InvalidValueException();
    m_major = unit;
    m_bAutoMajor = false;
    invalidate(true);
  }

  public boolean isAutoMajorUnit()
  {
    return m_bAutoMajor;
  }

  public void setAutoMajorUnit(boolean auto)
  {
    m_bAutoMajor = auto;
    invalidate(true);
  }

  public double getMinorUnit()
  {
    return m_minor;
  }

  public void setMinorUnit(double unit) throws CellException
  {
    // As for the major unit, NaN, 0 and negative units are refused.
    if (!(unit > 0))
      throw new InvalidValueException();
    m_minor = unit;
    m_bAutoMinor = false;
    invalidate(true);
  }

  public boolean isAutoMinorUnit()
  {
    return m_bAutoMinor;
  }

  public void setAutoMinorUnit(boolean auto)
  {
    m_bAutoMinor = auto;
    invalidate(true);
  }

  /** Units of a date axis: 0 days, 1 months, 2 years; the interval counts them. */
  public void setMajorUnitAndInterval(short unit, int interval) throws CellException
  {
    // Checked before anything is stored, so a bad unit leaves the scale unchanged.
    if (unit < 0 || unit > 2 || interval < 1)
      throw new InvalidValueException();
    m_eMajorTimeUnit = unit;
    // The interval, counted in time units, becomes the major unit (months with interval 3 store
    // 3). It also turns the automatic major unit off.
    setMajorUnit(interval);
  }

  public void setMinorUnitAndInterval(short unit, int interval) throws CellException
  {
    if (unit < 0 || unit > 2 || interval < 1)
      throw new InvalidValueException();
    m_eMinorTimeUnit = unit;
    setMinorUnit(interval);
  }

  /** Fixes both limits; the minimum must be below the maximum (and above 0 on a log scale). */
  public void setMinAndMax(double min, double max) throws CellException
  {
    // The negated test also refuses NaN limits. The log test uses the current log setting;
    // setLogarithmic checks the fixed minimum from the other side.
    if (!(min < max) || (m_bLog && min <= 0))
      throw new InvalidValueException();
    m_min = min;
    m_max = max;
    m_bAutoMin = m_bAutoMax = false;
    invalidate(true);
  }

  public double getMin()
  {
    return m_min;
  }

  public double getMax()
  {
    return m_max;
  }

  public boolean isAutoMaximum()
  {
    return m_bAutoMax;
  }

  public boolean isAutoMinimum()
  {
    return m_bAutoMin;
  }

  /** The fixed maximum (the model's value, also while automatic). */
  public double getMaximum() throws CellException
  {
    return m_max;
  }

  public double getMinimum() throws CellException
  {
    return m_min;
  }

  /** The major unit as a whole number of time units (a date scale). */
  public int getMajorUnitInterval()
  {
    // Truncates: a major unit of 2.5 reads as 2.
    return (int) m_major;
  }

  /** 0 days, 1 months, 2 years. */
  public short getMajorUnitType()
  {
    return m_eMajorTimeUnit;
  }

  public void setAutoMaximum(boolean auto)
  {
    m_bAutoMax = auto;
    invalidate(true);
  }

  public void setAutoMinimum(boolean auto)
  {
    m_bAutoMin = auto;
    invalidate(true);
  }

  public boolean isCrossBetween()
  {
    return m_bCrossBetween;
  }

  public void setCrossBetween(boolean set)
  {
    m_bCrossBetween = set;
    invalidate(true);
  }

  public boolean isCrossMax()
  {
    return m_bCrossMax;
  }

  public void setCrossMax(boolean set)
  {
    m_bCrossMax = set;
    invalidate(true);
  }

  public boolean isLogarithmic()
  {
    return m_bLog;
  }

  /** A fixed minimum at or below 0 does not fit a logarithmic scale. */
  public void setLogarithmic(boolean set) throws CellException
  {
    // With an automatic minimum, fit picks a positive power of ten, so only a fixed minimum can
    // fail.
    if (set && !m_bAutoMin && m_min <= 0)
      throw new InvalidValueException();
    m_bLog = set;
    invalidate(true);
  }

  public boolean isReverseOrder()
  {
    return m_bReverse;
  }

  public void setReverseOrder(boolean set)
  {
    m_bReverse = set;
    invalidate(true);
  }

  public int getLabelFrequency() throws CellException
  {
    return m_nLabelFreq;
  }

  public void setLabelFrequency(int frequency) throws CellException
  {
    // 1 to 31999 inclusive.
    if (frequency < 1 || frequency > 31999)
      throw new InvalidValueException();
    m_nLabelFreq = frequency;
    invalidate(true);
  }

  public int getTickFrequency() throws CellException
  {
    return m_nTickFreq;
  }

  public void setTickFrequency(int frequency) throws CellException
  {
    if (frequency < 1 || frequency > 31999)
      throw new InvalidValueException();
    m_nTickFreq = frequency;
    invalidate(true);
  }

  public void invalidate(boolean notify)
  {
    m_bValid = false;
  }

  /**
   * Works out the automatic limits and units for data from lo to hi: the limits are rounded out to
   * a major unit of 1, 2 or 5 times a power of ten that gives about five to ten steps; 0 is kept in
   * range when all data share a sign. A log scale's limits are powers of ten around the positive
   * data, and its major unit is a factor (10).
   */
  public void fit(double lo, double hi)
  {
    // A reversed range, such as no data at all, fits 0 to 1 instead.
    if (lo > hi)
    {
      lo = 0;
      hi = 1;
    }
    // A linear scale of positive-only data starts at 0; negative-only data end at 0 below.
    if (lo > 0 && !m_bLog)
      lo = 0;
    if (hi < 0)
      hi = 0;
    if (m_bLog)
    {
      // A log unit must be a factor above 1; any unit up to 1, or an automatic one, becomes 10.
      if (m_bAutoMajor || m_major <= 1)
        m_major = 10;
      if (m_bAutoMin)
        m_min = Math.pow(10, Math.floor(Math.log10(lo > 0 ? lo : Math.min(1, hi > 0 ? hi : 1))));
      if (m_bAutoMax)
        m_max = Math.pow(10, Math.ceil(Math.log10(hi > 0 ? hi : 10)));
      // Data within one power, such as exactly 100, give equal limits. These are widened by one
      // factor, here to 100 and 1000.
      if (m_max <= m_min)
        m_max = m_min * m_major;
      m_bValid = true;
      return;
    }
    // Fixed limits replace the data range, so the automatic unit is based on the fixed span.
    if (!m_bAutoMin)
      lo = m_min;
    if (!m_bAutoMax)
      hi = m_max;
    // A zero span, such as a single value, widens to 1 so that log10 below stays finite.
    if (hi <= lo)
      hi = lo + 1;
    if (m_bAutoMajor)
    {
      // For 0 to 87: raw 14.5, pow 10, f 1.45, so the unit is 2 x 10 = 20. The limits then round
      // to 0 and 100, which is 5 steps.
      double raw = (hi - lo) / 6, pow = Math.pow(10, Math.floor(Math.log10(raw)));
      double f = raw / pow;
      m_major = (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * pow;
    }
    if (m_bAutoMinor)
      m_minor = m_major / 5;
    if (m_bAutoMin)
      m_min = Math.floor(lo / m_major) * m_major;
    if (m_bAutoMax)
      m_max = Math.ceil(hi / m_major) * m_major;
    // Keeps at least one major step between the limits.
    if (m_max <= m_min)
      m_max = m_min + m_major;
    m_bValid = true;
  }

  /** Where v falls between the limits, 0 at the start and 1 at the end (reversed if so set). */
  public double fraction(double v)
  {
    // Log: 10 on 1 to 1000 gives log 10 / log 1000 = 1/3. Linear: 25 on 0 to 100 gives 0.25.
    // Values outside the limits fall outside 0 to 1.
    double f = m_bLog ? Math.log(v / m_min) / Math.log(m_max / m_min) : (v - m_min) / (m_max - m_min);
    return m_bReverse ? 1 - f : f;
  }

  /** The major tick after t: a major unit on, or on a log scale that many times as much. */
  public double nextTick(double t)
  {
    return m_bLog ? t * m_major : t + m_major;
  }

  /** Major ticks go up to (about) the maximum. */
  public boolean isTickInRange(double t)
  {
    // The slack of half a unit (linear) or 0.1 percent (log) keeps the last tick when repeated
    // steps build up rounding error.
    return m_bLog ? t <= m_max * 1.001 : t <= m_max + m_major / 2;
  }

  void copy(Scale s)
  {
    // The axis, the validity flag and the label lists stay this scale's own.
    m_min = s.m_min; m_max = s.m_max; m_major = s.m_major; m_minor = s.m_minor; m_cross = s.m_cross;
    m_bAutoMin = s.m_bAutoMin; m_bAutoMax = s.m_bAutoMax; m_bAutoMajor = s.m_bAutoMajor;
    m_bAutoMinor = s.m_bAutoMinor; m_bAutoIntersection = s.m_bAutoIntersection; m_bLog = s.m_bLog;
    m_bReverse = s.m_bReverse; m_bCrossBetween = s.m_bCrossBetween; m_bCrossMax = s.m_bCrossMax;
    m_nLabelFreq = s.m_nLabelFreq; m_nTickFreq = s.m_nTickFreq;
    m_eMajorTimeUnit = s.m_eMajorTimeUnit; m_eMinorTimeUnit = s.m_eMinorTimeUnit;
    m_bAutoPosition = s.m_bAutoPosition;
  }
}
