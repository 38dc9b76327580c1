package app.chart.label;

import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.Registrant;

import app.graphics.Point;

/**
 * Where a chart label sits: automatic, or at a position of its own (RWLocation) in twips within
 * the chart, which can be given again as fractions of the chart's size (PercentCoordinates).
 */
public class LabelLocation implements Copyable
{
  /**
   * A new location is automatic, auto-sized and has no position of its own.
   */
  private boolean m_bAuto = true;
  private RWLocation m_rw;
  private final PercentCoordinates m_percent = new PercentCoordinates();

  public Copyable newInstance(CopyContext context)
  {
    return new LabelLocation();
  }

  public void copy(Registrant source, CopyContext context)
  {
    // source must be a LabelLocation. Any other Registrant throws ClassCastException.
    init((LabelLocation) source);
  }

  /** Makes the location automatic (auto) or fixed, without a position of its own. */
  public void init(boolean auto)
  {
    m_bAuto = auto;
    // The percent coordinates, offset and stored size are kept.
    m_rw = null;
  }

  public void init(LabelLocation other)
  {
    m_bAuto = other.m_bAuto;
    m_rw = other.m_rw == null ? null : new RWLocation(other.m_rw);
    // The RWLocation copy constructor shares the other's percent coordinates. Pointing it at this
    // location's own coordinates keeps the two locations independent.
    if (m_rw != null)
      m_rw.m_percent = m_percent;
    // The values are copied after the link is made, so the new RWLocation reads the copied
    // fractions.
    m_percent.copy(other.m_percent);
    m_bAutoSize = other.m_bAutoSize;
    m_offset.x = other.m_offset.x;
    m_offset.y = other.m_offset.y;
    width = other.width;
    height = other.height;
  }

  public boolean isAuto()
  {
    return m_bAuto;
  }

  public void setAuto(boolean auto)
  {
    m_bAuto = auto;
  }

  /** The painted position is the automatic one (the offset stays 0). */
  public boolean isAutoLocation()
  {
    // This reads the same flag as isAuto, and setAutoLocation writes the same flag as setAuto.
    return m_bAuto;
  }

  public void setAutoLocation(boolean auto)
  {
    m_bAuto = auto;
  }

  public boolean isAutoSize()
  {
    return m_bAutoSize;
  }

  public void setAutoSize(boolean auto)
  {
    m_bAutoSize = auto;
  }

  /** How far a painted label is moved from its default position, in thousandths of the plot size. */
  public Point getOffset()
  {
    return m_offset;
  }

  public void setOffset(int x, int y)
  {
    m_offset.x = x;
    m_offset.y = y;
  }

  private boolean m_bAutoSize = true;
  /** The size the painted element had when its place was last stored (LabelNode.view2Model), in pixels. */
  public double width, height;
  private final Point m_offset = new Point();

  public boolean hasRWLocation()
  {
    return m_rw != null;
  }

  /** Gives the label a position of its own (empty until set), if it has none. */
  public void createRWLocation()
  {
    // An existing position is kept. Either way the location becomes fixed.
    if (m_rw == null)
    {
      m_rw = new RWLocation();
      // The RWLocation reads its fractions from this location's coordinates, so a change through
      // getPercentCoordinates shows in getX.
      m_rw.m_percent = m_percent;
    }
    m_bAuto = false;
  }

  public RWLocation getRWLocation()
  {
    return m_rw;
  }

  public void clearRWLocation()
  {
    m_rw = null;
    // Without a position of its own, the label is automatic again.
    m_bAuto = true;
  }

  public PercentCoordinates getPercentCoordinates()
  {
    return m_percent;
  }

  /** A position in twips within the chart. */
  public static class RWLocation
  {
    public int x, y, width, height;

    public RWLocation()
    {
    }

    /** The same position as fractions of the chart (those of its LabelLocation). */
    PercentCoordinates m_percent = new PercentCoordinates();

    /** A position never set (all 0) leaves the label where the chart puts it. */
    public boolean isAutoLocation()
    {
      // A never-set position (all 0) counts as automatic.
      return x == 0 && y == 0 && isAutoSize();
    }

    public boolean isAutoSize()
    {
      return width == 0 && height == 0;
    }

    /** The model keeps absolute positions, not offsets from the automatic place. */
    public boolean usesOffset()
    {
      return false;
    }

    /** The position is of the label's outer frame, not of an inner (plot) area. */
    public boolean isInner()
    {
      return false;
    }

    public double getX()
    {
      return m_percent.getX();
    }

    public double getY()
    {
      return m_percent.getY();
    }

    public double getWidth()
    {
      return m_percent.getWidth();
    }

    public double getHeight()
    {
      return m_percent.getHeight();
    }

    /** No offsets are kept (usesOffset): 0. */
    public double getXOffset()
    {
      return 0;
    }

    public double getYOffset()
    {
      return 0;
    }

    RWLocation(RWLocation src)
    {
      // The copy shares the source's percent coordinates until its owner relinks it.
      m_percent = src.m_percent;
      x = src.x;
      y = src.y;
      width = src.width;
      height = src.height;
    }
  }

  /** A position as fractions (0 to 1) of the chart's width and height. */
  public static class PercentCoordinates
  {
    private double m_x, m_y, m_width, m_height;

    void copy(PercentCoordinates src)
    {
      m_x = src.m_x;
      m_y = src.m_y;
      m_width = src.m_width;
      m_height = src.m_height;
    }

    public double getX()
    {
      return m_x;
    }

    public void setX(double x)
    {
      m_x = x;
    }

    public double getY()
    {
      return m_y;
    }

    public void setY(double y)
    {
      m_y = y;
    }

    public double getWidth()
    {
      return m_width;
    }

    public void setWidth(double width)
    {
      m_width = width;
    }

    public double getHeight()
    {
      return m_height;
    }

    public void setHeight(double height)
    {
      m_height = height;
    }
  }
}
