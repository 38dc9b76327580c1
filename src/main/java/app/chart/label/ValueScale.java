package app.chart.label;

import com.mirafen.CellException;
import text.collation.InvalidValueException;

/**
 * The scale of a value axis.
 */
public class ValueScale extends Scale
{
  private short m_eDisplayUnit;
  private short m_eCustomUnit;

  @Override
  public short getType()
  {
    return 1;
  }

  /** 0 none, 1 hundreds ... 9 millions of millions, 10 custom (given by custom). */
  public void setValueScaleDisplayUnit(short unit, short custom) throws CellException
  {
    if (unit < 0 || unit > 10)
      throw new InvalidValueException();
    m_eDisplayUnit = unit;
    m_eCustomUnit = custom;
  }

  public short getDisplayUnit()
  {
    return m_eDisplayUnit;
  }

  @Override
  public text.collation.Copyable newInstance(text.collation.CopyContext context)
  {
    return new ValueScale();
  }
}
