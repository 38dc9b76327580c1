/*
 * Adapts a fill format and a line target to ShapeProperties. Either may be null, and isFillUsed
 * and isLineUsed report which one is present.
 */
package app.chart.label;

import app.graphics.RWPen;
import app.props.ShapeProperties;

public class ShapeFormat implements ShapeProperties
{
  private final LabelContext	chart;
  private final FillFormat	fillFormat;
  private final LineStyleTarget	lineTarget;

  public ShapeFormat(LabelContext chart, FillFormat fillFormat, LineStyleTarget lineTarget)
  {
    this.chart = chart;
    this.fillFormat = fillFormat;
    this.lineTarget = lineTarget;
  }

  public boolean isFillUsed()
  {
    return (fillFormat != null);
  }

  public boolean isLineUsed()
  {
    return (lineTarget != null);
  }
  
  public FillFormat getFill()
  {
    // No null check here or in getPen, so callers check isFillUsed or isLineUsed first.
    return fillFormat.getRWFill();
  }
  
  public RWPen getPen()
  {
    return lineTarget.getRWPen();
  }

  public boolean isDefaultFormat()
  {
    // Starts true, so with neither part present the format counts as default.
    boolean defaultFormat = true;
    if (isFillUsed())
    {
      defaultFormat &= fillFormat.isAuto();
    }
    if (isLineUsed())
    {
      defaultFormat &= lineTarget.isAuto();
    }
    return defaultFormat;
  }

  public void setExcel2007ShapePropertiesDefaults()
  {
  }

  public boolean isShadow()
  {
    // Shadow comes only from the line target; without one it reads false and setShadow does
    // nothing.
    return (isLineUsed()) ? lineTarget.isShadow() : false;
  }

  public void setShadow(boolean shadow)
  {
    if (isLineUsed())
    {
      lineTarget.setShadow(shadow);
    }
  }

}
