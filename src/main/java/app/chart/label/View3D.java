package app.chart.label;

/**
 * The 3-D view of a chart. The model keeps no view settings of its own, so every chart has the
 * default view: elevation 15, rotation 20, height and depth 100 percent, perspective 30, drawn
 * with right-angled axes (no perspective).
 */
public class View3D
{
  /**
   * These values are fixed and have no setters, so every view reports them.
   */
  private final int m_nElevation = 15, m_nRotation = 20, m_nHeightRatio = 100, m_nDistance = 30;
  private final Plot m_plot;

  View3D(Plot plot)
  {
    m_plot = plot;
  }

  /** Whether the view uses right-angled axes rather than a perspective. */
  public boolean doUseRightAngledAxes()
  {
    return true;
  }

  public int getElevation()
  {
    return m_nElevation;
  }

  public int getRotation()
  {
    return m_nRotation;
  }

  public int getHeightRatio()
  {
    return m_nHeightRatio;
  }

  /** The depth of the plot: the length ratio of the series (Z) axis. */
  public int getDepthRatio()
  {
    // Depth alone is not fixed: it is read live from the plot's Z axis and follows that axis.
    return m_plot.m_zAxis.getLengthRatio();
  }

  public int getDistance()
  {
    return m_nDistance;
  }
}
