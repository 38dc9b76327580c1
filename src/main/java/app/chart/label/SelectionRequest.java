package app.chart.label;

import com.mirafen.CellException;
import collation.CollationErrors;

/**
 * What is selected in a chart view: its type and the selected model object. Type 0 is nothing;
 * 5 an axis, 9 a series, 10 a series label, 11 a data point, 12 a point label.
 */
public class SelectionRequest
{
  /**
   * Stays 0 while nothing is selected; select() never keeps a type without an object.
   */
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

  public short getKind()
  {
    return m_eType;
  }

  public int getSeriesIndex()
  {
    return -1;
  }

  public int getPointIndex()
  {
    return -1;
  }

  public boolean isAPIMode()
  {
    return false;
  }

  public void setNewSelectable(Object selectable)
  {
  }

  public boolean checkAPISelection(Object candidate)
  {
    return false;
  }

  public void select(short type, Object selected)
  {
    // A null object always resets the type to 0, whatever type is passed.
    m_eType = selected == null ? 0 : type;
    m_selected = selected;
  }

  /** Deletes what is selected: an axis or a series label is hidden; anything else is refused. */
  public void delete() throws CellException
  {
    // A label is hidden by setting the text of its style to null.
    if (m_selected instanceof Axis)
      ((Axis) m_selected).setVisible(false);
    else if (m_selected instanceof LabelModel)
      ((LabelModel) m_selected).createStyle().setText(null, false);
    else
      CollationErrors.throwInvalidSelection();
    // Clears the selection to type 0 so the hidden object is no longer selected.
    select((short) 0, null);
  }
}
