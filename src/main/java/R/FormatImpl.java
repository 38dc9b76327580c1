package R;

import text.collation.CopyableObject;

/**
 * The format of cells, rows or columns (font, alignment, borders, number format, protection).
 * Its properties come with the formatting of cells.
 */
public class FormatImpl extends CopyableObject {
	/** Whether protection keeps the cells of this format from changes. */
	public boolean m_bLocked = true;

	public FormatImpl() {
	}

	protected FormatImpl(FormatImpl src, text.collation.CopyContext context) {
		super(src, context);
	}

	@Override
	protected void copyFrom(text.collation.Registrant source, text.collation.CopyContext context) {
		super.copyFrom(source, context);
		m_bLocked = ((FormatImpl) source).m_bLocked;
	}
}
