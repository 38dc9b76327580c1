package app.chart.label;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.util.ArrayDeque;

import app.graphics.BoundsTarget;
import app.graphics.DrawContext;
import app.graphics.Rect;

import com.mirafen.CellException;

import text.collation.FormatBuffer;

/**
 * Lays out and paints a chart model at a size and scale: the chart area, the title, the legend,
 * the axes with their grid and labels, and the series by chart type (columns, bars, lines, areas,
 * pies and doughnuts, scatter and bubbles, stock high-low lines).
 */
public class ChartContext
{
  /** The automatic series colours, in the order the series take them. */
  static final int[] SERIES_RGB = { 0x4472C4, 0xED7D31, 0xA5A5A5, 0xFFC000, 0x5B9BD5, 0x70AD47,
    0x264478, 0x9E480E, 0x636363, 0x997300 };

  private final LabelContext m_chart;
  private int m_nWidth, m_nHeight, m_nScale = 100;
  /** A point (1/72 inch) in pixels at the scale, across and down: the gap between a label and its point. */
  public int m_iX72 = 1, m_iY72 = 1;
  /** Half a point in pixels (1/144 inch), across and down. */
  public int m_iX144, m_iY144;
  /** The series are laid out again before the next drawing. */
  public boolean layoutNeeded = true;
  /** A series info was replaced while the view had a series selected: the selection must be made again. */
  public boolean resetRequired;
  /** The plot is placed by the automatic layout (its location is automatic). */
  public boolean m_bAutoLayout = true;
  /** The view drawing this chart; null for a chart drawn without a view (a shape on a sheet). */
  ChartView m_view;
  private final LayoutInfo m_layoutInfo;
  /** The series of the plot as painted: their shapes, lines and data labels. */
  final PlotSeriesGroup m_seriesGroup;
  private DrawContext m_labelDC;
  private final Rect m_globalRect = new Rect();
  private boolean m_bGlobalRectInUse;
  private final FormatBuffer m_globalBuffer = new FormatBuffer();

  public ChartContext(LabelContext chart)
  {
    m_chart = chart;
    m_layoutInfo = new LayoutInfo(chart);
    m_seriesGroup = new PlotSeriesGroup(this);
  }

  public LabelContext getChart()
  {
    return m_chart;
  }

  public Plot getPlot()
  {
    return m_chart.getPlotAPI();
  }

  public ChartView getView()
  {
    return m_view;
  }

  /** Whether any of the rect falls in the chart area. */
  public boolean isVisible(BoundsTarget rect)
  {
    // Strict comparisons: a rect with no width or height, or one that only touches an edge of the
    // chart, is not visible.
    return rect.width > 0 && rect.height > 0 && rect.x < m_nWidth && rect.y < m_nHeight && rect.x + rect.width > 0
      && rect.y + rect.height > 0;
  }

  /** The object of the view's selection while it is of the type; else null. */
  Object getCachedObject(short type)
  {
    // Without a view there is no selection, so nothing is cached.
    SelectionRequest s = m_view == null ? null : m_view.getSelectionInfo();
    return s != null && s.getCurSelectedType() == type ? s.getSelectedObject() : null;
  }

  /** The automatic layout places the title and the legend around the plot. */
  boolean hasLayoutInfo()
  {
    return m_bAutoLayout;
  }

  LayoutInfo getLayoutInfo()
  {
    return m_layoutInfo;
  }

  /** A resource string; the resource tables are not part of the project. */
  String getRscString(int id)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public int getWidth()
  {
    return m_nWidth;
  }

  public int getHeight()
  {
    return m_nHeight;
  }

  /** The rectangle in chart coordinates, in a shared rect that releaseGlobalRectangle gives back. */
  Rect getGlobalRectangle(Rect rect)
  {
    // There is only one shared rect, so a second call before releaseGlobalRectangle throws; every
    // caller must release it, even on failure.
    if (m_bGlobalRectInUse)
      throw new IllegalStateException("global rectangle in use");
    m_bGlobalRectInUse = true;
    m_globalRect.setBounds(rect.x, rect.y, rect.width, rect.height);
    return m_globalRect;
  }

  void releaseGlobalRectangle()
  {
    m_bGlobalRectInUse = false;
  }

  /** The shared buffer label texts are built in. */
  FormatBuffer getGlobalBuffer()
  {
    return m_globalBuffer;
  }

  /** A resource string with the argument put in; the resource tables are not part of the project. */
  String formatRscString(int id, String arg)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setSize(int width, int height)
  {
    m_nWidth = width;
    m_nHeight = height;
  }

  public void setScale(int scale)
  {
    m_nScale = scale;
    // The label gap grows with the scale but is never under 1 pixel: 4 * 100 / 300 = 1 at 100%,
    // and 4 at 300%.
    m_iX72 = m_iY72 = Math.max(1, 4 * scale / 300);
    // This may be 0: 2 * 100 / 300 = 0 at 100%, and 2 at 300%.
    m_iX144 = m_iY144 = 2 * scale / 300;
  }

  /** The colour a series (or, with vary colours, a point) is filled with. */
  static Color seriesColor(LabelFormat f, int index)
  {
    // Only a solid, pattern or gradient fill gives its own colour; the mask keeps red, green and
    // blue, so the colour is opaque.
    if (f != null && (f.fill().isSolid() || f.fill().isPattern() || f.fill().isGradient()))
      return new Color(f.fill().getForeColor().getRGB() & 0xFFFFFF);
    // The automatic colours repeat: index 10 takes the first colour again. The index must not be
    // negative.
    return new Color(SERIES_RGB[index % SERIES_RGB.length]);
  }

  public void draw(DrawContext dc)
  {
    // Paint on a copy so the hints, fonts and strokes set here do not reach the caller's graphics;
    // the copy is disposed in finally.
    Graphics2D g = (Graphics2D) dc.getGraphics().create();
    try
    {
      // Labels are laid out through this context while painting and drawn afterwards by the series
      // group.
      m_labelDC = new DrawContext(g, dc.getAdapter());
      m_labelDC.setScale(m_nScale);
      // The automatic layout flag must be read before the series are set up, since they depend on
      // it.
      m_bAutoLayout = getPlot().getLocation().isAutoLocation();
      // Marking init as needed makes checkInit set the series up again on every drawing.
      m_seriesGroup.markInitNeeded();
      m_seriesGroup.checkInit();
      paint(g);
      // the series, their leader lines and data labels as laid out by paint
      m_seriesGroup.draw(m_labelDC, null);
    }
    finally
    {
      g.dispose();
    }
  }

  private void paint(Graphics2D g)
  {
    if (m_chart.isAntialiasing())
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    int w = m_nWidth, h = m_nHeight;
    LabelFormat area = m_chart.getFormat();
    if (!area.fill().isNone())
    {
      // An automatic fill is white; no fill leaves whatever the caller had painted.
      g.setColor(area.fill().isAuto() ? Color.white : new Color(area.fill().getForeColor().getRGB() & 0xFFFFFF));
      g.fillRect(0, 0, w, h);
    }
    if (!area.line().isNone())
    {
      g.setColor(area.line().isAuto() ? Color.gray : new Color(area.line().getColor().getRGB() & 0xFFFFFF));
      // One pixel less each way keeps the right and bottom edges inside the chart.
      g.drawRect(0, 0, w - 1, h - 1);
    }
    FontProperties cf = area.font();
    int style = (cf.isBold() ? Font.BOLD : 0) | (cf.isItalic() ? Font.ITALIC : 0);
    // A size of 200 twips is 10 pt. Twips are cut to whole points before scaling: 230 twips at
    // 150% gives 11 * 150 / 100 = 16 pixels, never under 6.
    int twips = cf.isDefineProp(FontProperties.eSize) ? cf.getSizeTwips() : 200;
    Font font = new Font(cf.getName() != null ? cf.getName() : Font.SANS_SERIF, style, Math.max(6, twips / 20 * m_nScale / 100));
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    // The padding is 8 pixels at 100%, never under 4.
    int pad = Math.max(4, 8 * m_nScale / 100);
    Rectangle plot = new Rectangle(pad, pad, w - 2 * pad, h - 2 * pad);

    AxisTitleBase title = m_chart.getTitleAPI();
    if (title.isVisible())
    {
      g.setFont(titleFont(title, font.deriveFont(Font.BOLD, font.getSize2D() * 1.4f)));
      FontMetrics tf = g.getFontMetrics();
      g.setColor(titleColor(title));
      g.drawString(title.getText(), (w - tf.stringWidth(title.getText())) / 2, pad + tf.getAscent());
      // The title's line and one padding come off the top of the plot.
      plot.y += tf.getHeight() + pad;
      plot.height -= tf.getHeight() + pad;
      g.setFont(font);
    }
    int n = m_chart.getSeriesCount();
    short type = m_chart.getChartType();
    // Types 6, 7 and 10 are drawn as pies; 7 adds the doughnut hole.
    boolean pie = type == 6 || type == 7 || type == 10;
    Legend legend = m_chart.getLegendAPI();
    // The legend takes its room before the size check, so a large legend can leave no plot at all.
    if (legend.isVisible() && n > 0)
      drawLegend(g, fm, legend, plot, pad, pie);
    // With no series, or a plot under 10 pixels, only the area, the title and the legend are
    // painted.
    if (n == 0 || plot.width < 10 || plot.height < 10)
      return;
    // The series group gets the plot only after the title and the legend have taken their room.
    m_seriesGroup.setBounds(plot.x, plot.y, plot.width, plot.height);
    if (pie)
      drawPie(g, plot, type == 7);
    else
      drawAxesAndSeries(g, fm, plot, type, n);
  }

  /** The font of a title: its own name, style and size where its format gives them, else the font given. */
  private Font titleFont(AxisTitleBase title, Font base)
  {
    FontProperties f = title.getFormat().font();
    // Each property the title's format leaves undefined falls back to the base font on its own.
    int style = (f.isDefineProp(FontProperties.eBold) ? f.isBold() : base.isBold()) ? Font.BOLD : 0;
    style |= (f.isDefineProp(FontProperties.eItalic) ? f.isItalic() : base.isItalic()) ? Font.ITALIC : 0;
    float size = f.isDefineProp(FontProperties.eSize) ? Math.max(6f, f.getSizeTwips() / 20f * m_nScale / 100) : base.getSize2D();
    // The font is made at size 1 and then given the float size, so a fractional size is kept.
    return new Font(f.isDefineProp(FontProperties.eName) ? f.getName() : base.getName(), style, 1).deriveFont(size);
  }

  private static Color titleColor(AxisTitleBase title)
  {
    FontProperties f = title.getFormat().font();
    return f.isDefineProp(FontProperties.eColor) && !f.isColorAuto() ? new Color(f.getColor().getRGB() & 0xFFFFFF) : Color.black;
  }

  private String[] legendEntries(boolean pie)
  {
    if (pie)
    {
      // A pie has one entry per point of the first series, named by its category label or, past
      // the labels, by its 1-based number.
      Series s = m_chart.getPlotAPI().getSeriesCount() > 0 ? seriesAt(0) : null;
      int count = s == null ? 0 : s.getDataPointCount();
      String[] cats = m_chart.getDataSource() == null ? null : m_chart.getDataSource().getCategoryLabels();
      String[] e = new String[count];
      for (int i = 0; i < count; i++)
        e[i] = cats != null && i < cats.length ? cats[i] : Integer.toString(i + 1);
      return e;
    }
    String[] e = new String[m_chart.getSeriesCount()];
    for (int i = 0; i < e.length; i++)
      e[i] = seriesAt(i).getName();
    return e;
  }

  private Series seriesAt(int i)
  {
    try
    {
      return m_chart.getSeriesAPI(i);
    }
    catch (CellException e)
    {
      // A cell failure while reading the series is turned into an unchecked exception.
      throw new IllegalStateException(e);
    }
  }

  /** The legend takes room from the plot at its side (0 bottom, 1 corner, 2 top, 3 right, 4 left). */
  private void drawLegend(Graphics2D g, FontMetrics fm, Legend legend, Rectangle plot, int pad, boolean pie)
  {
    String[] entries = legendEntries(pie);
    int box = fm.getAscent(), line = fm.getHeight() + 2, wide = 0;
    for (String s : entries)
      wide = Math.max(wide, fm.stringWidth(s));
    int itemW = box + 4 + wide + pad;
    short place = legend.getPlacement();
    // At the bottom or the top the entries go side by side; anywhere else they are stacked in a
    // column.
    boolean row = place == 0 || place == 2;
    // A row is never wider than the plot, but its entries are still placed a full item width
    // apart.
    int lw = row ? Math.min(plot.width, itemW * entries.length) : itemW, lh = row ? line : line * entries.length;
    int x, y;
    switch (place)
    {
    case 0: x = plot.x + (plot.width - lw) / 2; y = plot.y + plot.height - lh; plot.height -= lh + pad; break;
    case 2: x = plot.x + (plot.width - lw) / 2; y = plot.y; plot.y += lh + pad; plot.height -= lh + pad; break;
    case 4: x = plot.x; y = plot.y + (plot.height - lh) / 2; plot.x += lw + pad; plot.width -= lw + pad; break;
    case 1: x = plot.x + plot.width - lw; y = plot.y; plot.width -= lw + pad; break;
    // Any placement other than 0, 1, 2 and 4 puts the legend on the right, centred down.
    default: x = plot.x + plot.width - lw; y = plot.y + (plot.height - lh) / 2; plot.width -= lw + pad; break;
    }
    for (int i = 0; i < entries.length; i++)
    {
      int ex = row ? x + i * itemW : x, ey = row ? y : y + i * line;
      // In a pie the colour follows the point, otherwise it follows the series, matching the
      // colours drawn in the plot.
      LabelFormat f = pie ? pointFormat(0, i) : seriesAt(i).getFormat();
      g.setColor(seriesColor(f, i));
      g.fillRect(ex, ey + 1, box, box);
      g.setColor(Color.black);
      g.drawString(entries[i], ex + box + 4, ey + fm.getAscent());
    }
  }

  private static int labelFrequency(Scale scale)
  {
    try
    {
      return scale.getLabelFrequency();
    }
    catch (CellException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private LabelFormat pointFormat(int series, int point)
  {
    Series s = seriesAt(series);
    DataPoint p = s.m_points.get(point);
    // Null when the point has no format of its own, so seriesColor falls back to the automatic
    // colour.
    return p != null && p.hasOwnFormat() ? p.getFormat() : null;
  }

  private void drawPie(Graphics2D g, Rectangle plot, boolean doughnut)
  {
    Series s = seriesAt(0);
    // Only the first series is drawn. Points at zero, below zero or NaN get no slice (the negated
    // test also skips NaN).
    double[] v = s.getValues();
    double sum = 0;
    for (double d : v)
      if (d > 0)
        sum += d;
    if (sum <= 0)
      return;
    // The pie fills 90% of the plot's shorter side.
    int d = Math.min(plot.width, plot.height) * 9 / 10;
    int cx = plot.x + plot.width / 2, cy = plot.y + plot.height / 2;
    // Arc angles count counterclockwise from 3 o'clock, so 90 starts at 12 o'clock; a negative
    // extent turns clockwise. With values 1 and 3, the first slice runs from 90 to 0.
    double start = 90 - m_chart.getPlotAPI().getStartAngle();
    for (int i = 0; i < v.length; i++)
    {
      if (!(v[i] > 0))
        continue;
      double extent = -360 * v[i] / sum;
      DataPoint p = s.m_points.get(i);
      // Plot and point explosions add up, and 400 units move a slice by the radius: 100 units with
      // d = 200 gives 100 * 200 / 2 / 400 = 25 pixels.
      int explode = (m_chart.getPlotAPI().getExplosion() + (p == null ? 0 : p.getExplosion())) * d / 2 / 400;
      double mid = Math.toRadians(start + extent / 2);
      // Screen y grows downward, so the sine is negated.
      int ox = (int) Math.round(Math.cos(mid) * explode), oy = (int) -Math.round(Math.sin(mid) * explode);
      Arc2D arc = new Arc2D.Double(cx - d / 2.0 + ox, cy - d / 2.0 + oy, d, d, start, extent, Arc2D.PIE);
      LabelFormat f = pointFormat(0, i);
      g.setColor(seriesColor(f, i));
      g.fill(arc);
      g.setColor(Color.white);
      g.draw(arc);
      DataPointLabel label = pointLabel(s, i, plot);
      if (label != null)
      {
        int px = cx + ox + (int) Math.round(Math.cos(mid) * d / 2), py = cy + oy - (int) Math.round(Math.sin(mid) * d / 2);
        short at = label.getCurrentPosition();
        // Positions 3 and 2 centre the label halfway between the centre and the rim; any other
        // position goes outside.
        if (at == 3 || at == 2)
          label.layoutCentered(m_labelDC, (cx + ox + px) / 2, (cy + oy + py) / 2);
        else
          label.layoutPositionedOutside(m_labelDC, cx + ox, cy + oy, px, py, mid);
      }
      start += extent;
    }
    if (doughnut)
    {
      g.setColor(Color.white);
      // The hole is painted over the slices. The labels go on the label context and are drawn
      // later, so the hole does not cover them.
      g.fillOval(cx - d / 4, cy - d / 4, d / 2, d / 2);
    }
  }

  private void drawAxesAndSeries(Graphics2D g, FontMetrics fm, Rectangle plot, short type, int n)
  {
    Plot pg = m_chart.getPlotAPI();
    // Types 8 and 9 are never stacked, and percent applies only when stacked.
    boolean stacked = pg.isStacked() && type != 8 && type != 9, percent = stacked && pg.isPercent();
    boolean horizontal = type == 4;
    double[][] vals = new double[n][];
    int cats = 0;
    for (int i = 0; i < n; i++)
    {
      vals[i] = seriesAt(i).getValues();
      // The category count is the length of the longest series.
      cats = Math.max(cats, vals[i].length);
    }
    double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
    for (int c = 0; c < cats; c++)
    {
      double pos = 0, neg = 0, tot = 0;
      for (int i = 0; i < n; i++)
      {
        double v = c < vals[i].length ? vals[i][c] : Double.NaN;
        if (Double.isNaN(v))
          continue;
        if (stacked)
        {
          // Stacking adds positives and negatives apart: 2, -1 and 3 give a top of 5, a bottom of
          // -1 and a total of 6, so percent shows 5/6 and -1/6.
          if (v >= 0) pos += v; else neg += v;
          tot += Math.abs(v);
        }
        else
        {
          lo = Math.min(lo, v);
          hi = Math.max(hi, v);
        }
      }
      if (stacked)
      {
        // The stacked sums start at 0, so a stacked range always takes in 0.
        lo = Math.min(lo, percent && tot > 0 ? neg / tot : neg);
        hi = Math.max(hi, percent && tot > 0 ? pos / tot : pos);
      }
    }
    Axis yAxis = pg.m_yAxes[0], xAxis = pg.m_xAxis;
    Scale ys = yAxis.getScale();
    ys.fit(lo, hi);
    // a scatter or bubble chart places its points by their X values (numbered when the data give none) on a value scale
    boolean xy = type == 8 || type == 9;
    Scale xs = xy ? xAxis.getScale() : null;
    m_xValues = xy ? new double[n][] : null;
    m_sizes = type == 9 ? new double[n][] : null;
    m_maxSize = 0;
    double xlo = Double.MAX_VALUE, xhi = -Double.MAX_VALUE;
    for (int i = 0; xy && i < n; i++)
    {
      double[] x = m_chart.getDataSource().getSeriesXValues(i);
      m_xValues[i] = new double[vals[i].length];
      for (int c = 0; c < vals[i].length; c++)
      {
        // Without X values points are numbered from 1; when the X values run out, the points left
        // over get NaN and are not drawn.
        m_xValues[i][c] = x != null ? c < x.length ? x[c] : Double.NaN : c + 1;
        if (!Double.isNaN(m_xValues[i][c]) && !Double.isNaN(vals[i][c]))
        {
          xlo = Math.min(xlo, m_xValues[i][c]);
          xhi = Math.max(xhi, m_xValues[i][c]);
        }
      }
      // The largest bubble size across all series; it starts at 0, so sizes at or below 0 never
      // set it.
      if (m_sizes != null && (m_sizes[i] = m_chart.getDataSource().getSeriesSizeValues(i)) != null)
        for (double d : m_sizes[i])
          m_maxSize = d > m_maxSize ? d : m_maxSize;
    }
    if (xy)
      xs.fit(xlo, xhi);
    // This stays null unless the chart is a scatter or bubble chart.
    m_xScale = xs;
    // room for the axis titles, the value labels and the category labels
    AxisTitleBase leftTitle = (horizontal ? xAxis : yAxis).getTitle(), bottomTitle = (horizontal ? yAxis : xAxis).getTitle();
    if (leftTitle.isVisible())
    {
      // The rotation is done on a copy so g keeps its transform.
      Graphics2D t = (Graphics2D) g.create();
      t.setFont(titleFont(leftTitle, g.getFont().deriveFont(Font.BOLD)));
      t.setColor(titleColor(leftTitle));
      int th = t.getFontMetrics().getHeight(), tw = t.getFontMetrics().stringWidth(leftTitle.getText());
      // Rotated a quarter turn back, the text reads from bottom to top; the baseline starts half
      // the text width below the plot's middle, so the text is centred down.
      t.translate(plot.x + t.getFontMetrics().getAscent(), plot.y + (plot.height + tw) / 2);
      t.rotate(-Math.PI / 2);
      t.drawString(leftTitle.getText(), 0, 0);
      t.dispose();
      plot.x += th + 4;
      plot.width -= th + 4;
    }
    if (bottomTitle.isVisible())
    {
      g.setFont(titleFont(bottomTitle, g.getFont().deriveFont(Font.BOLD)));
      g.setColor(titleColor(bottomTitle));
      FontMetrics tf = g.getFontMetrics();
      g.drawString(bottomTitle.getText(), plot.x + (plot.width - tf.stringWidth(bottomTitle.getText())) / 2, plot.y + plot.height - tf.getDescent());
      plot.height -= tf.getHeight() + 4;
      // The chart font is put back for the labels measured next.
      g.setFont(fm.getFont());
    }
    String[] catLabels = m_chart.getDataSource().getCategoryLabels();
    int labelW = 0;
    for (double t = ys.getMin(); ys.isTickInRange(t); t = ys.nextTick(t))
      labelW = Math.max(labelW, fm.stringWidth(format(t, percent, yAxis, 1)));
    if (yAxis.isVisible() && !horizontal)
    {
      plot.x += labelW + 4;
      plot.width -= labelW + 4;
    }
    if (xAxis.isVisible() || horizontal)
      plot.height -= fm.getHeight() + 2;
    if (horizontal && xAxis.isVisible())
    {
      int cw = 0;
      for (int c = 0; c < cats; c++)
        cw = Math.max(cw, fm.stringWidth(catLabel(catLabels, c)));
      plot.x += cw + 4;
      plot.width -= cw + 4;
    }
    // When too little is left, neither the axes nor the series are drawn.
    if (plot.width < 4 || plot.height < 4)
      return;
    // value grid and labels
    for (double t = ys.getMin(); ys.isTickInRange(t); t = ys.nextTick(t))
    {
      int p = valuePos(ys, t, plot, horizontal);
      if (yAxis.getMajorGrid().isVisible())
      {
        g.setColor(new Color(0xD9D9D9));
        if (horizontal) g.drawLine(p, plot.y, p, plot.y + plot.height);
        else g.drawLine(plot.x, p, plot.x + plot.width, p);
      }
      if (yAxis.isVisible())
      {
        g.setColor(Color.darkGray);
        String s = format(t, percent, yAxis, 1);
        // A value label is centred under its tick on a bar chart; on other charts it ends 4 pixels
        // left of the plot.
        if (horizontal) g.drawString(s, p - fm.stringWidth(s) / 2, plot.y + plot.height + fm.getAscent() + 2);
        else g.drawString(s, plot.x - 4 - fm.stringWidth(s), p + fm.getAscent() / 2);
      }
    }
    // category axis line and labels
    double step = (double) (horizontal ? plot.height : plot.width) / Math.max(1, cats);
    g.setColor(Color.gray);
    // The category axis sits at 0 held inside the scale: a scale of 10 to 50 puts it at 10, and
    // one of -20 to -5 puts it at -5.
    int base = valuePos(ys, Math.max(ys.getMin(), Math.min(0, ys.getMax())), plot, horizontal);
    if (horizontal) g.drawLine(base, plot.y, base, plot.y + plot.height);
    else g.drawLine(plot.x, base, plot.x + plot.width, base);
    // Only a scatter or bubble chart with a visible X axis runs this loop; other charts fail the
    // test at once.
    for (double t = xy ? xs.getMin() : 0; xy && xAxis.isVisible() && xs.isTickInRange(t); t = xs.nextTick(t))
    {
      String s = format(t, false, xAxis, 2);
      g.drawString(s, valuePos(xs, t, plot, true) - fm.stringWidth(s) / 2, plot.y + plot.height + fm.getAscent() + 2);
    }
    if (xAxis.isVisible() && !xy)
    {
      g.setColor(Color.darkGray);
      // Labels go at every label frequency categories, centred in their band; the loop relies on a
      // frequency of at least 1.
      for (int c = 0; c < cats; c += labelFrequency(xAxis.getScale()))
      {
        String s = catLabel(catLabels, c);
        int mid = (int) ((horizontal ? plot.y : plot.x) + step * (c + 0.5));
        if (horizontal) g.drawString(s, plot.x - 4 - fm.stringWidth(s), mid + fm.getAscent() / 2);
        else g.drawString(s, mid - fm.stringWidth(s) / 2, plot.y + plot.height + fm.getAscent() + 2);
      }
    }
    drawSeries(g, plot, type, n, vals, cats, ys, step, stacked, percent, horizontal, base);
  }

  /** The X values (by series and point) and bubble sizes of a scatter or bubble chart being drawn; else null. */
  private double[][] m_xValues, m_sizes;
  private Scale m_xScale;
  private double m_maxSize;

  private static String catLabel(String[] labels, int c)
  {
    return labels != null && c < labels.length ? labels[c] : Integer.toString(c + 1);
  }

  /** A value on an axis in the number format of its labels (linked: the first series' values, or X values with part 2). */
  private String format(double v, boolean percent, Axis axis, int part)
  {
    if (percent)
      return Math.round(v * 100) + "%";
    return m_chart.formatValue(v, axis.getFormat().number(), 0, part);
  }

  private static int valuePos(Scale s, double v, Rectangle plot, boolean horizontal)
  {
    // Values off the scale are held just outside the plot, 5% beyond either end.
    double f = Math.max(-0.05, Math.min(1.05, s.fraction(v)));
    // The vertical axis is flipped: with y = 10 and height = 100, a fraction of 0.25 falls at 10 +
    // 100 - 25 = 85.
    return horizontal ? (int) Math.round(plot.x + f * plot.width) : (int) Math.round(plot.y + plot.height - f * plot.height);
  }

  private void drawSeries(Graphics2D g, Rectangle plot, short type, int n, double[][] vals, int cats, Scale ys,
    double step, boolean stacked, boolean percent, boolean horizontal, int base)
  {
    Plot pg = m_chart.getPlotAPI();
    // The running top and bottom of each category are shared by all series, so each series stacks
    // on the ones before it.
    double[] pos = new double[cats], neg = new double[cats], tot = new double[cats];
    for (int c = 0; c < cats; c++)
      for (int i = 0; i < n; i++)
        if (c < vals[i].length && !Double.isNaN(vals[i][c]))
          tot[c] += Math.abs(vals[i][c]);
    double gap = pg.getBarGapRatio() / 100.0;
    int groups = stacked ? 1 : n;
    // The gap is a percent of one bar width: with a step of 60, 2 series and a gap of 100, a bar
    // is 60 / 3 = 20 wide. It starts at i * 20 + 10, which leaves 10 pixels at each end of the
    // band.
    double barW = step / (groups + gap);
    for (int i = 0; i < n; i++)
    {
      Series s = seriesAt(i);
      // a series of a combination chart without a type of its own is a column series
      short st = s.getType() == 5 ? 0 : s.getType();
      Color col = seriesColor(s.getFormat(), i);
      SeriesInfo info = m_seriesGroup.findSeriesFor(s);
      if (info != null)
        info.getPlotRect().setBounds(plot.x, plot.y, plot.width, plot.height);
      g.setColor(col);
      g.setStroke(new BasicStroke(Math.max(1f, 2f * m_nScale / 100)));
      Path2D line = new Path2D.Double();
      // an area's top edge, then its bottom edge (the base, or the series below when stacked) backwards
      Path2D top = new Path2D.Double();
      ArrayDeque<double[]> under = new ArrayDeque<double[]>();
      boolean started = false;
      for (int c = 0; c < vals[i].length; c++)
      {
        double v = vals[i][c];
        if (m_xValues != null && (st == 8 || st == 9) && Double.isNaN(m_xValues[i][c]))
          continue;
        if (Double.isNaN(v))
        {
          // Empty value type 1 plots the point as 0; type 0 breaks the line; other types skip the
          // point and go on joining.
          if (pg.getEmptyValuesType() == 1)
            v = 0;
          else
          {
            if (pg.getEmptyValuesType() == 0)
              started = false;
            continue;
          }
        }
        // a log scale has no place for a value of 0 or below: the point is not drawn
        if (ys.isLogarithmic() && v <= 0)
          continue;
        // On a log scale a column starts at the scale's minimum, since 0 has no place on it.
        double from = ys.isLogarithmic() ? ys.getMin() : 0, to = v;
        if (stacked)
        {
          // A stacked value starts at the current top on its own side (positive or negative) and
          // moves that top on.
          from = v >= 0 ? pos[c] : neg[c];
          if (v >= 0) pos[c] += v; else neg[c] += v;
          to = v >= 0 ? pos[c] : neg[c];
          if (percent && tot[c] > 0)
          {
            from /= tot[c];
            to /= tot[c];
          }
        }
        DataPoint dp = s.m_points.get(c);
        if (st == 0 || st == 4)
        {
          double off = (stacked ? 0 : i) * barW + gap * barW / 2;
          int a = valuePos(ys, from, plot, horizontal), b = valuePos(ys, to, plot, horizontal);
          int start = (int) Math.round((horizontal ? plot.y : plot.x) + step * c + off);
          // A point's own format comes first; vary colours colours by category only when there is
          // a single series.
          Color fill = dp != null && dp.hasOwnFormat() ? seriesColor(dp.getFormat(), i)
            : pg.isVaryColors() && n == 1 ? seriesColor(null, c) : col;
          // Without a series info nothing is kept for this point, not even its label.
          if (info == null)
            continue;
          if (horizontal)
            info.addShape(new Rectangle(Math.min(a, b), start, Math.max(1, Math.abs(b - a)), Math.max(1, (int) Math.round(barW))), fill, false);
          else
            info.addShape(new Rectangle(start, Math.min(a, b), Math.max(1, (int) Math.round(barW)), Math.max(1, Math.abs(b - a))), fill, false);
          DataPointLabel label = pointLabel(s, c, plot);
          if (label != null)
            layoutBarLabel(label, a, b, start + (int) Math.round(barW / 2), horizontal);
        }
        else
        {
          // Scatter and bubble points sit at their X value; all others sit at the middle of their
          // band.
          double x = m_xValues != null && (st == 8 || st == 9) ? valuePos(m_xScale, m_xValues[i][c], plot, true) : plot.x + step * (c + 0.5);
          int y = valuePos(ys, to, plot, false);
          if (st == 2)
          {
            if (top.getCurrentPoint() == null)
              top.moveTo(x, y);
            else
              top.lineTo(x, y);
            // push adds at the front, so going through the deque gives the bottom points last to
            // first: the outline goes out along the top and back along the bottom.
            under.push(new double[] { x, stacked ? valuePos(ys, from, plot, false) : base });
          }
          else if (st == 3)
          {
            int y0 = stacked ? valuePos(ys, from, plot, false) : base;
            if (info != null)
              info.addShape(new Rectangle((int) Math.round(x - step / 2), Math.min(y, y0), (int) Math.ceil(step), Math.abs(y0 - y)), col, false);
          }
          else if (st == 8 || st == 9 || st == 11)
          {
            int r = Math.max(3, 4 * m_nScale / 100);
            double size = st == 9 && m_sizes != null && m_sizes[i] != null && c < m_sizes[i].length ? m_sizes[i][c] : Double.NaN;
            if (size > 0 && m_maxSize > 0)
              r = Math.max(2, (int) Math.round(Math.sqrt(size / m_maxSize) * Math.min(plot.width, plot.height) / 8));
            if (info != null)
              info.addShape(new Ellipse2D.Double((int) x - r, y - r, 2 * r, 2 * r), col, true);
          }
          DataPointLabel label = pointLabel(s, c, plot);
          if (label != null)
            label.layoutAtPoint(m_labelDC, (int) Math.round(x), y, st == 8 || st == 9 || st == 11 ? Math.max(3, 4 * m_nScale / 100) : 0);
          // Only a line series joins its points, and only since the last break.
          if (started && st == 1)
            line.lineTo(x, y);
          else
            line.moveTo(x, y);
          started = true;
        }
      }
      if (st == 1 && info != null)
        info.line(col, Math.max(1f, 2f * m_nScale / 100)).append(line, false);
      // An area with no point placed adds no shape.
      if (st == 2 && info != null && top.getCurrentPoint() != null)
      {
        for (double[] p : under)
          top.lineTo(p[0], p[1]);
        top.closePath();
        info.addShape(top, col, false);
      }
    }
    // a stock chart joins the values of each category with a high-low line
    for (int c = 0; type == 11 && c < cats; c++)
    {
      double hi = Double.NaN, lo = Double.NaN;
      for (int i = 0; i < n; i++)
        if (c < vals[i].length && !Double.isNaN(vals[i][c]))
        {
          // The high-low line runs from the highest to the lowest value of the category over all
          // series; a category with no value gets none.
          hi = Double.isNaN(hi) ? vals[i][c] : Math.max(hi, vals[i][c]);
          lo = Double.isNaN(lo) ? vals[i][c] : Math.min(lo, vals[i][c]);
        }
      int x = (int) Math.round(plot.x + step * (c + 0.5));
      g.setColor(Color.black);
      g.setStroke(new BasicStroke(Math.max(1f, m_nScale / 100f)));
      if (!Double.isNaN(hi))
        g.drawLine(x, valuePos(ys, hi, plot, false), x, valuePos(ys, lo, plot, false));
    }
  }

  /** The label of the point in its series info when it shows something; otherwise null. */
  private DataPointLabel pointLabel(Series s, int point, Rectangle plot)
  {
    SeriesInfo info = m_seriesGroup.findSeriesFor(s);
    // No label when there is no series info, the point is beyond its size, or the point's data
    // label is hidden.
    if (info == null || point >= info.getSize() || !s.getDataPoint(point).getDataLabel().isVisible())
      return null;
    // The plot is set on the series info before its label info is asked for.
    info.getPlotRect().setBounds(plot.x, plot.y, plot.width, plot.height);
    DataPointLabel label = info.getPointLabelInfo(point);
    return label.isVisible() ? label : null;
  }

  /**
   * A column or bar label from the value position from to the value position to, centred across at
   * mid: centred (3), inside the end (2), inside the base (4), else outside the end.
   */
  private void layoutBarLabel(DataPointLabel label, int from, int to, int mid, boolean horizontal)
  {
    // The size must be known before halfWidth and halfHeight are read.
    label.computeSize(m_labelDC);
    short at = label.getCurrentPosition();
    int dir = to >= from ? 1 : -1;
    int half = horizontal ? label.halfWidth() : label.halfHeight(), gap = horizontal ? m_iX72 : m_iY72;
    // dir is the screen direction from the base to the end of the column or bar
    int along = at == 3 ? (from + to) / 2 : at == 2 ? to - dir * (gap + half) : at == 4 ? from + dir * (gap + half)
      : to + dir * (gap + half);
    if (horizontal)
      label.layoutCentered(m_labelDC, along, mid);
    else
      label.layoutCentered(m_labelDC, mid, along);
  }
}
