package app.swing;

/**
 * Drawing-object services of one Swing adapter.
 */
class DrawingHelper
{
	private transient SwingViewAdapter m_adapter;

	DrawingHelper(SwingViewAdapter adapter)
	{
		m_adapter = adapter;
	}

	void destroy()
	{
		// Drops the adapter so this helper no longer holds it.
		m_adapter = null;
	}
}
