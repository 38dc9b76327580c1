package app.swing;

/**
 * Locale services of one Swing adapter.
 */
class LocaleInfoHelper
{
	private transient SwingViewAdapter m_adapter;

	LocaleInfoHelper(SwingViewAdapter adapter)
	{
		m_adapter = adapter;
	}

	void destroy()
	{
		// Drops the adapter so this helper no longer holds it.
		m_adapter = null;
	}
}
