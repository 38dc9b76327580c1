package links;

import R.CellRefUtil;
import R.HyperlinkInfo;
import R.Sheet;

import text.collation.TextBuffer;

/**
 * A hyperlink on a range of a sheet: its target (address), type and tooltip. It is its own API
 * object (HyperlinkInfo).
 */
public class Hyperlink implements HyperlinkInfo {
	private final Sheet m_sheet;
	private final int m_nRow1, m_nCol1, m_nRow2, m_nCol2;
	private final String m_sDescription;
	private final int m_nType;
	private final String m_sAddress;

	public Hyperlink(Sheet sheet, int row1, int col1, int row2, int col2, String description, int type, String address) {
		m_sheet = sheet;
		m_nRow1 = row1;
		m_nCol1 = col1;
		m_nRow2 = row2;
		m_nCol2 = col2;
		m_sDescription = description;
		m_nType = type;
		m_sAddress = address;
	}

	public static Hyperlink fromAPI(HyperlinkInfo info) {
		return (Hyperlink) info;
	}

	public HyperlinkInfo getAPI() {
		return this;
	}

	public Sheet getSheet() {
		return m_sheet;
	}

	/** Whether the link's range meets the range row1..row2, col1..col2. */
	public boolean intersects(int row1, int col1, int row2, int col2) {
		return m_nRow1 <= row2 && row1 <= m_nRow2 && m_nCol1 <= col2 && col1 <= m_nCol2;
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
		CellRefUtil.formatArea(m_nRow1, m_nCol1, m_nRow2, m_nCol2, false, false, false, false, false, buf);
		return buf.toString();
	}
}
