package R;

/**
 * One of a book's shared tables (cell styles, formats, fonts, value formats, validation rules):
 * before a write each entry gets the index it is written under. Comes with the files issue.
 */
public class FormatTable {
	public void setNewIndexToIdentity() {
		throw new UnsupportedOperationException("not joined yet");
	}
}
