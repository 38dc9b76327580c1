package records;

import R.BaseReader;
import R.Sheet;
import R.SubReader;
import R.Workbook;

import java.nio.charset.StandardCharsets;

/**
 * Reads the hyperlink records (HLINK) of a sheet into its hyperlinks: the cells, the text shown,
 * the target (a URL, a file or a place in the book) and, as the type, the link's flags 1 (a target
 * outside) and 8 (a place).
 */
public class RecordSubReader implements SubReader {
	private final BaseReader m_reader;

	public RecordSubReader(Workbook book, BaseReader reader) {
		m_reader = reader;
	}

	public boolean read(int recordType, Sheet sheet) throws Exception {
		// Other record types are left to the other readers.
		if (recordType != 440)
			return false;
		BaseReader r = m_reader;
		int row1 = r.getWord(), row2 = r.getWord(), col1 = r.getWord(), col2 = r.getWord();
		r.skip(16 + 4);
		int flags = r.getInt();
		// Bit 0x10 means a shown text follows; without it, display is null.
		String display = (flags & 0x10) != 0 ? linkString() : null;
		if ((flags & 0x80) != 0)
			linkString();
		String target = null;
		if ((flags & 0x01) != 0)
			target = (flags & 0x100) != 0 ? linkString() : moniker();
		if ((flags & 0x08) != 0) {
			String location = linkString();
			// A place joins an outside target after '#', e.g. "book.xls" and "Sheet1!A1" give
			// "book.xls#Sheet1!A1"; on its own, it is the target.
			target = target != null ? target + "#" + location : location;
		}
		// Only bits 1 and 8 go on as the type.
		sheet.addHyperlink(row1, col1, row2, col2, display, flags & 9, target);
		return true;
	}

	public void onBookFinished() {
	}

	// a count of chars (with the closing 0) and the UTF-16 chars
	private String linkString() throws Exception {
		// E.g. n = 4 for "abc" reads 8 bytes.
		int n = m_reader.getInt();
		return utf16(n * 2);
	}

	private String utf16(int bytes) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < bytes / 2; i++) {
			char ch = (char) m_reader.getWord();
			if (ch != 0)
				b.append(ch);
			else {
				// The bytes after the first 0 are skipped so the reader ends past the whole count:
				// with 8 bytes and the 0 at char 1, 4 are skipped.
				m_reader.skip(bytes - 2 * i - 2);
				break;
			}
		}
		return b.toString();
	}

	// a URL moniker or a file moniker; the path of another kind is not kept
	private String moniker() throws Exception {
		int c1 = m_reader.getInt();
		m_reader.skip(12);
		if (c1 == 0x79EAC9E0)
			return utf16(m_reader.getInt());
		if (c1 != 0x00000303)
			return null;
		StringBuilder path = new StringBuilder();
		for (int up = m_reader.getWord(); up > 0; up--)
			path.append("..\\");
		int ansi = m_reader.getInt();
		byte[] bytes = new byte[ansi];
		m_reader.get(bytes, 0, ansi);
		m_reader.skip(2 + 2 + 16 + 4);
		int unicode = m_reader.getInt();
		if (unicode > 0) {
			int len = m_reader.getInt();
			m_reader.skip(2);
			// The UTF-16 path, when present, is used instead of the 8-bit one; its length counts
			// bytes.
			return path.append(utf16(len)).toString();
		}
		// The count includes the closing 0, so ansi - 1 chars are used; a count of 0 gives an
		// empty path.
		return path.append(new String(bytes, 0, Math.max(ansi - 1, 0), StandardCharsets.ISO_8859_1)).toString();
	}
}
