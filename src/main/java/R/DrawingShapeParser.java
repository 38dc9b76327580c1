package R;

import app.graphics.RichText;

import app.props.MsoColors;
import app.props.ShapeBase;

import com.mirafen.CellException;
import com.mirafen.GRObject;

import drawing.DrawingFormatUtil;

import xlsx.ColorReader;
import xml.XmlHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawingShapeParser {

	XlsxDirector director;
	/** The drawing part, whose relationships lead to the pictures and charts. */
	String m_part;
	Sheet sheet;
	Workbook book;

	public DrawingShapeParser(XlsxDirector director) {
		this.director = director;
	}

	/**
	 * Adds the shapes of a drawing part (xdr:wsDr) to the sheet: each xdr:sp or xdr:cxnSp of a
	 * two-cell, one-cell or absolute anchor becomes an object of the sheet (text box, rectangle, oval, arc or
	 * line) with the name, fill, line and text the part gives; each xdr:pic a picture with the
	 * image its relationship names, each chart frame a chart of its chart part. Groups are left out.
	 */
	public void ParseDrawing(Sheet sheet, Element wsDr) throws CellException {
		SheetDrawingClient client = (SheetDrawingClient) sheet.getDrawingClient();
		for (Node n = wsDr != null ? wsDr.getFirstChild() : null; n != null; n = n.getNextSibling()) {
			String kind = n instanceof Element ? XmlHelper.getLocalName((Element) n) : "";
			if (!kind.equals("twoCellAnchor") && !kind.equals("oneCellAnchor") && !kind.equals("absoluteAnchor"))
				continue;
			Element anchor = (Element) n, sp = XmlHelper.getChildNodeByTagName(anchor, "xdr:sp");
			Element cxn = XmlHelper.getChildNodeByTagName(anchor, "xdr:cxnSp");
			Element from = XmlHelper.getChildNodeByTagName(anchor, "xdr:from");
			Element pic = XmlHelper.getChildNodeByTagName(anchor, "xdr:pic");
			Element frame = XmlHelper.getChildNodeByTagName(anchor, "xdr:graphicFrame");
			Element pos = XmlHelper.getChildNodeByTagName(anchor, "xdr:pos");
			if ((sp == null && cxn == null && pic == null && frame == null) || (from == null && pos == null))
				continue;
			// an absolute anchor gives its place in EMU
			double[] p1 = from != null ? point(client, from)
					: new double[] { XmlHelper.getAttributeAsInt(pos, "x") / 12700.0, XmlHelper.getAttributeAsInt(pos, "y") / 12700.0 }, p2;
			Element ext = XmlHelper.getChildNodeByTagName(anchor, "xdr:ext");
			if (kind.equals("twoCellAnchor"))
				p2 = point(client, XmlHelper.getChildNodeByTagName(anchor, "xdr:to"));
			else
				p2 = new double[] { p1[0] + XmlHelper.getAttributeAsInt(ext, "cx") / 12700.0,
						p1[1] + XmlHelper.getAttributeAsInt(ext, "cy") / 12700.0 };
			if (pic != null || frame != null) {
				readPictureOrChart(sheet, pic, frame, p1, p2);
				continue;
			}
			Element shapeEl = sp != null ? sp : cxn;
			ShapeBase shape = sheet.addGRObject(sp != null ? objectType(sp) : GRObject.eLine, p1[0], p1[1], p2[0], p2[1])
					.getShapeImpl();
			cells(shape, p1, p2);
			String editAs = kind.equals("oneCellAnchor") ? "oneCell" : XmlHelper.getAttribute(anchor, "editAs");
			CellAnchor a = (CellAnchor) shape.getClientAnchor();
			a.m_bDontMove = "absolute".equals(editAs);
			a.m_bDontSize = "absolute".equals(editAs) || "oneCell".equals(editAs);
			Element spPr = XmlHelper.getChildNodeByTagName(shapeEl, "xdr:spPr");
			Element xfrm = spPr != null ? XmlHelper.getChildNodeByTagName(spPr, "a:xfrm") : null;
			if (xfrm != null) {
				shape.m_bFlipH = XmlHelper.getAttributeAsBoolean(xfrm, "flipH", false);
				shape.m_bFlipV = XmlHelper.getAttributeAsBoolean(xfrm, "flipV", false);
			}
			if (shape.m_ct == null && shape.isAllowText() && XmlHelper.getChildNodeByTagName(shapeEl, "xdr:txBody") != null)
				shape.createClientTextbox();
			ParseTextBox(shape, shapeEl);
		}
	}

	private static final String[] CHARTS = { "bar", "line", "area", "", "", "radar", "pie", "doughnut", "scatter",
			"bubble", "ofPie", "stock" };

	// a picture with the image its blip names, or a chart with the title, type, series, legend and axis titles of its part
	private void readPictureOrChart(Sheet sheet, Element pic, Element frame, double[] p1, double[] p2) throws CellException {
		Element el = pic != null ? find(pic, "blipFill", "blip") : find(frame, "graphic", "graphicData", "chart");
		String target = el == null ? null : director.m_pkg.getRelationshipTarget(m_part,
				el.getAttributeNS(XlsxReader.R_NS, pic != null ? "embed" : "id"));
		byte[] data = target != null ? director.m_pkg.getPart(target) : null;
		if (data == null)
			return;
		GRObject o = sheet.addGRObject(pic != null ? GRObject.ePicture : GRObject.eChart, p1[0], p1[1], p2[0], p2[1]);
		cells(o.getShapeImpl(), p1, p2);
		Element cNvPr = find(pic != null ? pic : frame, pic != null ? "nvPicPr" : "nvGraphicFramePr", "cNvPr");
		if (cNvPr != null && cNvPr.hasAttribute("name"))
			o.getShapeImpl().setName(cNvPr.getAttribute("name"));
		if (pic != null) {
			o.setImage(data);
			return;
		}
		ChartObject chart = (ChartObject) o.getShapeImpl();
		Element plot = find(XmlHelper.parse(data, false).getDocumentElement(), "chart", "plotArea");
		Element title = plot != null ? find((Element) plot.getParentNode(), "title", "tx", "rich") : null;
		if (title != null)
			chart.setTitle(title.getTextContent());
		// the legend, where its legendPos says (b, tr, t, r, l: the placements 0 to 4)
		Element legend = plot != null ? find((Element) plot.getParentNode(), "legend") : null, pos = find(legend, "legendPos");
		int place = pos != null ? Arrays.asList("b", "tr", "t", "r", "l").indexOf(pos.getAttribute("val")) : -1;
		chart.getChart().getLegendAPI().setVisible(legend != null);
		if (place >= 0)
			chart.getChart().getLegendAPI().setPlacement((short) place);
		List<String> axes = new ArrayList<>();
		for (Node n = plot != null ? plot.getFirstChild() : null; n != null; n = n.getNextSibling()) {
			String kind = n instanceof Element ? XmlHelper.getLocalName((Element) n).replace("3D", "") : "";
			int type = Arrays.asList(CHARTS).indexOf(kind.endsWith("Chart") ? kind.substring(0, kind.length() - 5) : "-");
			if (type < 0)
				continue;
			Element dir = XmlHelper.getChildNodeByTagName((Element) n, "c:barDir");
			chart.setChartType((short) (dir != null && "bar".equals(dir.getAttribute("val")) ? 4 : type));
			for (Element ser : XmlHelper.getChildNodesByTagName((Element) n, "c:ser")) {
				int i = chart.getChart().getSeriesCount();
				chart.addSeries();
				String[] f = { formula(ser, "tx"), formula(ser, "cat"), formula(ser, "val"), formula(ser, "xVal"), formula(ser, "yVal") };
				if (f[2] != null || f[4] != null)
					chart.setSeriesYValueFormula(i, f[2] != null ? f[2] : f[4]);
				if (f[0] != null)
					chart.setSeriesName(i, f[0]);
				else if (find(ser, "tx", "v") != null) // a name given as text
					chart.setSeriesName(i, "=\"" + find(ser, "tx", "v").getTextContent().replace("\"", "\"\"") + "\"");
				if (f[1] != null || f[3] != null)
					chart.setCategoryFormula(f[1] != null ? f[1] : f[3]);
			}
			for (Element id : XmlHelper.getChildNodesByTagName((Element) n, "c:axId"))
				axes.add(id.getAttribute("val"));
			break;
		}
		// an axis' title: the chart group's axes are the X, Y and Z axes in turn
		for (Node n = plot != null ? plot.getFirstChild() : null; n != null; n = n.getNextSibling()) {
			Element t = n instanceof Element ? find((Element) n, "title", "tx", "rich") : null, id = t != null ? find((Element) n, "axId") : null;
			if (id != null && axes.indexOf(id.getAttribute("val")) >= 0)
				chart.setAxisTitle((short) axes.indexOf(id.getAttribute("val")), 0, t.getTextContent());
		}
	}

	// the formula (with its =) of a series part: its strRef or numRef
	private static String formula(Element ser, String part) {
		Element e = XmlHelper.getChildNodeByTagName(ser, part);
		Element ref = e == null ? null : XmlHelper.getChildNodeByTagName(e, "numRef") != null
				? XmlHelper.getChildNodeByTagName(e, "numRef") : XmlHelper.getChildNodeByTagName(e, "strRef");
		Element f = ref != null ? XmlHelper.getChildNodeByTagName(ref, "f") : null;
		return f != null ? "=" + f.getTextContent().trim() : null;
	}

	// the element down a path of child names
	private static Element find(Element e, String... path) {
		for (int i = 0; e != null && i < path.length; i++)
			e = XmlHelper.getChildNodeByTagName(e, path[i]);
		return e;
	}

	// the kind of object of an xdr:sp: a text box (marked so, or a rectangle with text), or the kind of its preset geometry
	private static short objectType(Element sp) {
		Element nv = XmlHelper.getChildNodeByTagName(sp, "xdr:nvSpPr");
		Element cNvSpPr = nv != null ? XmlHelper.getChildNodeByTagName(nv, "xdr:cNvSpPr") : null;
		if (cNvSpPr != null && XmlHelper.getAttributeAsBoolean(cNvSpPr, "txBox", false))
			return GRObject.eText;
		Element spPr = XmlHelper.getChildNodeByTagName(sp, "xdr:spPr");
		Element geom = spPr != null ? XmlHelper.getChildNodeByTagName(spPr, "a:prstGeom") : null;
		String prst = geom != null ? XmlHelper.getAttribute(geom, "prst") : null;
		if ("ellipse".equals(prst))
			return GRObject.eOval;
		if ("arc".equals(prst))
			return GRObject.eArc;
		if ("line".equals(prst) || "straightConnector1".equals(prst))
			return GRObject.eLine;
		Element txBody = XmlHelper.getChildNodeByTagName(sp, "xdr:txBody");
		return txBody != null && !txBody.getTextContent().isEmpty() ? GRObject.eText : GRObject.eRectangle;
	}

	// the anchor keeps the markers' own cells and offsets, which a corner in a hidden row or column would leave through points
	private static void cells(ShapeBase shape, double[] p1, double[] p2) {
		CellAnchor a = (CellAnchor) shape.getClientAnchor();
		if (p1.length > 2) {
			a.set((int) p1[2], (int) p1[3], p2.length > 2 ? (int) p2[2] : a.getCol2(), p2.length > 2 ? (int) p2[3] : a.getRow2());
			a.m_nC1 = (short) p1[4];
			a.m_nR1 = (short) p1[5];
		}
		if (p2.length > 2) {
			a.m_nC2 = (short) p2[4];
			a.m_nR2 = (short) p2[5];
		}
	}

	// the place in points of a cell marker (xdr:from, xdr:to): its column and row with EMU offsets, then the column and row
	// and the offsets in 1/1024 of the column's and 1/256 of the row's own size
	private static double[] point(SheetDrawingClient client, Element marker) {
		int col = Integer.parseInt(XmlHelper.getChildNodeByTagName(marker, "xdr:col").getTextContent().trim());
		int row = Integer.parseInt(XmlHelper.getChildNodeByTagName(marker, "xdr:row").getTextContent().trim());
		Element colOff = XmlHelper.getChildNodeByTagName(marker, "xdr:colOff");
		Element rowOff = XmlHelper.getChildNodeByTagName(marker, "xdr:rowOff");
		double dx = colOff != null ? Long.parseLong(colOff.getTextContent().trim()) / 12700.0 : 0;
		double dy = rowOff != null ? Long.parseLong(rowOff.getTextContent().trim()) / 12700.0 : 0;
		return new double[] { client.colStart(col) + dx, client.rowStart(row) + dy, col, row,
				Math.round(dx * 1024 / client.colSize(col)), Math.round(dy * 256 / client.rowSize(row)) };
	}

	/**
	 * Sets sheet and book from the shape's drawing client before any child is parsed, because
	 * parseTextBody needs book.
	 */
	public void ParseTextBox(ShapeBase shape, Element txbex) {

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

	private void parseFillProperties(ShapeBase shape, Element spPr) {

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
			shape.putBool((short) 443, false);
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

	private static void parseNameAndVisibility(ShapeBase shape, Element nvSpPr) {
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
		ColorReader colorReader = new ColorReader(director.getXlsxDirector());
		return colorReader.readColor(solidFillEl);
	}

	private void parseLine(ShapeBase shape, Element lineElem) {

		if (XmlHelper.hasAttribute(lineElem, "w")) {
			// The width is in EMU at 12700 per point, kept as it is: 9525 is 0.75 pt.
			shape.setLineWidth(XmlHelper.getAttributeAsInt(lineElem, "w"));
		}

		Element solidFillEl = XmlHelper.getChildNodeByTagName(lineElem, "a:solidFill");
		if (solidFillEl != null) {
			int color = readSolidFill(solidFillEl);
			shape.setLineColor(color);
		}

		Element prstDash = XmlHelper.getChildNodeByTagName(lineElem, "a:prstDash");
		if (prstDash != null) {
			// the pen style whose line style has this preset name; a "sys" or "lg" name takes the style of its plain one
			String dash = prstDash.getAttribute("val").replaceFirst("^(sys|lg)", "");
			for (short i = 0; i < 5; i++)
				if (dash.equalsIgnoreCase(TextBoxWriter.getDashPreset(TextBoxWriter.PEN_STYLES[i]).replaceFirst("^(sys|lg)", "")))
					DrawingFormatUtil.setDrawingPenStyle(shape, i);
		}

		// no line, after the dash, which turns the line on
		if (XmlHelper.getChildNodeByTagName(lineElem, "a:noFill") != null) {
			DrawingFormatUtil.setDrawingPenStyle(shape, (short) 5);
		}
	}

	private void parsePatternFill(ShapeBase shape, Element pattFill) {
		// the shape's pattern whose preset pattern this is (50% gray for any other), over its background colour
		short pattern = 2;
		for (int i = 0; i < TextBoxWriter.PATTERNS.length; i++)
			if (pattFill.getAttribute("prst").equals(TextBoxWriter.getPatternPreset(TextBoxWriter.PATTERNS[i])))
				pattern = (short) (i + 2);
		DrawingFormatUtil.setDrawingPattern(shape, pattern);
		Element fg = XmlHelper.getChildNodeByTagName(pattFill, "a:fgClr"), bg = XmlHelper.getChildNodeByTagName(pattFill, "a:bgClr");
		if (fg != null)
			shape.setFillColor(readSolidFill(fg));
		if (bg != null)
			shape.putInt((short) 387, MsoColors.flipRGB(readSolidFill(bg)));
	}

	private void parseGradientFill(ShapeBase shape, Element gradFill) {
	}

	private void parseTextBody(ShapeBase shape, Element txBody) {

		if (shape.m_ct == null)
			return;
		RichText richtext = shape.m_ct.getMFText();
		new RichTextParser(book, this).ParseRichText(richtext, txBody);
	}
}
