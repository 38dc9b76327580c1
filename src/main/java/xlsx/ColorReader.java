package xlsx;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import R.XlsxDirector;
import xml.XmlHelper;

/**
 * Reads a DrawingML colour (the child of a:solidFill, a:fgClr ...): a:srgbClr, a:schemeClr
 * (through the director's theme), a:sysClr or a:prstClr, changed by the a:lumMod, a:lumOff,
 * a:tint and a:shade elements inside it.
 */
public class ColorReader {
	private static final String[] SCHEME = { "lt1", "dk1", "lt2", "dk2", "accent1", "accent2", "accent3", "accent4",
			"accent5", "accent6", "hlink", "folHlink" };
	private static final String[] PRESET = { "black", "white", "red", "green", "blue", "yellow", "gray" };
	private static final int[] PRESET_RGB = { 0x000000, 0xFFFFFF, 0xFF0000, 0x008000, 0x0000FF, 0xFFFF00, 0x808080 };

	private final XlsxDirector m_director;

	public ColorReader(XlsxDirector director) {
		m_director = director;
	}

	/** The RGB of the colour inside parent; black when it has none that is known. */
	public int readColor(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				Element e = (Element) n;
				String name = XmlHelper.getLocalName(e), val = e.getAttribute("val");
				if (name.equals("srgbClr"))
					return modify(Integer.parseInt(val, 16), e);
				if (name.equals("sysClr"))
					return modify(e.hasAttribute("lastClr") ? Integer.parseInt(e.getAttribute("lastClr"), 16)
							: val.equals("window") ? 0xFFFFFF : 0, e);
				if (name.equals("schemeClr"))
					return modify(m_director.getThemeColor(schemeIndex(val)), e);
				if (name.equals("prstClr"))
					for (int i = 0; i < PRESET.length; i++)
						if (PRESET[i].equals(val))
							return modify(PRESET_RGB[i], e);
			}
		return 0;
	}

	// tx1 and bg1 are dk1 and lt1, tx2 and bg2 dk2 and lt2
	private static int schemeIndex(String name) {
		name = name.replace("tx1", "dk1").replace("bg1", "lt1").replace("tx2", "dk2").replace("bg2", "lt2");
		for (int i = 0; i < SCHEME.length; i++)
			if (SCHEME[i].equals(name))
				return i;
		return 1;
	}

	// the colour changed by the modifiers inside e (values in 1/1000 percent)
	private static int modify(int rgb, Element e) {
		double[] c = { (rgb >> 16 & 255) / 255.0, (rgb >> 8 & 255) / 255.0, (rgb & 255) / 255.0 };
		double lumMod = 1, lumOff = 0;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				String name = XmlHelper.getLocalName((Element) n);
				double v = XmlHelper.getAttributeAsInt((Element) n, "val") / 100000.0;
				for (int i = 0; i < 3; i++)
					if (name.equals("tint"))
						c[i] = c[i] * v + (1 - v);
					else if (name.equals("shade"))
						c[i] = c[i] * v;
				if (name.equals("lumMod"))
					lumMod = v;
				else if (name.equals("lumOff"))
					lumOff = v;
			}
		if (lumMod != 1 || lumOff != 0) {
			double max = Math.max(c[0], Math.max(c[1], c[2])), min = Math.min(c[0], Math.min(c[1], c[2]));
			double l = (max + min) / 2, nl = Math.max(0, Math.min(1, l * lumMod + lumOff));
			for (int i = 0; i < 3; i++)
				// the colour's distance from its grey keeps its share of the room left at the new lightness
				c[i] = nl + (c[i] - l) * (l == 0 || l == 1 ? 0 : Math.min(nl, 1 - nl) / Math.min(l, 1 - l));
		}
		int out = 0;
		for (double v : c)
			out = out << 8 | (int) Math.round(Math.max(0, Math.min(1, v)) * 255);
		return out;
	}
}
