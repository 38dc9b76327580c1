package R;

import com.mirafen.RangeRef;

/**
 * The result of evaluating a formula: a value (a number, text, logical, error or array) or a
 * reference to an area of a sheet. A reference keeps its sheet only when the formula named it.
 */
public class CalcResult {
	private final Object m_value;

	CalcResult(Object value) {
		m_value = value;
	}

	private FormulaEvaluator.Ref ref() {
		return m_value instanceof FormulaEvaluator.Ref ? (FormulaEvaluator.Ref) m_value : null;
	}

	// The areas of a reference or union, else null.
	private FormulaEvaluator.Ref[] refs() {
		// A single reference becomes a one-element array, so a reference and a union are handled
		// alike.
		return m_value instanceof FormulaEvaluator.Ref[] ? (FormulaEvaluator.Ref[]) m_value
				: ref() != null ? new FormulaEvaluator.Ref[] { ref() } : null;
	}

	// The referenced range, or null when the result is not one reference.
	public RangeRef getRangeRef() {
		FormulaEvaluator.Ref r = ref();
		return r == null ? null : new RangeRef(r.r1, r.c1, r.r2, r.c2, r.m_named ? r.m_sheet : null);
	}

	// Adds the referenced sheet and areas to range; false when the result is not a reference.
	public boolean getRange(AreaSelection range) {
		FormulaEvaluator.Ref[] refs = refs();
		if (refs == null)
			return false;
		// The sheet comes from the first area alone, and only when the formula named it.
		if (refs[0].m_named)
			range.add(refs[0].m_sheet);
		for (FormulaEvaluator.Ref r : refs)
			range.add(r.r1, r.c1, r.r2, r.c2);
		return true;
	}

	// Puts the referenced areas and their sheet into region, which stays empty otherwise.
	public void getRegion(AreaRegion region) {
		FormulaEvaluator.Ref[] refs = refs();
		if (refs != null) {
			// A sheet the formula did not name leaves m_sheet null.
			region.m_sheet = refs[0].m_named ? refs[0].m_sheet : null;
			for (FormulaEvaluator.Ref r : refs)
				region.add(r.r1, r.c1, r.r2, r.c2);
		}
	}
}
