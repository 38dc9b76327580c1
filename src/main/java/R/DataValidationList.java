package R;

/**
 * The header of a sheet's data validations in a file (DVAL): whether the input message window is
 * closed, where it stands, the object of the dropdown list and how many validation records follow.
 */
public class DataValidationList {
	private boolean m_bMessageClosed;
	private int m_nLeft, m_nTop, m_nDropdownId, m_nCount;

	public void ParseStructure(BiffWorkbookReader r) throws Exception {
		// Only bit 0 of the first word is kept. The four ints follow in the order of the record,
		// so no read may be moved.
		m_bMessageClosed = (r.getWord() & 1) != 0;
		m_nLeft = r.getInt();
		m_nTop = r.getInt();
		m_nDropdownId = r.getInt();
		m_nCount = r.getInt();
	}
}
