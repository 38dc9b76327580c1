package app.chart.label;

import com.mirafen.CellException;
import collation.CollationErrors;

/**
 * What is selected in a chart view: its type and the selected model object. Type 0 is nothing;
 * 5 an axis, 9 a series, 10 a series label, 11 a data point, 12 a point label.
 */
public class SelectionRequest
{
  private short m_eType;
  private Object m_selected;

  public short getCurSelectedType()
  {
    return m_eType;
  }

  public Object getSelectedObject()
  {
    return m_selected;
  }

  private int m_nSeries = -1, m_nPoint = -1, m_nX = -1, m_nY = -1;
  private boolean m_bAPIMode;
  private Object m_newSelectable;

  public short getKind()
  {
    return m_eType;
  }

  public int getSeriesIndex()
  {
    return m_nSeries;
  }

  public int getPointIndex()
  {
    return m_nPoint;
  }

  public int getX()
  {
    return m_nX;
  }

  public int getY()
  {
    return m_nY;
  }

  public boolean isAPIMode()
  {
    return m_bAPIMode;
  }

  public boolean hits(app.graphics.BoundsTarget bounds)
  {
    return bounds.contains(m_nX, m_nY);
  }

  public void setNewSelectable(Object selectable)
  {
    m_newSelectable = selectable;
  }

  /** An API request takes the candidate when it is of the kind asked for (3 plot, 9 series, 10 series labels, 11 point, 12 point label, 13 leader lines). */
  public boolean checkAPISelection(Object candidate)
  {
    short kind = candidate instanceof SeriesGroup ? 3 : candidate instanceof SeriesInfo ? 9 : candidate instanceof SeriesSelection ? 10
      : candidate instanceof PointInfo ? 11 : candidate instanceof DataPointLabel ? 12 : candidate instanceof DataLabelLinesInfo ? 13 : (short) -1;
    if (!m_bAPIMode || kind != m_eType)
      return false;
    m_newSelectable = candidate;
    return true;
  }

  public void select(short type, Object selected)
  {
    m_eType = selected == null ? 0 : type;
    m_selected = selected;
  }

  /** Deletes what is selected: an axis or a series label is hidden; anything else is refused. */
  public void delete() throws CellException
  {
    if (m_selected instanceof AxisTitle)
      ((AxisTitle) m_selected).setVisible(false);
    else if (m_selected instanceof LabelModel)
      ((LabelModel) m_selected).createStyle().setText(null, false);
    else
      CollationErrors.throwInvalidSelection();
    select((short) 0, null);
  }
}
