package app.chart.label;

import java.awt.Color;
import java.awt.Graphics2D;

import app.graphics.BoundsTarget;
import app.graphics.DrawContext;
import app.graphics.Point;
import text.collation.FormatBuffer;

/**
 * A laid-out element of a painted chart: its bounds in pixels, the painter it belongs to and,
 * for a text element, the text it shows. view2Model and model2View move the element between
 * its pixel position and the offset its model location keeps.
 */
public abstract class LabelNode extends BoundsTarget
{
  protected final ChartContext m_painter;
  /** The text the element shows, as refreshText built it. */
  public String m_text;

  protected LabelNode(ChartContext painter)
  {
    m_painter = painter;
  }

  public int halfWidth()
  {
    // Integer division truncates, so a width of 5 gives 2.
    return width / 2;
  }

  public int halfHeight()
  {
    return height / 2;
  }

  public int midX()
  {
    return x + width / 2;
  }

  public int midY()
  {
    return y + height / 2;
  }

  public int right()
  {
    return x + width;
  }

  public int bottom()
  {
    return y + height;
  }

  public boolean isVisible()
  {
    return true;
  }

  /** Rebuilds m_text from the element's label buffer. */
  void refreshText()
  {
    FormatBuffer buffer = createLabelBuffer();
    // An element without text (a null buffer) gets null text rather than an empty string.
    m_text = buffer == null ? null : buffer.toString();
  }

  /**
   * Sizes the element to the text in the drawing's current font: a padding of iPadTwips on each
   * side (1 pixel for 15 twips), the width at most iMaxWidthPercent of the chart's width. Auto
   * width/height keep the old size when not set.
   */
  void measureText(DrawContext dc, int iPadTwips, int iMaxWidthPercent, String text, boolean bAutoWidth, boolean bAutoHeight)
  {
    // For example, 30 twips at scale 100 give 30 * 100 / 1500 = 2 pixels. The padding is never
    // below 1.
    int pad = Math.max(1, iPadTwips * dc.getScale() / 1500);
    if (bAutoWidth)
      width = Math.min(dc.getTextWidth(text == null ? "" : text) + 2 * pad, Math.max(1, m_painter.getWidth() * iMaxWidthPercent / 100));
    if (bAutoHeight)
      height = dc.getTextHeight() + 2 * pad;
  }

  /** Draws the text centred in the bounds. */
  void drawText(DrawContext dc, String text)
  {
    if (text == null || text.isEmpty())
      return;
    Graphics2D g = dc.getGraphics();
    g.setColor(Color.black);
    // drawString takes the baseline, so the ascent is added to the top of the vertically centred
    // text.
    g.drawString(text, x + (width - dc.getTextWidth(text)) / 2, y + (height - dc.getTextHeight()) / 2 + g.getFontMetrics().getAscent());
  }

  /** Stores where the element is as the offset of its model location, and its size. */
  public void view2Model()
  {
    LabelLocation location = getModelLocation();
    view2ModelXYOffset(location);
    // The size is stored in pixels, after the offset, so it matches the bounds the offset came
    // from.
    location.width = width;
    location.height = height;
  }

  /** Takes the whole chart area of the painter. */
  void setBounds(ChartContext painter)
  {
    setBounds(0, 0, painter.getWidth(), painter.getHeight());
  }

  /** Widens by dx on the left and right and by dy on the top and bottom (shrinks when negative). */
  void grow(int dx, int dy)
  {
    // For example, grow(2, 3) on a 10 x 10 element at (5, 5) gives a 14 x 16 element at (3, 2).
    setBounds(x - dx, y - dy, width + 2 * dx, height + 2 * dy);
  }

  void moveY(int dy)
  {
    y += dy;
  }

  /** The rect the element paints in: its bounds. */
  BoundsTarget computePaintRect(BoundsTarget rect)
  {
    rect.copy(this);
    return rect;
  }

  /** Widens the plot's paint rect by the element. */
  public void add2PlotPaintRect(BoundsTarget rect)
  {
    rect.add(this);
  }

  /** Whether a drag on screen must repaint the whole chart rather than the element. */
  public boolean doInvalidateAfterOnScreenDrag()
  {
    return false;
  }

  /** The element's area in an exported image map: image export is another area. */
  void drawImageMap(DrawContext dc)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  void setAutoPosition(boolean auto)
  {
    getModelLocation().setAutoLocation(auto);
  }

  void setAutoPositionAndSize(boolean auto)
  {
    setAutoPosition(auto);
    getModelLocation().setAutoSize(auto);
  }

  /** The element exists only on pivot charts. */
  boolean isPivotOnly()
  {
    return false;
  }

  void checkSelection(SelectionRequest request)
  {
  }

  /** Keeps the rect inside the chart area; a visible axis keeps one margin from the chart's edges. */
  void alignToAxis(BoundsTarget rect, Axis axis)
  {
    // A visible axis keeps the same margin, m_iX72, on all four sides.
    int m = axis != null && axis.isVisible() ? m_painter.m_iX72 : 0;
    int x0 = Math.max(rect.x, m), y0 = Math.max(rect.y, m);
    int x1 = Math.min(rect.x + rect.width, m_painter.getWidth() - m), y1 = Math.min(rect.y + rect.height, m_painter.getHeight() - m);
    // A rect lying wholly outside the area is clamped to zero width or height, never a negative
    // one.
    rect.setBounds(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0));
  }

  /** Moves the element by the offset its model location keeps. */
  public void model2View()
  {
    model2ViewXYOffset(getModelLocation());
  }

  /** Moves by the model offset, or for a fixed location to the kept position, in thousandths of the chart size. */
  public void model2ViewXYOffset(LabelLocation location)
  {
    Point offset = location.getOffset();
    // For an automatic location the offset moves the element from where layout put it. For a fixed
    // one it is the absolute place.
    if (location.isAutoLocation())
    {
      // Multiplying before dividing keeps precision. For example, an offset of 250 on a 400-pixel
      // chart moves 100 pixels.
      x += offset.x * m_painter.getWidth() / 1000;
      y += offset.y * m_painter.getHeight() / 1000;
    }
    else
    {
      x = offset.x * m_painter.getWidth() / 1000;
      y = offset.y * m_painter.getHeight() / 1000;
    }
  }

  /** An automatic location keeps no offset; a fixed one keeps the position in thousandths of the chart size. */
  public void view2ModelXYOffset(LabelLocation location)
  {
    // An empty chart would divide by zero, so it stores no offset.
    if (location.isAutoLocation() || m_painter.getWidth() <= 0 || m_painter.getHeight() <= 0)
      location.setOffset(0, 0);
    else
      location.setOffset(x * 1000 / m_painter.getWidth(), y * 1000 / m_painter.getHeight());
  }

  abstract void setAutoLocationAndCreate(boolean flag);

  abstract void setAutoSizeAndCreate(boolean flag);

  public abstract void delete();

  /** The indices that name the element to the API (series, point). */
  public abstract void getAPISelectionParams(int[] params);

  protected abstract LabelBase getBackDrop();

  protected abstract ChartTextLabel getLabel();

  protected abstract LabelLocation getModelLocation();

  /** The text of the element; null for one without text. */
  abstract FormatBuffer createLabelBuffer();
}
