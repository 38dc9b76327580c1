/*
 * Holds a line's colour, dash style, weight and automatic flag, and moves them to and from a
 * drawing Shape's line. Every setter except setAuto clears the automatic flag, while setAuto(true)
 * resets the format to a solid line of colour index 0 and weight 0. RWPenImpl is an inner view
 * that reads and writes the same fields through the outer instance.
 */
package app.graphics;

import text.collation.Copyable;
import text.collation.CopyContext;
import text.collation.LineAttributes;
import text.collation.Registrant;
import text.collation.ValidationException;

import drawing.Shape;

/**
 * A line format in a spread sheet.
 * For interface comments see LineAttributes.
 */
public class LineFormat extends FormatBase implements LineAttributes
{
    private ColorRef rgbColor = new ColorRef (0);
    private int style;
    private int weight;
    private boolean auto;

    protected LineFormat (LineFormat other, CopyContext context)
    {
    	super (other, context);
    }
    
    public Copyable newInstance (CopyContext context)
    {
    	return new LineFormat (this, context);
    }

    public void copy (Registrant other, CopyContext context)
    {
    	copy ((LineFormat)other);
    }

    public LineFormat ()
    {
        setAuto (true);
    }

    /**
     * Valid styles are 0 through 9 and 255; isSolid reads style 1, isDashed reads 2 to 9, and
     * isNull reads 255.
     */
    public static void checkStyle (int nStyle) throws ValidationException
    {
        if (nStyle >= 0 && nStyle <= 9 || nStyle == 255)
            return;
        throw new ValidationException ();
    }

    /**
     * Shares the other format's ColorRef rather than copying it.
     */
    public void copy (LineFormat rhs)
    {
        rgbColor = rhs.rgbColor;
        style = rhs.style;
        weight = rhs.weight;
        auto = rhs.auto;
    }

    /**
     * Returns 0 for equal and 1 otherwise; colours match only when both formats hold the same
     * ColorRef object.
     */
    public int compare (Registrant other, CopyContext context)
    {
    	if (other == this)
    		return 0;
    	
    	if (!(other instanceof LineFormat))
    		return 1;
    	
        LineFormat rhs = (LineFormat) other;
        return !(rgbColor == rhs.rgbColor && style == rhs.style && weight == rhs.weight && auto == rhs.auto) ? 1 : 0;
    }

    public int getColor ()
    {
        return rgbColor.getIndex ();
    }

    public ColorRef getRGBColor ()
    {
        return rgbColor;
    }

    public int getStyle ()
    {
        return style;
    }

    public int getWeight ()
    {
        return weight;
    }

    public boolean isAuto ()
    {
        return auto;
    }

    public boolean isDashed ()
    {
        return style >= 2 && style <= 9;
    }

    public boolean isNull ()
    {
        return style == 255;
    }

    public boolean isSolid ()
    {
        return style == 1;
    }

    /**
     * Changes all four fields together and reports whether any of them differed; a new ColorRef is
     * built from the index only when something changed.
     */
    public boolean set (int nStyle, int nColor, int nWeight, boolean nAuto)
    {
        boolean fChanged = style != nStyle || rgbColor.getIndex () != nColor || weight != nWeight
                || auto != nAuto;
        if (fChanged)
        {
            style = nStyle;
            rgbColor = new ColorRef (nColor);
            weight = nWeight;
            auto = nAuto;
        }
        return fChanged;
    }

    /**
     * setAuto(false) only clears the flag and keeps the current style, colour and weight.
     */
    public void setAuto (boolean b)
    {
        auto = b;
        if (b)
            set (1, 0, 0, b);
    }

    public void setColor (ColorRef color)
    {
        rgbColor = color;
        auto = false;
    }

    public void setColor (int nColor)
    {
        rgbColor = new ColorRef (nColor);
        auto = false;
    }

    public void setStyle (int style)
    {
        this.style = style;
        auto = false;
    }

    public void setWeight (int weight)
    {
        this.weight = weight;
        auto = false;
    }

    public String toString ()
    {
        return super.toString ();
    }

    /**
     * Weight counts units of 635 EMUs, so a weight of 4 gives 2540 EMUs; setWidthEMUs truncates,
     * turning 1000 EMUs into a weight of 1.
     */
    public int getWidthEMUs ()
    {
        return getWeight () * 635;
    }

    public void setWidthEMUs (int nWidthEMU)
    {
        setWeight (nWidthEMU / 635);
    }

    protected class RWPenImpl implements RWPen
    {
        public ColorRef getColor ()
        {
            return getRGBColor ();
        }

        public void setColor (ColorRef nColorRGB)
        {
            LineFormat.this.setColor (nColorRGB);
        }

        public void setDefaultColor (ColorRef nColorRGB)
        {
            setColor (nColorRGB);
        }

        public boolean isDefaultColor ()
        {
            return LineFormat.this.auto;
        }

        /**
         * Style 255 is the null line, so isTransparent then reports true, and the automatic flag
         * is cleared.
         */
        public void setTransparent ()
        {
            setStyle (255);
        }

        public boolean isTransparent ()
        {
            return isNull ();
        }

        public boolean isAuto ()
        {
            return auto;
        }

        public int getStyle ()
        {
            return style;
        }

        public void setStyle (int nStyle)
        {
            LineFormat.this.setStyle (nStyle);
        }

        public int getWidthEMUs ()
        {
            return weight * 635;
        }

        public void setWidthEMUs (int nWidthEMU)
        {
            LineFormat.this.setWeight (nWidthEMU / 635);
        }

        public boolean isDefaultWidth ()
        {
            return weight == 0;
        }
    }

    public RWPen getRWPen ()
    {
        return new RWPenImpl ();
    }
    
    /**
     * Copies the dash style, the weight (truncated to int) and the foreground colour from the
     * shape, which also clears the automatic flag.
     */
    public void getFormat (Shape shape)
    {
    	setStyle (shape.line ().getDashStyle ().getValue ());
    	setWeight ((int)shape.line ().getWeight ());
    	setColor (new ColorRef (shape.line ().getForeColor ()));
    }
	
	/**
	 * A null style hides the shape's line, but the weight and colour index are still written.
	 */
	public void setFormat (Shape shape)
	{
        shape.line ().setVisible (!isNull ());
        shape.line ().setWeight (getWeight ());
        shape.line ().setForeColor (getColor ());		
	}
}
