package R;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.graphics.CellFont;
import app.graphics.ColorRef;
import app.graphics.RichText;
import style.AlignmentUtil;
import xml.XmlHelper;

/**
 * Reads a DrawingML text body (xdr:txBody, a:bodyPr and its a:p paragraphs of a:r runs) into a
 * rich text: the paragraphs joined by line breaks, one font run for each run whose a:rPr differs
 * from the book's font, and the alignment of a:bodyPr and of the first paragraph.
 */
public class RichTextParser {
	// at the text alignment codes of AlignmentUtil
	private static final String[] ANCHORS = { null, "t", "ctr", "b", "just", null, null, "dist" };
	/**
	 * Indexes are the alignment codes; a null slot has no name here and never matches.
	 */
	private static final String[] ALIGNS = { null, "l", "ctr", "r", "just", null, null, "dist" };

	private final Workbook m_book;
	private final DrawingShapeParser m_shapes;

	public RichTextParser(Workbook book, DrawingShapeParser shapes) {
		m_book = book;
		m_shapes = shapes;
	}

	public void ParseRichText(RichText text, Element txBody) {
		StringBuilder sb = new StringBuilder();
		List<CellFont> fonts = new ArrayList<>();
		List<Integer> starts = new ArrayList<>();
		boolean styled = false;
		Element bodyPr = XmlHelper.getChildNodeByTagName(txBody, "a:bodyPr");
		// A missing a:bodyPr or anchor, or an anchor not listed, leaves the vertical alignment as
		// it is.
		int anchor = bodyPr != null ? indexOf(ANCHORS, XmlHelper.getAttribute(bodyPr, "anchor")) : -1;
		if (anchor >= 0)
			text.setVerticalAlignment(AlignmentUtil.fixVertAlignment((short) anchor));
		List<Element> paras = XmlHelper.getChildNodesByTagName(txBody, "a:p");
		for (int p = 0; p < paras.size(); p++) {
			if (p > 0)
				sb.append('\n');
			Element pPr = XmlHelper.getChildNodeByTagName(paras.get(p), "a:pPr");
			int align = pPr != null ? indexOf(ALIGNS, XmlHelper.getAttribute(pPr, "algn")) : -1;
			// Only the first paragraph sets the horizontal alignment; alignments of later
			// paragraphs are ignored.
			if (p == 0 && align >= 0)
				text.setHorizontalAlignment(AlignmentUtil.fixHorzAlignment((short) align));
			for (Node n = paras.get(p).getFirstChild(); n != null; n = n.getNextSibling()) {
				// Children are matched by local name, whatever their prefix; text and other
				// non-element nodes give "" and add nothing.
				String name = n instanceof Element ? XmlHelper.getLocalName((Element) n) : "";
				if (name.equals("br")) {
					sb.append('\n');
				} else if (name.equals("r") || name.equals("fld")) {
					Element rPr = XmlHelper.getChildNodeByTagName((Element) n, "a:rPr");
					Element t = XmlHelper.getChildNodeByTagName((Element) n, "a:t");
					styled |= rPr != null;
					// Every run gets a start and a font, styled or not, so fonts and starts stay
					// paired; a run without a:t adds a start with no text after it.
					starts.add(sb.length());
					fonts.add(font(rPr));
					if (t != null)
						sb.append(t.getTextContent());
				}
			}
		}
		// Without any a:rPr every font is the book's, so plain text is set.
		if (!styled) {
			text.setText(sb.toString());
			return;
		}
		int[] at = new int[starts.size()];
		for (int i = 0; i < at.length; i++)
			at[i] = starts.get(i);
		text.setText(sb.toString(), fonts.toArray(new CellFont[0]), at);
	}

	// the book's font changed by the attributes and children of a run's a:rPr
	private CellFont font(Element rPr) {
		CellFont f = new CellFont(m_book.getDefaultFont());
		if (rPr == null)
			return f;
		// An absent attribute keeps the book's value.
		f.m_bBold = XmlHelper.getAttributeAsBoolean(rPr, "b", f.m_bBold);
		f.m_bItalic = XmlHelper.getAttributeAsBoolean(rPr, "i", f.m_bItalic);
		if (rPr.hasAttribute("u"))
			f.m_bUnderline = !"none".equals(rPr.getAttribute("u"));
		if (rPr.hasAttribute("strike"))
			f.m_bStrikeout = !"noStrike".equals(rPr.getAttribute("strike"));
		// sz is in hundredths of a point, the height in twentieths
		if (rPr.hasAttribute("sz"))
			f.m_nHeight = XmlHelper.getAttributeAsInt(rPr, "sz") / 5;
		Element latin = XmlHelper.getChildNodeByTagName(rPr, "a:latin");
		// A typeface starting with "+" refers to a theme font, so the book's font name is kept.
		if (latin != null && latin.hasAttribute("typeface") && !latin.getAttribute("typeface").startsWith("+"))
			f.m_name = latin.getAttribute("typeface");
		Element fill = XmlHelper.getChildNodeByTagName(rPr, "a:solidFill");
		if (fill != null)
			f.setColor(new ColorRef(m_shapes.readSolidFill(fill), 0));
		return f;
	}

	private static int indexOf(String[] names, String name) {
		// A null name matches nothing.
		for (int i = 0; name != null && i < names.length; i++)
			if (name.equals(names[i]))
				return i;
		return -1;
	}
}
