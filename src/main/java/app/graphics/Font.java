/*
 * Declares a spreadsheet font as a set of attributes. Each setter pairs with a getter, and the
 * size can be read or written either in points or in twips. Colour is held as a ColorRef that may
 * be explicit, a palette index or automatic. The EProperty constants key each font attribute
 * within the attribute framework, and the EUnderline constants give the three underline kinds.
 */
package app.graphics;

import text.collation.Attributes;
import text.collation.ShortEnum;
import text.collation.ValidationException;

import com.mirafen.CellException;

/**
 * A Font interface in a spread sheet.
 */
public interface Font extends Attributes
{
    public boolean isBold ();
    
    public ColorRef getColor ();
    
    public ColorRef getColorIndex ();
    
    public String getName ();
    
    public double getSizePoints ();
    
    public int getSizeTwips ();
    
    public EUnderline getUnderline ();
    
    public boolean isColorAuto ();
    
    public boolean isColorIndex ();
    
    public boolean isItalic ();
    
    public boolean isOutline ();
    
    public boolean isShadow ();
    
    public boolean isStrikethrough ();
    
    public boolean isSubscript ();
    
    public boolean isSuperscript ();
    
    public void setBold (boolean b);
    
    public void setColor (ColorRef color);
    
    public void setColorAuto ();
    
    public void setColorIndex (ColorRef colorIndex);
    
    public void setItalic (boolean b);
    
    public void setName (String name);
    
    public void setOutline (boolean b);
    
    public void setShadow (boolean b);
    
    /**
     * Both size setters declare validation and cell exceptions; FontImpl narrows them to
     * ValidationException, which it throws for a negative twip size.
     */
    public void setSizePoints (double points) throws ValidationException, CellException;
    
    public void setSizeTwips (int twips) throws ValidationException, CellException;
    
    public void setStrikethrough (boolean b);
    
    public void setSubscript (boolean b);
    
    public void setSuperscript (boolean b);
    
    public void setUnderline (EUnderline eUnderline);
    
    public final static class EProperty extends Attributes.EProperty
    {
    	/**
    	 * The counter is static, so one counter serves every Font.EProperty: each getNextPosition
    	 * call, from whichever instance, returns the next number counting up from zero.
    	 */
    	private static int nextIndex = 0;
    	public int getNextPosition ()
    	{
    		return nextIndex++;
    	}
    }
    
    public final static class EUnderline extends ShortEnum
    {
        public EUnderline (short value)
        {
            super (value);
        }
    }
    
    /**
     * There is one key per font attribute; FontImpl marks the matching key as defined whenever a
     * setter runs.
     */
    public final static EProperty
    eBold = new EProperty (),
    eColor = new EProperty (),
    eItalic = new EProperty (),
    eName = new EProperty (),
    eOutline = new EProperty (),
    eShadow = new EProperty (),
    eCharSet = new EProperty (),
    eSize = new EProperty (),
    eStrikethrough = new EProperty (),
    eUnderline = new EProperty (),
    eSubscript = new EProperty (),
    eSuperscript = new EProperty ();

    public final static EUnderline
    eUnderlineNone = new EUnderline ((short) 0),
    eUnderlineSingle = new EUnderline ((short) 1),
    eUnderlineDouble = new EUnderline ((short) 2);
}
