package app.chart.label;

import app.graphics.DrawContext;

/**
 * What the automatic layout puts around the plot: layout 0 is the legend at the bottom, 1 the
 * chart title, 2 the legend at the top, each with the height it takes.
 */
public class LayoutInfo
{
  private final LabelContext m_chart;
  private final Dimension[] m_layouts = { new Dimension(), new Dimension(), new Dimension() };

  public LayoutInfo(LabelContext chart)
  {
    m_chart = chart;
  }

  /** Measures the title and a top or bottom legend one text line high (plus a line of gap) in the drawing's font. */
  public void initLayout(DrawContext dc)
  {
    int line = dc.getTextHeight();
    // All sizes are reset on each call, so a hidden title or legend takes no height.
    for (Dimension d : m_layouts)
      d.height = d.width = 0;
    if (m_chart.getTitleAPI().isVisible())
      m_layouts[1].height = line * 2;
    Legend legend = m_chart.getLegendAPI();
    // Placements 0 and 2 index their own slot directly. Any other placement takes no height here.
    if (legend.isVisible() && (legend.getPlacement() == 0 || legend.getPlacement() == 2))
      m_layouts[legend.getPlacement()].height = line * 2;
  }

  public Dimension getLayoutAt(int i)
  {
    return m_layouts[i];
  }
}
