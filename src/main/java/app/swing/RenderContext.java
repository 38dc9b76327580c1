package app.swing;

import app.graphics.DrawContext;

/**
 * The drawing context of a print job: a DrawContext whose graphics come with the page.
 */
public class RenderContext extends DrawContext
{
	public RenderContext()
	{
		super(null, null);
	}
}
