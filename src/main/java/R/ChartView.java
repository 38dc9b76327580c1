package R;

import java.io.StringWriter;

import app.props.ShapeBase;

/**
 * The base of the writers of a drawing shape as a DrawingML anchor (xdr:...) in an .xlsx drawing part.
 */
public abstract class ChartView
{
	/** Writes shape as one anchor element of the drawing part. */
	public abstract void Serialize(StringWriter r, ShapeBase shape, XlsxDirector director);

	/** The xdr:from and xdr:to cell markers of the shape's cell anchor, offsets in EMUs. */
	protected void writeAnchorBounds(ShapeBase shape, StringWriter r, XlsxDirector director)
	{
		CellAnchor a = (CellAnchor) shape.getClientAnchorReadOnly();
		SheetDrawingClient client = (SheetDrawingClient) shape.m_dg.getClient();
		// Column offsets are kept in 1024ths of the column's size and row offsets in 256ths of the
		// row's size. For example, m_nC1 512 in a column of size 64 gives 32.
		writeMarker("xdr:from", a.getCol1(), client.colSize(a.getCol1()) * a.m_nC1 / 1024, a.getRow1(),
				client.rowSize(a.getRow1()) * a.m_nR1 / 256, r);
		writeMarker("xdr:to", a.getCol2(), client.colSize(a.getCol2()) * a.m_nC2 / 1024, a.getRow2(),
				client.rowSize(a.getRow2()) * a.m_nR2 / 256, r);
	}

	private static void writeMarker(String tag, int col, double colOff, int row, double rowOff, StringWriter r)
	{
		// An EMU is 1/12700 of a point, so the offsets are taken to be in points. For example, 1.5
		// points gives 19050.
		r.write("<" + tag + "><xdr:col>" + col + "</xdr:col><xdr:colOff>" + Math.round(colOff * 12700)
				+ "</xdr:colOff><xdr:row>" + row + "</xdr:row><xdr:rowOff>" + Math.round(rowOff * 12700)
				+ "</xdr:rowOff></" + tag + ">");
	}

	/** The xdr:cNvPr element: the shape's id and name. */
	protected void writeNonVisualDrawingProperties(StringWriter r, ShapeBase shape, XlsxDirector director)
	{
		r.write("<xdr:cNvPr id=\"" + shape.getShapeId() + "\" name=\""
				+ XmlUtil.encodeXML(shape.getName(null).toString()) + "\"/>");
	}
}
