package R;

/**
 * An entry of a file's external sheet table: a supporting book and the first and last sheet in it.
 */
public class ExternSheetRef {
	/**
	 * Fixed at construction. An entry is never changed, only made anew.
	 */
	public final int m_nSupBook;
	public final int m_nFirstSheet;
	public final int m_nLastSheet;

	public ExternSheetRef(int supBook, int firstSheet, int lastSheet) {
		m_nSupBook = supBook;
		m_nFirstSheet = firstSheet;
		m_nLastSheet = lastSheet;
	}
}
