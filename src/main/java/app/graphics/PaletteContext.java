package app.graphics;

/**
 * What attribute sets with colours belong to: it holds the palette their colour indexes refer to.
 */
public interface PaletteContext
{
	/**
	 * The colour indexes of the attribute sets are looked up in this palette.
	 */
	public ColorPalette getPalette();
}
