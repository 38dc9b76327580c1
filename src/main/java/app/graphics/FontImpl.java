/*
 * Stores the attribute values of one spreadsheet font on top of PaletteBase and records with
 * setDefineProp which attributes have been given values. The set methods load every attribute from
 * a CellFont. The add methods merge another font in and keep an attribute defined only while the
 * merged fonts agree on it; with FontRuns, set takes the first run and adds the rest. get writes
 * the defined attributes back into a CellFont, and colours are resolved against the palette
 * through toPaletteIndex when read.
 */
package app.graphics;

import text.collation.Attributes;
import text.collation.Copyable;
import text.collation.CopyContext;
import text.collation.Registrant;
import text.collation.ValidationException;

/**
 * A Font implementation.
 */
public class FontImpl extends PaletteBase implements Font
{
    protected FontImpl (FontImpl other, CopyContext context)
    {
    	super (other, context);
    }
    
    public Copyable newInstance (CopyContext context)
    {
    	return new FontImpl (this, context);
    }

    /**
     * Copies every field from another FontImpl before the superclass copy, and the cast fails for
     * any other Registrant type. The ColorRef object is shared, not cloned, so a later in-place
     * change through one font shows in the other.
     */
    public void copy (Registrant other, CopyContext context)
    {
    	FontImpl rhs = (FontImpl)other;
        this.name = rhs.name;
        this.sizeTwips = rhs.sizeTwips;
        this.color = rhs.color;
        this.colorAuto = rhs.colorAuto;
        this.bold = rhs.bold;
        this.italic = rhs.italic;
        this.strikethrough = rhs.strikethrough;
        this.underline = rhs.underline;
        this.outline = rhs.outline;
        this.shadow = rhs.shadow;
        this.charSet = rhs.charSet;
        this.subscript = rhs.subscript;
        this.superscript = rhs.superscript;
        super.copy (other, context);
    }

	/**
	 * Two automatic colours count as equal whatever their stored ColorRef; otherwise both must be
	 * non-automatic and hold equal colours.
	 */
	private boolean isStyleEqual (FontImpl rhs)
    {
		return colorAuto == rhs.colorAuto && (colorAuto || color.equals (rhs.color));
    }

	/**
	 * Returns 0 only when the superclass compare and every font attribute match, otherwise 1, so
	 * it tests equality rather than giving an ordering. Names match when both are the same
	 * reference, both null, or equal strings, and underline kinds are compared by reference.
	 */
	public int compare (Registrant other, CopyContext context)
    {
		int nCompare = super.compare (other, context);
		if (nCompare != 0)
			return nCompare;
		
		FontImpl rhs = (FontImpl)other;
		return name != rhs.name && (name == null || !name.equals (rhs.name)) || sizeTwips != rhs.sizeTwips ||
		    !isStyleEqual (rhs) ||
		    bold != rhs.bold ||
		    italic != rhs.italic ||
	  		strikethrough != rhs.strikethrough ||
			underline != rhs.underline ||
			outline != rhs.outline ||
			shadow != rhs.shadow ||
			charSet != rhs.charSet ||
			subscript != rhs.subscript ||
			superscript != rhs.superscript ? 1: 0;
    }

    public FontImpl (PaletteContext context)
    {
    	super (context);
    }
    
    /**
     * The font starts with no underline; the boolean and int fields keep their Java defaults, so
     * the size is 0 twips and the name is null.
     */
    public void init ()
    {
    	super.init ();
    	underline = eUnderlineNone;
    }

    private ColorRef color = new ColorRef (0);
    private boolean colorAuto;
    private boolean bold;
    private boolean italic;
    private boolean strikethrough;
    private boolean outline;
    private boolean shadow;
    private boolean subscript;
    private boolean superscript;
    private String name;
    private int sizeTwips;
    private EUnderline underline;
    private int charSet;
    
	/**
	 * Both colour getters first run toPaletteIndex, which fills in either the RGB or the palette
	 * index on the stored ColorRef, and then return that same object.
	 */
	public ColorRef getColor ()
	{
		toPaletteIndex (color);
		return color;
	}
	
	public ColorRef getColorIndex ()
	{
		toPaletteIndex (color);
		return color;
	}
	
	public String getName ()
	{
		return name;
	}
	
	/**
	 * Twips are twentieths of a point, so 210 twips reads as 10.5 points.
	 */
	public double getSizePoints ()
	{
		return sizeTwips / 20.0;
	}
	
	public int getSizeTwips ()
	{
		return sizeTwips;
	}
	
	public EUnderline getUnderline ()
	{
		return underline;
	}
	
	public boolean isBold ()
	{
		return bold;
	}
	
	public boolean isColorAuto ()
	{
		return colorAuto;
	}
	
	/**
	 * True when the colour carries only an index, or when its RGB value is one the palette
	 * defines.
	 */
	public boolean isColorIndex ()
	{
		if (color.isIndexOnly ())
			return true;
		return ColorPalette.isPaletteColor (color.getRGB ());
	}
	
	public boolean isItalic ()
	{
		return italic;
	}
	
	public boolean isOutline ()
	{
		return outline;
	}
	
	public boolean isShadow ()
	{
		return shadow;
	}
	
	public boolean isStrikethrough ()
	{
		return strikethrough;
	}
	
	public boolean isSubscript ()
	{
		return subscript;
	}
	
	public boolean isSuperscript ()
	{
		return superscript;
	}
	
	public void setBold (boolean b)
	{
		this.bold = b;
		setDefineProp (eBold, true);
	}
	
	/**
	 * The given ColorRef itself is stored and its top byte is set to all ones, so the caller's
	 * object changes too; automatic colour is turned off.
	 */
	public void setColor (ColorRef color)
	{
		this.color = color;
		this.color.setRGB (this.color.getRGB () | 0xff000000);
		colorAuto = false;
		setDefineProp (eColor, true);
	}
	
	public void setColorAuto ()
	{
		colorAuto = true;
		setDefineProp (eColor, true);
	}
	
	public void setColorIndex (ColorRef colorIndex)
	{
		this.color = colorIndex;
		colorAuto = false;
		setDefineProp (eColor, true);
	}
	
	public void setItalic (boolean b)
	{
		this.italic = b;
		setDefineProp (eItalic, true);
	}
	
	/**
	 * A null name leaves the name property undefined rather than defined as null.
	 */
	public void setName (String name)
	{
		this.name = name;
		setDefineProp (eName, name != null);
	}
	
	public void setOutline (boolean b)
	{
		this.outline = b;
		setDefineProp (eOutline, true);
	}
	
	public void setShadow (boolean b)
	{
		this.shadow = b;
		setDefineProp (eShadow, true);
	}
	
	/**
	 * Rounds to the nearest twip. For example, 10.5 points gives 210.5, which truncates to 210,
	 * and 10.53 gives 211.1, which truncates to 211. A negative result is refused by setSizeTwips.
	 */
	public void setSizePoints (double points) throws ValidationException
	{
		setSizeTwips ((int)(points * 20 + 0.5));
	}
	
	/**
	 * Zero is accepted; only a negative size throws, and then the old size and its defined flag
	 * stay unchanged.
	 */
	public void setSizeTwips (int twips) throws ValidationException
	{
		if (twips < 0)
			throw new ValidationException ();
		this.sizeTwips = twips;
		setDefineProp (eSize, true);
	}
	
	public void setStrikethrough (boolean b)
	{
		this.strikethrough = b;
		setDefineProp (eStrikethrough, true);
	}
    
	public void setSubscript (boolean b)
	{
		this.subscript = b;
		setDefineProp (eSubscript, true);
	}
    
	public void setSuperscript (boolean b)
	{
		this.superscript = b;
		setDefineProp (eSuperscript, true);
	}
    
	public void setUnderline (EUnderline eUnderline)
	{
		this.underline = eUnderline;
		setDefineProp (Font.eUnderline, true);
	}
	
    /**
     * Adds the attributes from the specified CellFont.
     */
    public void add (CellFont lfFont)
    {    		
    	// Each attribute already in use stays defined only if it was defined and the incoming
    	// CellFont holds the same value, so a font at 200 twips merged with one at 240 ends with
    	// its size undefined. An attribute not yet in use is simply set from the CellFont. Any
    	// exception ends the merge early and is swallowed, so only the attributes handled before
    	// it are changed.
    	try
    	{
    		
			if (isUseProp (eName))
			    setDefineProp (eName, isDefineProp (eName) && lfFont.m_name != null && name.equals (lfFont.m_name));
			else
				setName (lfFont.m_name);
			
			if (isUseProp (eSize))
				setDefineProp (eSize, isDefineProp (eSize) && sizeTwips == lfFont.m_nHeight);
			else
				setSizeTwips (lfFont.m_nHeight);
			
			if (isUseProp (eColor))
			    setDefineProp (eColor, isDefineProp (eColor) && color.equals (lfFont.getColor ()));
			else
				setColorIndex (lfFont.getColor ());
			
			if (isUseProp (eBold))
			    setDefineProp (eBold, isDefineProp (eBold) && bold == lfFont.m_bBold);
			else
			    setBold (lfFont.m_bBold);
			
			if (isUseProp (eItalic))
			    setDefineProp (eItalic, isDefineProp (eItalic) && italic == lfFont.m_bItalic);
			else
			    setItalic (lfFont.m_bItalic);
			
			// CellFont only knows underline on or off, so on is compared with a single underline
			// and a stored double underline never matches.
			if (isUseProp (eUnderline))
				setDefineProp (eUnderline, isDefineProp (eUnderline) && (lfFont.m_bUnderline ?
		            underline == eUnderlineSingle: underline == eUnderlineNone));
			else
				setUnderline (lfFont.m_bUnderline? eUnderlineSingle: eUnderlineNone);
			
			if (isUseProp (eStrikethrough))
				setDefineProp (eStrikethrough, isDefineProp (eStrikethrough) && strikethrough == lfFont.m_bStrikeout);
			else
				setStrikethrough (lfFont.m_bStrikeout);
			
			if (isUseProp (eOutline))
				setDefineProp (eOutline, isDefineProp (eOutline) && outline == lfFont.m_bOutline);
			else
				setOutline (lfFont.m_bOutline);
			
			if (isUseProp (eShadow))
				setDefineProp (eShadow, isDefineProp (eShadow) && shadow == lfFont.m_bShadow);
			else
				setShadow (lfFont.m_bShadow);
			
			if (isUseProp (eCharSet))
				setDefineProp (eCharSet, isDefineProp (eCharSet) && charSet == lfFont.m_iCharSet);
			else
				setCharSet (lfFont.m_iCharSet);
    	}
    	catch (Throwable err)
    	{
    	}
    }

    /**
     * Adds the attributes from the specified CellFont.
     *
     * @param runs Font runs to take the attributes from; lfFont is used if null or empty
     */
    public void add (CellFont lfFont, FontRuns runs)
    {
        // If runs is null or empty, lfFont is used instead. If lfFont is also null, nothing
        // changes.
        if (runs == null || runs.getNumFonts () < 1)
        {
        	if (lfFont != null)
        		add (lfFont);
        }
        else
        {
            // Every run is merged into the current attributes, without first resetting them.
            for (int i = 0; i < runs.getNumFonts (); i++)
                add (runs.getFont (i));
        }
    }

    /**
     * @return The character set of this Font
     */
    public int getCharSet ()
    {
        return charSet;
    }

    /**
     * Sets the attributes from the specified CellFont.
     */
    public void set (CellFont lfFont)
    {
    	// Sets every attribute unconditionally and marks each one defined, except a null name. An
    	// exception stops the sequence and is swallowed, so the attributes after the failing one
    	// keep their old values.
    	try
    	{
	    	setName (lfFont.m_name);
			setSizeTwips (lfFont.m_nHeight);
			setColorIndex (lfFont.getColor ());
			setBold (lfFont.m_bBold);
			setItalic (lfFont.m_bItalic);
			setUnderline (lfFont.m_bUnderline ? eUnderlineSingle : eUnderlineNone);
			setStrikethrough (lfFont.m_bStrikeout);
			setOutline (lfFont.m_bOutline);
			setShadow (lfFont.m_bShadow);
			setCharSet (lfFont.m_iCharSet);
    	}
    	catch (Throwable err)
    	{
    	}
    }

    /**
     * Sets the attributes from the specified CellFont.
     *
     * @param runs Font runs to take the attributes from; lfFont is used if null or empty
     */
    public void set (CellFont lfFont, FontRuns runs)
    {
        if (runs == null || runs.getNumFonts () < 1)
        {
        	if (lfFont != null)
        		set (lfFont);
        }
        else
        {
            // The first run replaces the attributes and the rest are merged, so only the values
            // that all runs share stay defined.
            set (runs.getFont (0));
            for (int i = 1; i < runs.getNumFonts (); i++)
                add (runs.getFont (i));
        }
    }

    /**
     * Sets the attributes from the specified CellFont for the given range.
     *
     * @param runs Font runs to take the attributes from; lfFont is used if null or empty
     * @param startPos Start Position
     * @param endPos End Position
     */
    public void set (CellFont lfFont, FontRuns runs, int startPos, int endPos)
    {
        if (runs == null || runs.getNumFonts () < 1)
        {
        	if (lfFont != null)
        		set (lfFont);
        }
        else
        {
            // A single run covers every position, so it is used without looking up startPos.
            if (runs.getNumFonts () == 1)
                set (runs.getFont (0));
            else
            {
                // Positions are looked up one by one, and endPos is inclusive. For startPos 2 and
                // endPos 5, the run at 2 is set and the runs at 3, 4 and 5 are added; a run
                // spanning several positions is simply added again.
                set (runs.getFont (runs.findFontForPos (startPos)));
                for (int i = startPos + 1; i <= endPos; i++)
                    add (runs.getFont (runs.findFontForPos (i)));
            }
        }
    }

    /**
     * @param charSet The Charset of this Font
     */
    public void setCharSet (int charSet)
    {
        this.charSet = charSet;
    	setDefineProp (eCharSet, true);
    }

    public String toString ()
    {
        return super.toString ();
    }

    /**
     * Checks that the given property is a Font property.
     * Does nothing if valid.
     *
     * @param eProp The property being checked.
     * @throws ValidationException if the property is not a Font property
     */
    public void validateProperty (Attributes.EProperty eProp)
    	throws ValidationException
    {
    	// Accepts only keys of the Font.EProperty class, so keys for any other attribute kind are
    	// rejected.
    	if (eProp instanceof Font.EProperty)
    		return;
    	throw new ValidationException ();
    }
    
    public void values2Indexes ()
    {
    	toPaletteIndex (color);
    }
    
    /**
     * Writes nothing unless the font is in use, and then copies only the defined attributes,
     * leaving the rest of the CellFont as it was. Any underline other than none, a double
     * underline included, becomes true.
     */
    public void get (CellFont lfFont)
    {
    	if (isUsed ())
    	{
			if (isDefined (eName))
				lfFont.m_name = name;
			if (isDefined (eSize))
				lfFont.m_nHeight = sizeTwips;
			if (isDefined (eColor))
				lfFont.setColor (color);
			if (isDefined (eBold))
				lfFont.m_bBold = bold;
			if (isDefined (eItalic))
				lfFont.m_bItalic = italic;
			if (isDefined (eUnderline))
				lfFont.m_bUnderline = underline != eUnderlineNone;
			if (isDefined (eStrikethrough))
				lfFont.m_bStrikeout = strikethrough;
			if (isDefined (eOutline))
				lfFont.m_bOutline = outline;
			if (isDefined (eShadow))
				lfFont.m_bShadow = shadow;
			if (isDefined (eCharSet))
				lfFont.m_iCharSet = charSet;
    	}
    }
}
