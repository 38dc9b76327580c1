package app.chart.label;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.ArrayList;

import app.graphics.BoundsTarget;
import app.graphics.DrawContext;
import app.graphics.Rect;

/**
 * A series as painted: the model series, the plot rectangle it is drawn in, the shapes the
 * painter laid out for its points (columns, bars, areas, markers), its line, and a PointInfo with
 * the data label of each point.
 */
public class SeriesInfo
{
  public Series m_series;
  private short m_eType;
  private final ChartContext m_painter;
  private final Rect m_plotRect = new Rect();
  private PointInfo[] m_points = new PointInfo[0];
  /**
   * Each shape list runs parallel to its colour list; addShape keeps shape i paired with colour i.
   */
  private final ArrayList<Shape> m_shapes = new ArrayList<>(), m_markers = new ArrayList<>();
  private final ArrayList<Color> m_colors = new ArrayList<>(), m_markerColors = new ArrayList<>();
  private final Path2D m_line = new Path2D.Double();
  private Color m_lineColor;
  private float m_fLineWidth = 1f;
  private boolean m_bSelected;

  /** An info of the painter, made by the series group. */
  public SeriesInfo(ChartContext painter)
  {
    m_painter = painter;
  }

  /** An info outside the painted ones (a selection of a series that is not plotted). */
  public SeriesInfo()
  {
    this(null);
  }

  public void setSeries(Series series)
  {
    m_series = series;
    // The type is recorded here so checkType can detect a later change of the series' type.
    m_eType = series.getType();
  }

  /** An info is kept for a series of the type it was made for. */
  public boolean checkType(Series series)
  {
    return m_eType == series.getType();
  }

  /** Takes the series again: no points laid out, no shapes. */
  public void init(Series series)
  {
    setSeries(series);
    // Sized to the point count at this moment; getPointInfo beyond it throws
    // ArrayIndexOutOfBoundsException.
    m_points = new PointInfo[series.getDataPointCount()];
    m_shapes.clear();
    m_colors.clear();
    m_markers.clear();
    m_markerColors.clear();
    m_line.reset();
    m_lineColor = null;
    m_bSelected = false;
  }

  /** The plot area the series is drawn in, in pixels. */
  public Rect getPlotRect()
  {
    return m_plotRect;
  }

  public PointInfo getPointInfo(int i)
  {
    // The PointInfo is made on first use and kept until the next init.
    if (m_points[i] == null)
    {
      m_points[i] = new PointInfo();
      m_points[i].setup(this, m_series.getDataPoint(i));
    }
    return m_points[i];
  }

  /** The number of points the info has room for. */
  public int getSize()
  {
    return m_points.length;
  }

  /** The number of points that are plotted. */
  public int getPointCount()
  {
    int n = 0;
    for (int i = 0; i < m_points.length; i++)
      n += m_series.getDataPoint(i).isPlottable() ? 1 : 0;
    return n;
  }

  /** The point's data label, made (not laid out) on first use; with leader lines while the plot draws them. */
  public DataPointLabel getPointLabelInfo(int i)
  {
    PointInfo point = getPointInfo(i);
    // Made once, and the leader-line setting is read only then. A later change in the plot does
    // not reach an existing label.
    if (point.m_label == null)
    {
      point.m_label = new DataPointLabel(m_painter, point);
      point.m_label.initLabel(point.m_dataPoint.getDataLabel(), m_painter.getPlot().doDataLabelLines());
    }
    return point.m_label;
  }

  /** A series of the chart's data is painted. */
  public boolean isPaintable()
  {
    // False without a series or once the data source no longer has it.
    return m_series != null && m_series.isValid();
  }

  /** A shape of a point (column, bar, area piece), filled in the colour; a marker is drawn over the line. */
  void addShape(Shape shape, Color color, boolean marker)
  {
    (marker ? m_markers : m_shapes).add(shape);
    (marker ? m_markerColors : m_colors).add(color);
  }

  /** The series' line, drawn in the colour and width. */
  Path2D line(Color color, float width)
  {
    m_lineColor = color;
    m_fLineWidth = width;
    return m_line;
  }

  /** Paints the series (nothing without a draw context). */
  public void paint(DrawContext dc, SelectionRequest request)
  {
    if (dc == null)
      return;
    // The order sets the stacking: fills first, then the line, then the markers on top.
    preDraw(dc);
    draw(dc);
    postDraw(dc);
  }

  /** Fills the point shapes. */
  public void preDraw(DrawContext dc)
  {
    Graphics2D g = dc.getGraphics();
    for (int i = 0; i < m_shapes.size(); i++)
    {
      g.setColor(m_colors.get(i));
      g.fill(m_shapes.get(i));
    }
  }

  /** Draws the line through the points. */
  public void draw(DrawContext dc)
  {
    // No line colour since init means line() was never called, so nothing is drawn.
    if (m_lineColor == null)
      return;
    Graphics2D g = dc.getGraphics();
    g.setColor(m_lineColor);
    g.setStroke(new BasicStroke(m_fLineWidth));
    g.draw(m_line);
  }

  /** Fills the markers over the line. */
  public void postDraw(DrawContext dc)
  {
    Graphics2D g = dc.getGraphics();
    for (int i = 0; i < m_markers.size(); i++)
    {
      g.setColor(m_markerColors.get(i));
      g.fill(m_markers.get(i));
    }
  }

  /** Marks a selected series with a small square at the middle of each of its shapes. */
  public void drawContent(DrawContext dc)
  {
    if (!m_bSelected)
      return;
    Graphics2D g = dc.getGraphics();
    g.setColor(Color.black);
    // Markers stand in when there are no shapes. Each square is 5 px wide, from the centre minus 2
    // to the centre plus 2.
    for (Shape s : m_shapes.isEmpty() ? m_markers : m_shapes)
      g.fillRect((int) s.getBounds2D().getCenterX() - 2, (int) s.getBounds2D().getCenterY() - 2, 5, 5);
  }

  public void handleSelection(SelectionRequest request)
  {
  }

  public void selectContent(SelectionRequest request)
  {
  }

  public void drawSeriesContent(SelectionRequest request)
  {
  }

  public void applySelection(SeriesSelection selection)
  {
    selection.m_info = this;
    // Stays marked until init clears it; drawContent then draws the squares.
    m_bSelected = true;
  }

  /** Widens the rect by the laid-out visible labels. */
  public void add2PlotPaintRect(BoundsTarget rect)
  {
    for (PointInfo p : m_points)
      if (p != null && p.m_label != null && p.m_label.isVisible() && p.m_label.width > 0)
        rect.add(p.m_label);
  }

  /** The leader lines follow the laid-out labels. */
  public void layout(DrawContext dc)
  {
    for (PointInfo p : m_points)
      if (p != null && p.m_label != null)
        p.m_label.layoutPolyline();
  }

  /** The areas of an exported image map: image export is another area. */
  public void addImageMapAreas(DrawContext dc)
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
