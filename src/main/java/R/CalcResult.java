package R;

import com.mirafen.RangeRef;

/**
 * The result of evaluating a formula. Until the formula engine comes in, a result is either a
 * reference (to a cell or an area, seen from the cell the formula was evaluated for) or a value
 * that is no reference, such as the error of an unknown name.
 */
public class CalcResult {
	private final Formula m_ref;
	private final int m_row, m_col;

	// ref is null for a result that is not a reference.
	CalcResult(Formula ref, int row, int col) {
		m_ref = ref;
		m_row = row;
		m_col = col;
	}

	// The referenced range, or null when the result is not a reference.
	public RangeRef getRangeRef() {
		if (m_ref == null)
			return null;
		int[] a = m_ref.getArea(m_row, m_col);
		return new RangeRef(a[0], a[1], a[2], a[3], m_ref.m_sheet);
	}

	// Adds the referenced sheet and area to range; false when the result is not a reference.
	public boolean getRange(AreaSelection range) {
		if (m_ref == null)
			return false;
		int[] a = m_ref.getArea(m_row, m_col);
		if (m_ref.m_sheet != null)
			range.add(m_ref.m_sheet);
		range.add(a[0], a[1], a[2], a[3]);
		return true;
	}

	// Puts the referenced area and its sheet into region, which stays empty otherwise.
	public void getRegion(AreaRegion region) {
		if (m_ref != null) {
			int[] a = m_ref.getArea(m_row, m_col);
			region.m_sheet = m_ref.m_sheet;
			region.add(a[0], a[1], a[2], a[3]);
		}
	}
}
