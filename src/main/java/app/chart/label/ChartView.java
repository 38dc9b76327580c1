package app.chart.label;

import app.graphics.ColorPalette;
import app.graphics.DrawContext;
import app.swing.SwingViewAdapter;
import ui.ViewAdapter;
import ui.ViewBase;

/**
 * The view of a chart model on a host: what is selected, and painting.
 */
public class ChartView extends ViewBase
{
  private ChartViewSource m_source;
  private final SelectionRequest m_selection = new SelectionRequest();
  private final ColorPalette m_palette = new ColorPalette();
  private int m_nScale = 100;
  private int m_nResX = 72, m_nResY = 72;

  public ChartView(LabelContext model, ViewAdapter host)
  {
    super(model, host);
    // A new host has no group before it shows this view: the view takes the model's.
    if (m_group == null && model != null)
      m_group = model.getGroup();
  }

  public void setViewSource(ChartViewSource source)
  {
    m_source = source;
  }

  /** The colours a chart on its own (with no book) is drawn with: the default palette. */
  @Override
  public ColorPalette getPalette()
  {
    return m_palette;
  }

  /** The draw context of the last drawing, which a layout can measure with; null after reset. */
  public DrawContext drawContext;

  /** The view was drawn and its layout can be made again with its draw context. */
  public boolean needsRedraw()
  {
    return drawContext != null;
  }

  public void reset()
  {
    drawContext = null;
  }

  public SelectionRequest getSelectionInfo()
  {
    return m_selection;
  }

  /** The zoom percent the view draws with (text sizes follow it). */
  public int getScale()
  {
    return m_nScale;
  }

  public void setScale(int scale)
  {
    m_nScale = scale;
    invalidate();
  }

  /**
   * The resolution in dots per inch that text is laid out for: a point is resx / 72 pixels across
   * and resy / 72 pixels down (72 until set).
   */
  public void setLayoutResolution(int resx, int resy)
  {
    m_nResX = resx;
    m_nResY = resy;
    invalidate();
  }

  /** The layout resolution across and down, as setLayoutResolution set it. */
  public int[] getLayoutResolution()
  {
    return new int[] { m_nResX, m_nResY };
  }

  /** Paints the whole chart over its host (a Swing host gives its size). */
  @Override
  public void paint(DrawContext dc, int x, int y, int width, int height)
  {
    if (m_adapter instanceof SwingViewAdapter)
    {
      SwingViewAdapter host = (SwingViewAdapter) m_adapter;
      draw(dc, host.getWidth(), host.getHeight());
    }
  }

  /** Paints the chart at a size in pixels, with the view's scale. */
  public void draw(DrawContext dc, int width, int height)
  {
    draw(dc, width, height, m_nScale);
  }

  /** Paints the chart at a size in pixels and a zoom percent. */
  public void draw(DrawContext dc, int width, int height, int scale)
  {
    ChartContext cc = new ChartContext((LabelContext) m_model);
    cc.m_view = this;
    drawContext = dc;
    cc.setSize(width, height);
    cc.setScale(scale * m_nResY / 72);
    cc.draw(dc);
  }
}
