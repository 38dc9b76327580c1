package R;

/**
 * Remembers the cells last copied or cut, so that a paste can move cut cells. A copy, and a
 * paste of cut cells, end the cut.
 */
public class CutTracker {
	private Sheet m_sheet;
	private Area m_area;
	private boolean m_bCut;

	/** Notes the range that went to the clipboard; it is not cut until markCut. */
	void setSource(Sheet sheet, Area area) {
		m_sheet = sheet;
		m_area = area;
		// A new source always resets the cut.
		m_bCut = false;
	}

	/** Marks the range last put on the clipboard from the view's sheet as cut. */
	public void markCut(SheetView view) {
		// Marks the range as cut only when the view shows the source sheet; otherwise any earlier
		// cut is dropped.
		m_bCut = m_sheet == view.getSheet();
	}

	/** Whether the range of sheet is the one cut. */
	boolean isCut(Sheet sheet, RangeRef2 area) {
		// Both the sheet and the exact range must match.
		return m_bCut && m_sheet == sheet && area.equals(m_area);
	}

	void clear() {
		m_bCut = false;
		m_sheet = null;
		m_area = null;
	}
}
