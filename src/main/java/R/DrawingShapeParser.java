package R;

import app.graphics.RichText;

import app.props.DrawingObject;

import xlsx.ColorReader;
import xml.XmlHelper;

import org.w3c.dom.Element;

public class DrawingShapeParser {

	XlsxDirector director;
	Sheet sheet;
	Workbook book;

	public DrawingShapeParser(XlsxDirector poiDirector) {
		this.director = poiDirector;
	}

	/**
	 * Sets sheet and book from the shape's drawing client before any child is parsed, because
	 * parseTextBody needs book.
	 */
	public void ParseTextBox(DrawingObject shape, Element txbex) {

		this.sheet = Sheet.fromDrawingClient(shape.m_dg.getClient());
		this.book = sheet.getBook();

		// Every child element is optional. A missing element leaves the matching shape properties
		// unchanged.
		Element nvSpPr = XmlHelper.getChildNodeByTagName(txbex, "xdr:nvSpPr");
		if (nvSpPr != null) {
			parseNameAndVisibility(shape, nvSpPr);
		}

		Element spPr = XmlHelper.getChildNodeByTagName(txbex, "xdr:spPr");
		if (spPr != null) {
			parseFillProperties(shape, spPr);
		}

		Element txBody = XmlHelper.getChildNodeByTagName(txbex, "xdr:txBody");
		if (txBody != null) {
			parseTextBody(shape, txBody);
		}

		Element style = XmlHelper.getChildNodeByTagName(txbex, "xdr:style");
		if (style == null) {
			return;
		}
	}

	private void parseFillProperties(DrawingObject shape, Element spPr) {

		Element gradFill = XmlHelper.getChildNodeByTagName(spPr, "a:gradFill");
		if (gradFill != null) {
			parseGradientFill(shape, gradFill);
		}

		Element lineElem = XmlHelper.getChildNodeByTagName(spPr, "a:ln");
		if (lineElem != null) {
			parseLine(shape, lineElem);
		}

		Element noFill = XmlHelper.getChildNodeByTagName(spPr, "a:noFill");
		if (noFill != null) {
		}

		Element pattFill = XmlHelper.getChildNodeByTagName(spPr, "a:pattFill");
		if (pattFill != null) {
			parsePatternFill(shape, pattFill);
		}

		// The solid fill is applied after the other fill children have been read.
		Element solidEl = XmlHelper.getChildNodeByTagName(spPr, "a:solidFill");
		if (solidEl != null) {
			shape.setFillColor(readSolidFill(solidEl));
		}
	}

	private static void parseNameAndVisibility(DrawingObject shape, Element nvSpPr) {
		Element cNvPrEl = XmlHelper.getChildNodeByTagName(nvSpPr, "xdr:cNvPr");
		if (cNvPrEl != null) {
			if (XmlHelper.hasAttribute(cNvPrEl, "name")) {
				String name = XmlHelper.getAttribute(cNvPrEl, "name");
				shape.setName(name);
			}

			// A hidden shape is made both invisible and transient.
			if (XmlHelper.hasAttribute(cNvPrEl, "hidden") && XmlHelper.getAttributeAsBoolean(cNvPrEl, "hidden")) {
				shape.m_visible = false;
				shape.setTransient(true);
			}
		}
	}

	public int readSolidFill(Element solidFillEl) {
		// A new ColorReader is created on every call.
		ColorReader formulaParser = new ColorReader(director.getXlsxDirector());
		return formulaParser.readColor(solidFillEl);
	}

	private void parseLine(DrawingObject shape, Element lineElem) {

		if (XmlHelper.hasAttribute(lineElem, "w")) {
			int w = XmlHelper.getAttributeAsInt(lineElem, "w");
			// The width is in EMU at 12700 per point, so 25400 gives 2.0.
			double pt = w / 12700.0; // 1 Point = 12700 EMU

			// Rounded to the nearest whole point, so 6350 (0.5 pt) becomes 1.
			int lineWdith = (int) Math.round(pt);
			shape.setLineWidth(lineWdith);
		}

		Element solidFillEl = XmlHelper.getChildNodeByTagName(lineElem, "a:solidFill");
		if (solidFillEl != null) {
			int color = readSolidFill(solidFillEl);
			shape.setLineColor(color);
		}

		Element prstDash = XmlHelper.getChildNodeByTagName(lineElem, "a:prstDash");
		if (prstDash != null) {
		}
	}

	private void parsePatternFill(DrawingObject shape, Element pattFill) {
	}

	private void parseGradientFill(DrawingObject shape, Element gradFill) {
	}

	private void parseTextBody(DrawingObject shape, Element txBody) {

		RichText richtext = shape.m_ct.getMFText();
		new RichTextParser(book, this).ParseRichText(richtext, txBody);
	}
}
