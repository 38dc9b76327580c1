package app.chart.label;

import com.mirafen.CellException;
import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.InvalidValueException;

/**
 * The scale of a value axis.
 */
public class ValueScale extends Scale
{
  /** 0 none, 1 hundreds ... 9 millions of millions, -1 custom (displayUnitValue). */
  public short displayUnit;
  /** The divisor of a custom display unit. */
  public double displayUnitValue;

  @Override
  public short getType()
  {
    // Type 1 is the value scale; TimeScale reports 2.
    return 1;
  }

  /** 0 none, 1 hundreds ... 9 millions of millions, 10 custom (given by custom). */
  public void setValueScaleDisplayUnit(short unit, short custom) throws CellException
  {
    // 0 to 10 are accepted, and 10 is stored as -1.
    if (unit < 0 || unit > 10)
      throw new InvalidValueException();
    // For example, unit 10 with custom 250 gives displayUnit -1 and displayUnitValue 250. The
    // custom value is stored for every unit.
    displayUnit = unit == 10 ? -1 : unit;
    displayUnitValue = custom;
  }

  @Override
  public Copyable newInstance(CopyContext context)
  {
    return new ValueScale();
  }
}
