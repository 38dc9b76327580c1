package app.chart.label;

import java.util.ArrayList;

import text.collation.CopyContext;
import text.collation.Copyable;

/**
 * The legend of a chart: a text label (its font, fill and frame) with one entry per series.
 */
public class Legend extends ChartTextLabel
{
  private LabelFormat m_format = new LabelFormat();
  /**
   * Starts at 3, right (see getPlacement).
   */
  private short m_ePlacement = 3;
  private boolean m_bVisible = true;
  private final ArrayList<LegendEntry> m_items = new ArrayList<>();

  Legend(LabelContext context)
  {
    super(context);
  }

  protected Legend(Legend other, CopyContext context)
  {
    super(other, context);
    // The superclass constructor has copied the label part; copy adds the legend's own format,
    // placement and visibility.
    copy(other);
  }

  @Override
  public Copyable clone(CopyContext context)
  {
    return new Legend(this, context);
  }

  /** The legend inherits its font and colour from the plot's label. */
  @Override
  ChartTextLabel getParentLabel()
  {
    return getPlot().m_label;
  }

  public LabelFormat getFormat()
  {
    return m_format;
  }

  public void setFormat(LabelFormat format)
  {
    m_format = format.copyOf();
    // The label's font, fill and frame are read from the stored format, not from the argument.
    readFrom(m_format);
  }

  /** 0 bottom, 1 corner, 2 top, 3 right, 4 left. */
  public short getPlacement()
  {
    return m_ePlacement;
  }

  public void setPlacement(short placement)
  {
    m_ePlacement = placement;
  }

  public boolean isVisible()
  {
    return m_bVisible;
  }

  public void setVisible(boolean visible)
  {
    m_bVisible = visible;
  }

  /** One entry per series. */
  public int getItemCount()
  {
    return m_context.getSeriesCount();
  }

  public LegendEntry getItemImpl(int index)
  {
    // Entries are made on demand and the list never shrinks. Index 3 on an empty list adds entries
    // 0 to 3.
    while (m_items.size() <= index)
      m_items.add(new LegendEntry());
    return m_items.get(index);
  }

  void copy(Legend src)
  {
    m_format = src.m_format.copyOf();
    m_ePlacement = src.m_ePlacement;
    m_bVisible = src.m_bVisible;
  }
}
