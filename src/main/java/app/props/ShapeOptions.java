package app.props;

import ui.ViewAdapter;

/**
 * The view of the drawings of a client view: its selection, its controller and its host.
 */
public class ShapeOptions
{
	public final DocumentContext drawingGroup;
	public final ClientView shapeController;
	private final DrawingController m_controller;
	private final ShapeSelection m_selection;
	private final ViewAdapter m_adapter;

	public ShapeOptions(DocumentContext dgg, ClientView clientView, ShapeContainer drawing, DrawingController controller, ViewAdapter adapter)
	{
		drawingGroup = dgg;
		shapeController = clientView;
		// The selection is made once for the given drawing; getSelection always returns this one.
		m_selection = new ShapeSelection(drawing);
		m_controller = controller;
		m_adapter = adapter;
	}

	/**
	 * The drawing controller, given out as a plain Object.
	 */
	public Object getController()
	{
		return m_controller;
	}

	public ShapeSelection getSelection()
	{
		return m_selection;
	}

	public ViewAdapter getAdapter()
	{
		return m_adapter;
	}

	public ClientView getClientController()
	{
		return shapeController;
	}

	/** The public face of a drawing object: a shape's API, a drawing's API, else null. */
	public Object getAPIObject(Object o)
	{
		// A shape is tested first; anything else that is not a drawing gives null, not an
		// exception.
		if (o instanceof ShapeBase)
			return ((ShapeBase) o).getAPI();
		if (o instanceof ShapeContainer)
			return ((ShapeContainer) o).getAPI();
		return null;
	}
}
