package R;

import ooxml.OpcPackage;

/**
 * Reads the parts of an .xlsx package into the workbook behind a model. Comes with the files issue.
 */
public class XlsxReader {
	public static XlsxReader getReadDirector(OpcPackage pkg, Workbook2 model, int mode) {
		throw new UnsupportedOperationException("not joined yet");
	}

	public void Construct() {
		throw new UnsupportedOperationException("not joined yet");
	}
}
