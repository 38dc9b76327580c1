package links;

import R.Area;
import R.CellRefUtil;
import R.HyperlinkInfo;
import R.RangeAnchor;
import R.Sheet;

import text.collation.TextBuffer;

/**
 * A hyperlink on a range of a sheet: its target (address), type and tooltip. It is its own API
 * object (HyperlinkInfo).
 */
public class Hyperlink implements HyperlinkInfo {
	private final Sheet m_sheet;
	/** The link's cells, which it follows as range edits move them; off the sheet once they are deleted. */
	private final RangeAnchor m_area;
	private final String m_sDescription;
	private final int m_nType;
	private final String m_sAddress;

	public Hyperlink(Sheet sheet, int row1, int col1, int row2, int col2, String description, int type, String address) {
		m_sheet = sheet;
		// Listed on the sheet as a hyperlink anchor, so it moves with its cells.
		m_area = RangeAnchor.on(sheet, new Area(row1, col1, row2, col2), RangeAnchor.eHyperlink, null);
		m_sDescription = description;
		m_nType = type;
		m_sAddress = address;
	}

	public static Hyperlink fromAPI(HyperlinkInfo info) {
		// The cast throws ClassCastException for any HyperlinkInfo that is not a Hyperlink.
		return (Hyperlink) info;
	}

	public HyperlinkInfo getAPI() {
		return this;
	}

	public Sheet getSheet() {
		return m_sheet;
	}

	/** Whether the link's cells are still there and meet the range row1..row2, col1..col2. */
	public boolean intersects(int row1, int col1, int row2, int col2) {
		// Once the cells are deleted, the link meets no range.
		return m_area.isOnSheet() && m_area.intersects(row1, col1, row2, col2);
	}

	@Override
	public int getType() {
		return m_nType;
	}

	@Override
	public String getLinkString() {
		return m_sAddress;
	}

	@Override
	public String getToolTipString() {
		return m_sDescription;
	}

	@Override
	public String getRange() {
		TextBuffer buf = new TextBuffer();
		// Formats the cells where the link is now, after any moves.
		CellRefUtil.formatArea(m_area.getRow1(), m_area.getCol1(), m_area.getRow2(), m_area.getCol2(), false, false, false, false, false, buf);
		return buf.toString();
	}
}
