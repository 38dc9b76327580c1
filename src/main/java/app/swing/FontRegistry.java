/*
 * Caches AWT fonts per group. forGroup gives each CollationSpec one registry, held in a
 * WeakHashMap so the registry can go once its group is no longer referenced. getCachedFont makes
 * each face, size and style once, then returns the same CachedFont on later calls.
 */
package app.swing;

import text.collation.CollationSpec;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The fonts made for one group, by face, pixel size and style, so each is made once.
 */
public class FontRegistry
{
	private static final Map<CollationSpec, FontRegistry> s_registries = new WeakHashMap<CollationSpec, FontRegistry>();
	private final HashMap<String, CachedFont> m_fonts = new HashMap<String, CachedFont>();

	/**
	 * A font of the registry.
	 */
	public static class CachedFont
	{
		public final Font font;

		CachedFont(Font font)
		{
			this.font = font;
		}
	}

	public static synchronized FontRegistry forGroup(CollationSpec group)
	{
		FontRegistry registry = s_registries.get(group);
		if (registry == null)
		{
			s_registries.put(group, registry = new FontRegistry());
		}
		return registry;
	}

	public synchronized CachedFont getCachedFont(String name, int nPixels, boolean bBold, boolean bItalic)
	{
		int style = (bBold ? Font.BOLD : 0) | (bItalic ? Font.ITALIC : 0);
		// NUL characters separate the three parts of the key; Arial at 12, bold and italic (1 | 2
		// = 3), gives the key Arial, NUL, 12, NUL, 3.
		String key = name + '\0' + nPixels + '\0' + style;
		CachedFont cached = m_fonts.get(key);
		if (cached == null)
		{
			m_fonts.put(key, cached = new CachedFont(new Font(name, style, nPixels)));
		}
		return cached;
	}
}
