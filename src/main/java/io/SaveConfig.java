package io;

/**
 * What a save is to produce: the file type (11 the Excel 97 workbook), where its bytes go and the
 * password the file is encrypted with (null for none).
 */
public class SaveConfig {
	private final short m_fileType;
	private final RandomAccessOutput m_target;
	private final String m_password;

	/**
	 * No password: the file is not encrypted.
	 */
	public SaveConfig(short fileType, RandomAccessOutput target) {
		this(fileType, target, null);
	}

	public SaveConfig(short fileType, RandomAccessOutput target, String password) {
		// fileType 11 is the Excel 97 workbook.
		m_fileType = fileType;
		m_target = target;
		m_password = password;
	}

	public String getPassword() {
		return m_password;
	}

	public short getFileType() {
		return m_fileType;
	}

	/** Where the file goes. */
	public RandomAccessOutput getTarget() {
		return m_target;
	}
}
