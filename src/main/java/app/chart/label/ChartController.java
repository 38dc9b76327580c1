package app.chart.label;

import ui.Controller;

/**
 * The controller of a chart view: it takes the mouse and keys over the chart.
 */
public class ChartController extends Controller
{
  private ChartControllerSource m_source;

  public ChartController(ChartView view)
  {
    // The source stays null until setControllerSource gives one.
    super(view);
  }

  public void setControllerSource(ChartControllerSource source)
  {
    m_source = source;
  }

  /** The view shows the whole chart: the wheel has nothing to scroll. */
  @Override
  public void scrollWheel(int clicks, int rows, int cols)
  {
  }
}
