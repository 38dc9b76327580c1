package app.swing;

import ui.Controller;
import ui.ViewBase;

/**
 * The Swing adapter of a panel that shows one view (a sheet or a chart).
 */
public class SwingPeer extends SwingViewAdapter
{
	public static final long serialVersionUID = 1L;

	/**
	 * The view's palette colors are set up as soon as the view is attached.
	 */
	@Override
	public void init(ViewBase view, Controller ctl)
	{
		super.init(view, ctl);
		initColors();
	}
}
