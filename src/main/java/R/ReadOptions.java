package R;

/**
 * Options of a read, handed by the public book to the file reader: the password an encrypted
 * book opens with (null for none).
 */
public class ReadOptions {
	/**
	 * A plain field: the reader takes whatever value it holds, null for none.
	 */
	public String m_password;
}
