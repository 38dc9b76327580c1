package R;

import app.graphics.Margins;

import ui.BaseAdapter;
import ui.Controller;
import ui.ViewAdapter;
import ui.ViewBase;

/**
 * A drawing object as a sheet window shows it: the object, the window's adapter and sheet view,
 * the object's rectangle in the window, and the view and controller a subclass makes for it.
 * (app.props.ShapeBase is the object in the drawing model.)
 */
public abstract class ShapeBase
{
	protected final app.props.ShapeBase m_shape;
	protected final ViewAdapter m_host;
	public SheetView m_ssView;
	protected ViewBase m_view;
	protected Controller m_controller;
	/**
	 * hit tests against this rectangle.
	 */
	private final Margins m_rc = new Margins();

	protected ShapeBase(app.props.ShapeBase shape, ViewAdapter host)
	{
		m_shape = shape;
		m_host = host;
		// Stays null unless the host is a BaseAdapter whose view is a SheetView.
		if (host instanceof BaseAdapter && ((BaseAdapter) host).getView() instanceof SheetView)
			m_ssView = (SheetView) ((BaseAdapter) host).getView();
	}

	abstract Controller createController(DrawingContext context);

	abstract ViewBase createView(DrawingContext context);

	/** Makes the view and its controller. */
	public void init(DrawingContext context)
	{
		// The view is made before the controller, then given it; both exist before they are
		// linked.
		m_view = createView(context);
		m_controller = createController(context);
		m_view.setController(m_controller);
	}

	public app.props.ShapeBase getShape()
	{
		return m_shape;
	}

	public ViewBase getView()
	{
		return m_view;
	}

	/** The adapter of the sheet window. */
	public BaseAdapter getAdapter()
	{
		// The host must be a BaseAdapter, or this cast throws ClassCastException.
		return (BaseAdapter) m_host;
	}

	/** The sheet window's adapter as the maker of popups and editors. */
	public ViewFactory getClientAdapter()
	{
		// The host must be a ViewFactory, or this cast throws ClassCastException.
		return (ViewFactory) m_host;
	}

	/** The rectangle of the object in the window, in pixels. */
	public Margins getRC()
	{
		return m_rc;
	}

	public boolean hit(int x, int y)
	{
		return m_rc.contains(x, y);
	}

	public boolean isPaintOnBottom()
	{
		return false;
	}
}
