package R;

/**
 * What a write produces: the file type (11 the binary workbook, 3/6/15/16 text) and, for text, the
 * code page.
 */
public class WriteOptions {
	public short m_fileType;
	public int m_codePage;

	public WriteOptions(short fileType) {
		m_fileType = fileType;
	}
}
