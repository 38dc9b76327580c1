package io;

/**
 * What a save is to produce: the file type (11 the Excel 97 workbook) and where its bytes go.
 */
public class SaveConfig {
	private final short m_fileType;
	private final RandomAccessOutput m_target;

	public SaveConfig(short fileType, RandomAccessOutput target) {
		m_fileType = fileType;
		m_target = target;
	}

	public short getFileType() {
		return m_fileType;
	}

	/** Where the file goes. */
	public RandomAccessOutput getTarget() {
		return m_target;
	}
}
