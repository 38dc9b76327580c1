package drawing;

import app.graphics.FontImpl;
import app.graphics.PaletteContext;

/**
 * The font part of a shape format, with a defined flag for each property: a property read from
 * several runs of text stays defined only where they all agree.
 */
public class FontFormat extends FontImpl
{
	public FontFormat(PaletteContext context)
	{
		// The context gives the palette. ShapeFormat passes one that reads the book's palette on
		// each call.
		super(context);
	}
}
