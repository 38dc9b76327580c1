package R;

/**
 * What a write produces: the file type (11 the binary workbook, 3/6/15/16 text), for text the
 * code page, and the password a workbook is encrypted with (null for none).
 */
public class WriteOptions {
	public short m_fileType;
	public int m_codePage;
	public String m_password;

	/**
	 * Code page and password keep their defaults, 0 and null, until set.
	 */
	public WriteOptions(short fileType) {
		m_fileType = fileType;
	}
}
