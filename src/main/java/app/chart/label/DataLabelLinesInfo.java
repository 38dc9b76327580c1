package app.chart.label;

import app.graphics.DrawContext;
import app.graphics.Polyline;

import java.awt.Color;

/**
 * The leader lines from data labels to their points. The source is the series group whose labels
 * have lines (or the model's line group while the plot draws none), and the lines are drawn in
 * the group's line colour.
 */
public class DataLabelLinesInfo
{
  private final ChartContext m_painter;
  private final int m_nTipId;
  private final short m_eType;
  private Object m_source;

  public DataLabelLinesInfo(ChartContext painter, int tipId, short type, boolean selectable, boolean draggable)
  {
    m_painter = painter;
    m_nTipId = tipId;
    m_eType = type;
  }

  public void setSource(Object source)
  {
    m_source = source;
  }

  public void clear()
  {
    m_source = null;
  }

  /** A selection of the lines' kind takes them. */
  public void handle(SelectionRequest request)
  {
    if (m_source != null && request.getKind() == m_eType)
      request.checkAPISelection(this);
  }

  /** Draws the visible leader line of every label of the source group. */
  public void draw(DrawContext dc, SelectionRequest request)
  {
    if (dc == null)
    {
      handle(request);
      return;
    }
    if (!(m_source instanceof SeriesGroup))
      return;
    SeriesGroup group = (SeriesGroup) m_source;
    LineFormat format = group.getPlot().getDataLabelLines().getFormat().line();
    dc.getGraphics().setColor(format.isAuto() ? Color.darkGray : new Color(format.getColor().getRGB() & 0xFFFFFF));
    for (int i = 0; i < group.getSize(); i++)
    {
      SeriesInfo info = group.getSeriesAt(i);
      for (int p = 0; p < info.getSize(); p++)
      {
        DataPointLabel label = info.getPointLabelInfo(p);
        Polyline line = label == null ? null : label.getVisiblePolyline();
        for (int k = 1; line != null && k < line.npoints; k++)
          dc.getGraphics().drawLine(line.xpoints[k - 1], line.ypoints[k - 1], line.xpoints[k], line.ypoints[k]);
      }
    }
  }
}
