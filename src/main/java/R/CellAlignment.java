package R;

import com.mirafen.CellException;

/**
 * The alignment part of the formats of a range: indent, shrink to fit, wrap, alignment and
 * rotation, kept by the range's ModelBounds.
 */
public class CellAlignment {
	private final ModelBounds m_bounds;

	/**
	 * A CellAlignment only passes calls through: every setter writes straight into the bounds it
	 * was given.
	 */
	CellAlignment(ModelBounds bounds) {
		m_bounds = bounds;
	}

	public void setWordWrap(boolean wrap) {
		m_bounds.setWordWrap(wrap);
	}

	public void setHorizontalAlignment(short align) throws CellException {
		m_bounds.setHorizontalAlignment(align);
	}

	public void setVerticalAlignment(short align) throws CellException {
		m_bounds.setVerticalAlignment(align);
	}

	/**
	 * The rotation is stored as the orientation of the bounds.
	 */
	public void setRotation(short rotation) throws CellException {
		m_bounds.setOrientation(rotation);
	}

	public int getIndent() {
		return m_bounds.getIndent();
	}

	/** The indent from 0 to 15 levels. */
	public void setIndent(int indent) {
		m_bounds.setIndent(indent);
	}

	public boolean isShrinkToFit() {
		return m_bounds.isShrinkToFit();
	}

	public void setShrinkToFit(boolean shrink) {
		m_bounds.setShrinkToFit(shrink);
	}
}
