package app.widget;

import javax.swing.JPanel;

/**
 * The Swing panel that hosts a view: the adapter paints on it and gets its events. Children are
 * placed by the view, so it has no layout manager.
 */
public class ContentPanel extends JPanel implements WidgetComponent
{
	public static final long serialVersionUID = 1L;

	public ContentPanel()
	{
		// There is no layout manager, so children keep the bounds the view sets. A layout manager
		// would move them.
		super(null);
	}

	/**
	 * Removes the child widgets; the host removes and destroys each of them.
	 */
	public void destroy()
	{
		// This only detaches the children; destroying them is up to the host.
		removeAll();
	}
}
