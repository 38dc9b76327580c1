package app.chart.label;

import com.mirafen.CellException;

/**
 * What is selected in a chart view: its type and the selected model object.
 */
public class SelectionRequest
{
  public short getCurSelectedType()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public Object getSelectedObject()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void delete() throws CellException
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
