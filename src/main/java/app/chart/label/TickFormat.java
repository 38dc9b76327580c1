/*
 * Tick mark style and label position for one axis, where a tick counts as major only when it is
 * the very object held in axis.m_majorTick. Changing the label position invalidates the axis
 * scale, and defaults depend on whether the tick is major.
 */
package app.chart.label;

import com.mirafen.CellException;
import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.InvalidValueException;
import text.collation.Registrant;
import text.collation.CopyableObject;

public class TickFormat extends CopyableObject
{
  public short  m_sStyle;
  public short  m_sLabelPosition;

  private Axis axis;
  
  TickFormat(Axis axis)
  {
    this.axis = axis;
  }

  protected TickFormat(TickFormat tickFormat, CopyContext deepcopy)
  {
    super(tickFormat, deepcopy);
  }

  @Override
  public Copyable newInstance(CopyContext deepcopy)
  {
    return new TickFormat(this, deepcopy);
  }

  @Override
  public void copy(Registrant srcReg, CopyContext deepcopy)
  {
    TickFormat src = (TickFormat) srcReg;
    m_sStyle = src.m_sStyle;
    m_sLabelPosition = src.m_sLabelPosition;
    super.copy(srcReg, deepcopy);
    // The axis is looked up as its destination copy, so the copied tick points at the copied axis.
    axis = (Axis)ChartUtils.getDstCopy(src.axis, deepcopy);
  }

  public short getLabelPosition()
  {
    return m_sLabelPosition;
  }

  public short getStyle()
  {
    return m_sStyle;
  }

  public boolean isMajor()
  {
    // Identity test rather than equals: only the axis's own major tick object counts.
    return (this == axis.m_majorTick);
  }

  public boolean isVisible()
  {
    // Style 0 hides the tick, and a minor tick shows only when the axis uses a value scale.
    return (m_sStyle != 0 && (isMajor() || axis.isValueScale()));
  }
  
  public void setLabelPosition(short position) throws CellException
  {
    if (!ChartUtils.checkTickLabelPosition(position))
    {
      throw new InvalidValueException();
    }
    // Setting the same position again does nothing, so the scale is invalidated only on a real
    // change.
    if (m_sLabelPosition != position)
    {
      m_sLabelPosition = position;
      checkTickLabelPosition(true);
    }
  }

  final short getDefaultLabelPosition()
  {
    return 3;
  }

  void resetDefaults()
  {
    setDefaultStyle();
    setDefaultLabelPosition();
  }

  void copyFrom(TickFormat src)
  {
    m_sStyle = src.m_sStyle;
    m_sLabelPosition = src.m_sLabelPosition;
  }

  void checkTickLabelPosition(boolean notify)
  {
    axis.m_scale.invalidate(notify);
  }

  public final boolean isDefaultStyle()
  {
    // Major ticks default to style 3 and minor ticks to 0, matching setDefaultStyle.
    return m_sStyle == (isMajor() ? 3 : 0);
  }

  final boolean isOutsideLabel()
  {
    return m_sLabelPosition == 2;
  }

  final boolean isInsideLabel()
  {
    return m_sLabelPosition == 1;
  }

  final boolean hasLabel()
  {
    // Only positions 1 and 2 carry a label, so the default position 3 has none.
    return (isInsideLabel() || isOutsideLabel());
  }

  final boolean isCrossStyle()
  {
    return (m_sStyle == 1 || m_sStyle == 2);
  }

  void setDefaultLabelPosition()
  {
    m_sLabelPosition = getDefaultLabelPosition();
  }

  void setDefaultStyle()
  {
    m_sStyle = isMajor() ? (short) 3 : (short) 0;
  }

}
