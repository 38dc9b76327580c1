package R;

import ooxml.OpcPackage;

/**
 * Writes the workbook behind a model as the parts of an .xlsx package. Comes with the files issue.
 */
public class XlsxWriter {
	public XlsxWriter(OpcPackage pkg, Workbook2 model) {
		throw new UnsupportedOperationException("not joined yet");
	}

	public void Construct() {
		throw new UnsupportedOperationException("not joined yet");
	}
}
