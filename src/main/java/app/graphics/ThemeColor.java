package app.graphics;

import java.awt.Color;
import java.awt.SystemColor;

/**
 * Pairs a base color with a theme slot index and a tint. The base color goes to ColorRef
 * unchanged, and the index and tint are only stored here.
 */
public class ThemeColor extends ColorRef
{
	/**
	 * The theme color index.
	 */
	private int m_nThemeIndex;
	/**
	 * The tint to apply.
	 */
	private double m_nTint;
	
	/**
	 * Sets up the theme color with the given theme color index and tint.
	 * @param clrBase Base color.
	 * @param nThemeIndex The theme color index.
	 * @param nTint The tint to apply.
	 */
	public ThemeColor (ColorRef clrBase, int nThemeIndex, double nTint)
	{
		super (clrBase);
		m_nThemeIndex = nThemeIndex;
		m_nTint = nTint;
	}
	
	/** The base color (the theme's default one for the slot when it has none) with the tint applied. */
	@Override
	public int getRGB (ColorPalette palette)
	{
		int base = isIndexOnly () ? getDefaultThemeColor (m_nThemeIndex).getRGB () & 0xFFFFFF : super.getRGB (palette);
		return m_nTint == 0 ? base : ColorPalette.tint (base, m_nTint);
	}

    public String toString()
    {
        return  "ThemeColor(" + "m_nThemeIndex=" + m_nThemeIndex + ",m_nTint=" + m_nTint + ")";
    }
    
	public static Color getDefaultThemeColor (int nThemeIndex)
	{
	    // The first two entries come from SystemColor, so they follow the platform's desktop
	    // colors. The remaining ten are fixed RGB values.
	    Color arrDefColors [] = new Color [] 
	    {
            SystemColor.window,     // BG1
            SystemColor.windowText, // T1
            new Color (0xEEECE1),   // BG2
            new Color (0x1F497D),   // T2
            new Color (0x4F81BD),   // Accent1
            new Color (0xC0504D),   // Accent2
            new Color (0x9BBB59),   // Accent3
            new Color (0x8064A2),   // Accent4
            new Color (0x4BACC6),   // Accent5
            new Color (0xF79646),   // Accent6
            new Color (0x0000FF),   // Hyperlink
            new Color (0x800080),   // FollowedHyperlink
	    };
		// Indexes 0 to 11 pick the table entry; any larger index falls back to the window color. A
		// negative index is not caught and throws ArrayIndexOutOfBoundsException.
		return nThemeIndex < arrDefColors.length ? arrDefColors [nThemeIndex] : SystemColor.window;
	}
}
