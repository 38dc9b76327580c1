package app.swing;

import app.graphics.TextLayoutFactory;

/**
 * Lays out rich text with the fonts of a Swing adapter.
 */
public class TextLayoutImpl implements TextLayoutFactory
{
	public TextLayoutImpl(SwingViewAdapter adapter)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
