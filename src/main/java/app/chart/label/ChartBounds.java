/*
 * Rectangle kept as Margins edges in model coordinates, filled from a ChartRect or another
 * ChartBounds together with a don't-size flag. fixup rescales it and union grows it to cover
 * another bounds.
 */
package app.chart.label;

import app.graphics.Margins;
import app.props.Bounds;
import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.Registrant;

public class ChartBounds extends Margins implements Bounds
{
  /**
   * When set, fixup rescales the width and height from the top-left corner.
   */
  public boolean  m_bDontSize;

  public ChartBounds()
  {
  }

  public ChartBounds(ChartRect bounds)
  {
    this();
    copy(bounds);
  }

  @Override
  public Copyable newInstance(CopyContext deepcopy)
  {
    return new ChartBounds();
  }

  @Override
  public void copy(Registrant src, CopyContext deepcopy)
  {
    ChartBounds bounds = (ChartBounds) src;
    super.copy(bounds);
    m_bDontSize = bounds.m_bDontSize;
  }

  public void copy(ChartRect src)
  {
    super.copy(src);
    m_bDontSize = src.m_bDontSize;
  }

  /**
   * Example: width 200 and x_fixup 2 give right = left + 100; the int cast truncates any fraction.
   */
  public void fixup(double x_fixup, double y_fixup)
  {
    if (m_bDontSize)
    {
      int w = (int) (getWidth() / x_fixup);
      int h = (int) (getHeight() / y_fixup);
      right = left + w;
      bottom = top + h;
    }
  }

  public boolean isModelCoordinates()
  {
    return true;
  }

  public void union(Bounds bounds)
  {
    // Throws ClassCastException unless bounds is a ChartBounds; each edge takes the smaller left
    // and top and the larger right and bottom.
    ChartBounds src = (ChartBounds) bounds;
    left   = (left >= src.left)     ? src.left : left;
    right  = (right <= src.right)   ? src.right : right;
    top    = (top >= src.top)       ? src.top : top;
    bottom = (bottom <= src.bottom) ? src.bottom : bottom;
  }

}
