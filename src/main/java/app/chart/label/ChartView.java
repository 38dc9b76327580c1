package app.chart.label;

import app.graphics.ColorPalette;
import ui.SheetHost2;
import ui.ViewBase;

/**
 * The view of a chart model on a host: what is selected, painting and printing.
 */
public class ChartView extends ViewBase
{
  private ChartViewSource m_source;

  public ChartView(LabelContext model, SheetHost2 host)
  {
    super(model, host);
  }

  public void setViewSource(ChartViewSource source)
  {
    m_source = source;
  }

  @Override
  public ColorPalette getPalette()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public SelectionRequest getSelectionInfo()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void print(boolean showDialog, Object mediaset)
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
