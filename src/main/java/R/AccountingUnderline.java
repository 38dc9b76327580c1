/*
 * Adds accounting single and double underline constants, codes 33 and 34, to Font.
 */
package R;

import app.graphics.Font;

public interface AccountingUnderline extends Font {
	public static final EUnderline eUnderlineSingleAccounting = new EUnderline((short) 33);
	public static final EUnderline eUnderlineDoubleAccounting = new EUnderline((short) 34);
}
