package xlsx;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import R.HslColor;
import R.XlsxDirector;
import image.color.ArgbPixel;
import image.color.ColorTransform;
import xml.XmlHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Reads a DrawingML colour (the child of a:solidFill, a:fgClr ...): a:srgbClr, a:schemeClr
 * (through the director's theme), a:sysClr, a:hslClr or a:prstClr, changed by the transform
 * elements inside it (a:tint, a:lumMod, a:satMod ...) through ColorTransform.
 */
public class ColorReader {
	/**
	 * The index of a name here is the theme index passed to getThemeColor, so the order matters.
	 */
	private static final String[] SCHEME = { "lt1", "dk1", "lt2", "dk2", "accent1", "accent2", "accent3", "accent4",
			"accent5", "accent6", "hlink", "folHlink" };
	private static final String[] PRESET = { "black", "white", "red", "green", "blue", "yellow", "gray" };
	/**
	 * Each RGB belongs to the PRESET name at the same index.
	 */
	private static final int[] PRESET_RGB = { 0x000000, 0xFFFFFF, 0xFF0000, 0x008000, 0x0000FF, 0xFFFF00, 0x808080 };

	private final XlsxDirector m_director;

	public ColorReader(XlsxDirector director) {
		m_director = director;
	}

	/** The transforms of the colour elements (their names in OPS), in the order of their indexes. */
	private static final ColorTransform[] TRANSFORMS = { ColorTransform.TINT, ColorTransform.SHADE,
			ColorTransform.COMPLEMENT, ColorTransform.INVERSE, ColorTransform.GRAYSCALE, ColorTransform.ALPHA,
			ColorTransform.ALPHA_OFFSET, ColorTransform.ALPHA_MODULATION, ColorTransform.HUE, ColorTransform.HUE_OFFSET,
			ColorTransform.HUE_MODULATION, ColorTransform.SATURATION, ColorTransform.SATURATION_OFFSET,
			ColorTransform.SATURATION_MODULATION, ColorTransform.LUMINANCE, ColorTransform.LUMINANCE_OFFSET,
			ColorTransform.LUMINANCE_MODULATION, ColorTransform.RED, ColorTransform.RED_OFFSET,
			ColorTransform.RED_MODULATION, ColorTransform.GREEN, ColorTransform.GREEN_OFFSET,
			ColorTransform.GREEN_MODULATION, ColorTransform.BLUE, ColorTransform.BLUE_OFFSET,
			ColorTransform.BLUE_MODULATION, ColorTransform.GAMMA, ColorTransform.INVERSE_GAMMA };
	/**
	 * Must stay aligned with TRANSFORMS: the index of a name picks its transform.
	 */
	private static final List<String> OPS = Arrays.asList("tint", "shade", "comp", "inv", "gray",
			"alpha", "alphaOff", "alphaMod", "hue", "hueOff", "hueMod", "sat", "satOff", "satMod", "lum", "lumOff",
			"lumMod", "red", "redOff", "redMod", "green", "greenOff", "greenMod", "blue", "blueOff", "blueMod", "gamma",
			"invGamma");

	/** The RGB of the colour inside parent; black when it has none that is known. */
	public int readColor(Element parent) {
		// The first child that is a known colour decides; other children are passed over.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				Element e = (Element) n;
				String name = XmlHelper.getLocalName(e), val = e.getAttribute("val");
				// Parsed as a long so that an eight-digit value cannot overflow; only the low 24
				// bits are kept, so FF8000 gives 0xFF8000. A malformed value throws
				// NumberFormatException.
				if (name.equals("srgbClr"))
					return modify((int) Long.parseLong(val, 16) & 0xFFFFFF, e);
				// lastClr wins when present; without it window is white and any other system
				// colour black.
				if (name.equals("sysClr"))
					return modify(e.hasAttribute("lastClr") ? Integer.parseInt(e.getAttribute("lastClr"), 16)
							: val.equals("window") ? 0xFFFFFF : 0, e);
				// An unknown scheme name falls back to index 1, dk1.
				if (name.equals("schemeClr"))
					return modify(m_director.getThemeColor(schemeIndex(val)), e);
				if (name.equals("hslClr")) {
					// hue in 60000ths of a degree, saturation and luminance in 1000ths of a percent
					HslColor hsl = new HslColor();
					// Example: hue 7200000 is 120 degrees, sat 100000 is 1.0, lum 50000 is 0.5.
					hsl.dHue = XmlHelper.getAttributeAsInt(e, "hue") / 60000.0;
					hsl.dSaturation = XmlHelper.getAttributeAsInt(e, "sat") / 100000.0;
					hsl.dLuminance = XmlHelper.getAttributeAsInt(e, "lum") / 100000.0;
					ArgbPixel p = new ArgbPixel(1.0, 0, 0, 0);
					p.setHsl(hsl);
					return modify(p, e);
				}
				// A preset name not in the list is passed over like an unknown element, and later
				// children are still tried.
				if (name.equals("prstClr"))
					for (int i = 0; i < PRESET.length; i++)
						if (PRESET[i].equals(val))
							return modify(PRESET_RGB[i], e);
			}
		// Black when no child gave a colour.
		return 0;
	}

	// tx1 and bg1 are dk1 and lt1, tx2 and bg2 dk2 and lt2
	private static int schemeIndex(String name) {
		// Maps the text and background aliases onto the names SCHEME holds: bg2 becomes lt2.
		name = name.replace("tx1", "dk1").replace("bg1", "lt1").replace("tx2", "dk2").replace("bg2", "lt2");
		for (int i = 0; i < SCHEME.length; i++)
			if (SCHEME[i].equals(name))
				return i;
		return 1;
	}

	private static int modify(int rgb, Element e) {
		return modify(ArgbPixel.fromRGB(rgb), e);
	}

	// the colour changed by the transforms inside e, in their order (values in 1000ths of a percent, angles in 60000ths of a degree)
	private static int modify(ArgbPixel p, Element e) {
		// Transforms run in document order, each on the result of the one before, so their order
		// changes the result.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				String name = XmlHelper.getLocalName((Element) n);
				int i = OPS.indexOf(name);
				// Unknown children are ignored. lumMod 75000 gives 0.75; hueOff 600000 gives 10
				// degrees.
				if (i >= 0)
					TRANSFORMS[i].transform(p, XmlHelper.getAttributeAsInt((Element) n, "val")
							/ (name.equals("hue") || name.equals("hueOff") ? 60000.0 : 100000.0));
			}
		return p.getRGB();
	}
}
