/*
 * Adds to AttributeSet the PaletteContext whose palette resolves colours; a copy takes the context
 * that CopyUtil maps for the copy target.
 */
package app.graphics;

import text.collation.AttributeSet;
import text.collation.CopyContext;
import text.collation.CopyUtil;
import text.collation.Registrant;

public abstract class PaletteBase extends AttributeSet
{
	protected final PaletteContext context;
	
	protected PaletteBase (PaletteBase other, CopyContext context)
	{
		super (other, context);
		this.context = (PaletteContext)CopyUtil.getDstCopy (other.context, context);
	}
	
    public PaletteBase (PaletteContext context)
    {
    	super (context);
    	this.context = context;
    }

    public void copy (Registrant other, CopyContext context)
    {
        super.copy (other, context);
    }
    
    public final int getRGB (int index)
    {
    	return context.getPalette ().getRGB (index);
    }
    
    public final ColorPalette getPalette ()
    {
    	return context.getPalette ();
    }
    
    /**
     * Completes a ColorRef in place: an index-only colour gets its RGB from the palette, and any
     * other colour gets the palette index matched to its RGB.
     */
    public void toPaletteIndex (ColorRef color)
    {
        if (color.isIndexOnly ())
            color.setRGB (getPalette ().getRGB (color.getIndex ()));
        else
            color.setIndex (getPalette ().asPaletteIndex (color.getRGB (), 1));
    }
}
